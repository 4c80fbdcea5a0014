/*
 * Handles JPush callbacks on non-EMUI devices: it saves the registration ID as the push token,
 * logs custom messages and sends opened notifications to PushHandle.
 */
package com.app.conversation.base.push

import android.content.Context
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.app.conversation.utils.DeviceUtil
import com.app.conversation.utils.UserUtil

class JgPushReceiver : JPushMessageReceiver() {

    override fun onRegister(context: Context?, registrationId: String?) {
        super.onRegister(context, registrationId)
        println("jiguang registrationId:$registrationId")
        // This is the reverse of the EMUI check in HwPushService, so only one provider saves its
        // ID.
        if (!DeviceUtil.isEMUI()) {
            registrationId?.let { UserUtil.setPushToken(it) }
        }
    }

    override fun onMessage(context: Context?, customMessage: CustomMessage?) {
        super.onMessage(context, customMessage)
        println("jiguang onmsg:$customMessage")
    }

    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        // A null context drops the tap, and the extras string is expected to be PushBO JSON.
        context?.let {
            println("jiguang onNotifyMessageOpened:${message?.notificationExtras}")
            PushHandle.handle(it, message?.notificationExtras)
        }
    }

}
