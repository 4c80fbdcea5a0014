package com.app.conversation.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.app.conversation.base.BaseApplication

/**
 * 短时 Toast；在其他线程调用时转到主线程显示。
 */
object ToastUtil {

    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun showDef(msg: String?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(BaseApplication.appContext, msg, Toast.LENGTH_SHORT).show()
        } else {
            mainHandler.post { Toast.makeText(BaseApplication.appContext, msg, Toast.LENGTH_SHORT).show() }
        }
    }

    @JvmStatic
    fun showDef(resId: Int) {
        showDef(BaseApplication.appContext.getString(resId))
    }
}
