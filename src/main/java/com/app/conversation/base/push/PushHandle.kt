/*
 * Turns a push action and its pmix JSON into an activity stack, starting MainActivity first so it
 * sits beneath the target screen. JPush extras enter through the string overload, which parses
 * them to PushBO and then calls the action overload; HWPushActivity calls the action overload
 * directly. Only dialog_detail and friend_notice do anything, and malformed JSON is caught and
 * printed.
 */
package com.app.conversation.base.push

import android.content.Context
import android.content.Intent
import com.app.conversation.constant.ConstantValue
import com.app.conversation.constant.ParamsKey
import com.app.conversation.index.ChatActivity
import com.app.conversation.index.MainActivity
import com.app.conversation.index.UserPageActivity
import com.app.conversation.utils.GsonUtils
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException

object PushHandle {

    @JvmStatic
    fun handle(context: Context, extra: String?) {
        try {
            GsonUtils.fromJson(extra, PushBO::class.java)?.let {
                handle(context, it.action, it.pmix)
            }
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun handle(context: Context, action: String?, pmix: String? = null) {
        try {
            if (action == "dialog_detail") {
                val intent = Intent(context, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                // pmix must be a JSON object with a gid entry, and that string id opens
                // ChatActivity above MainActivity.
                val root = JsonParser().parse(pmix)
                val gid = root.asJsonObject.get(ParamsKey.gid).asString
                val chatIntent = ChatActivity.intent(context, gid).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivities(arrayOf(intent, chatIntent))
            } else if (action == ParamsKey.friend_notice) {
                val intent = MainActivity.contactIntent(context).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                val root = JsonParser().parse(pmix)
                val objs = root.asJsonObject
                val cuid = objs.get(ParamsKey.cuid).asString
                val puid = objs.get(ParamsKey.puid).asString
                val status = objs.get(ParamsKey.status).asInt
                var gid: String? = null
                // gid is optional, so when it is absent and the status is received, the chat opens
                // with an empty id.
                if (objs.has(ParamsKey.gid)) {
                    gid = objs.get(ParamsKey.gid).asString
                }
                var startIntent: Intent
                // When cuid is non-empty, a second screen opens: ChatActivity for the gid if
                // status equals FRIEND_STATUS_RECEIVED, otherwise the user page for cuid and puid.
                // When cuid is empty, only the contactIntent screen opens.
                if (cuid.isNotEmpty()) {
                    startIntent = if (status == ConstantValue.FRIEND_STATUS_RECEIVED) {
                        ChatActivity.intent(context, gid ?: "")
                    } else {
                        UserPageActivity.intentFromPush(context, cuid, puid)
                    }
                    context.startActivities(arrayOf(intent, startIntent))
                } else {
                    context.startActivity(intent)
                }
            }
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
    }

}
