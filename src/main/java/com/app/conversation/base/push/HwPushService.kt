/*
 * Logs Huawei data messages and, on EMUI devices only, saves each new Huawei token as the user's
 * push token.
 */
package com.app.conversation.base.push

import com.app.conversation.utils.DeviceUtil
import com.app.conversation.utils.UserUtil
import com.app.conversation.utils.toJson
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage

class HwPushService : HmsMessageService() {

    private val tag: String = HwPushService::class.java.simpleName

    override fun onMessageReceived(message: RemoteMessage?) {
        super.onMessageReceived(message)

        println("huawei msg:"+ message?.toJson())
    }

    override fun onNewToken(token: String?) {
        super.onNewToken(token)

        println("huawei token:$token")
        // JgPushReceiver saves its registration ID only when the device is not EMUI, so on any one
        // device only one provider writes the stored token.
        if (DeviceUtil.isEMUI()) {
            token?.let { UserUtil.setPushToken(it) }
        }
    }

}
