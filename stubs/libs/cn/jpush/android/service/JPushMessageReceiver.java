// Stand-in for JPush (cn.jpush.android), which no registry here serves; the push service is not rebuilt
// here, so nothing registers and no message arrives from it. The app's receiver overrides these callbacks;
// as no JPush service sends it anything, a broadcast it gets is dropped.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    /**
     * JPush's receiver dispatches each broadcast to the callbacks below; this one calls none of
     * them.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }
}
