package com.app.conversation.utils

import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.app.conversation.base.BaseApplication

/**
 * Once registered, this callback takes over back presses: finish=true closes the activity,
 * otherwise the navigation graph goes up one level.
 */
fun Fragment.addBackCallback(finish: Boolean = false){
    activity?.onBackPressedDispatcher?.addCallback{
        if (finish){
            activity?.finish()
        }else{
            findNavController().navigateUp()
        }
    }
}
fun ViewGroup.setTopStatusBarPadding(){
    val params = layoutParams
    // The margin is only applied when the parent is a LinearLayout; other layout params are left
    // unchanged.
    if (params is LinearLayout.LayoutParams){
        params.setMargins(0,BaseApplication.appContext.getStatusBarHeight(),0,0)
    }
}
