package com.app.conversation.utils

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

/**
 * 设备相关工具
 */
object DeviceUtil {

    /**
     * 清除本应用的全部通知
     */
    @JvmStatic
    fun clearNotification(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        manager?.cancelAll()
    }

    /**
     * 华为（含荣耀）设备，用华为推送
     */
    @JvmStatic
    fun isEMUI(): Boolean {
        val manufacturer = Build.MANUFACTURER ?: ""
        val brand = Build.BRAND ?: ""
        return manufacturer.equals("HUAWEI", true) || brand.equals("HUAWEI", true) || brand.equals("HONOR", true)
    }

    /**
     * 打开短信编辑界面，收件人与内容已填好
     */
    @JvmStatic
    fun sendSms(context: Context, phone: String, text: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$phone"))
        intent.putExtra("sms_body", text)
        if (context !is android.app.Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
