package com.app.conversation.utils

import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.app.conversation.base.BaseApplication

/**
 * While this fragment is started, this callback takes over back presses: finish=true closes the
 * activity, otherwise the navigation graph goes up one level. It goes with the fragment.
 */
fun Fragment.addBackCallback(finish: Boolean = false){
    activity?.onBackPressedDispatcher?.addCallback(this){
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
