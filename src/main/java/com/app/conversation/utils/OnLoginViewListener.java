package com.app.conversation.utils;

import android.content.Intent;
import android.view.View;

import com.app.conversation.base.BaseApplication;
import com.app.conversation.login.LoginActivity;

/**
 * A click that needs a signed-in user: onClicked runs when logged in, otherwise the login screen
 * opens. Java, so that Kotlin overrides may take the view as View or View?.
 */
public abstract class OnLoginViewListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (BaseApplication.Companion.isLogin()) {
            onClicked(v);
        } else {
            v.getContext().startActivity(new Intent(v.getContext(), LoginActivity.class));
        }
    }

    public abstract void onClicked(View v);
}
