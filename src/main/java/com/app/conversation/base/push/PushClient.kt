/*
 * Starts one push provider: Huawei HMS messaging on EMUI devices and JPush on all others. Call
 * init with a Context before any token or registration callbacks can arrive.
 */
package com.app.conversation.base.push

import android.content.Context
import cn.jpush.android.api.JPushInterface
import com.app.conversation.utils.DeviceUtil
import com.huawei.hms.push.HmsMessaging

object PushClient {

    @JvmStatic
    fun init(context: Context) {
        if (DeviceUtil.isEMUI()) {
            HmsMessaging.getInstance(context).apply {
                isAutoInitEnabled = true
            }

            // turnOnPush runs asynchronously and its outcome is only logged; a failure does not
            // fall back to JPush.
            HmsMessaging.getInstance(context).turnOnPush().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    println("pushclient turnOnPush Complete")
                } else {
                    println("pushclient turnOnPush failed: ret=" + task.exception.message)
                }
            }
        } else {
            JPushInterface.setDebugMode(true) // 设置开启日志,发布时请关闭日志
            JPushInterface.init(context) // 初始化 JPush
        }
    }

}
