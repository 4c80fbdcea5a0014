/*
 * Builds and posts auto-cancelling notifications on the chat channel. Tapping one opens a chat,
 * the contacts screen, a user page or activities supplied by the caller. Each method builds its
 * intent and wraps it in a PendingIntent with FLAG_UPDATE_CURRENT before posting. Chat
 * notifications use the group id parsed as an integer for both the request code and the
 * notification id, so each group keeps its own entry. The other methods all use id 1, so each
 * replaces whatever is shown under that id, including a chat whose gid failed to parse.
 */
package com.app.conversation.utils

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.app.conversation.R
import com.app.conversation.bean.FriendRequestBean
import com.app.conversation.constant.ConstantValue
import com.app.conversation.constant.ParamsKey
import com.app.conversation.index.ChatActivity
import com.app.conversation.index.MainActivity
import com.app.conversation.index.UserPageActivity

object NotificationUtils {
    fun sendChatNotification(context: Context,gid:String,text:String,title:String){
        val intent = Intent(context, ChatActivity::class.java)
        val bundle = Bundle()
        bundle.putString(ParamsKey.gid,gid)
        intent.putExtras(bundle)
        // NEW_TASK is required to start an activity from a non-activity context, and CLEAR_TASK
        // discards the existing task so ChatActivity opens alone.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        //取得通知管理器对象
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        //创建通知
        val notification =
            NotificationCompat.Builder(context, context.getString(R.string.channel_chat_id))
                .setContentTitle(title)
                .setContentText(text)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context,gid.toIntValue(1),intent,PendingIntent.FLAG_UPDATE_CURRENT))
                .build()
        //显示通知
        notificationManager?.notify(gid.toIntValue(1),notification)
    }
    fun sendOperatorNotification(context: Context,text:String,title:String){
        // The tap target is whatever intent MainActivity.contactIntent returns, with its flags
        // overwritten below.
        val intent = MainActivity.contactIntent(context)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        //取得通知管理器对象
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        //创建通知
        val notification =
            NotificationCompat.Builder(context, context.getString(R.string.channel_chat_id))
                .setContentTitle(title)
                .setContentText(text)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context,1,intent,PendingIntent.FLAG_UPDATE_CURRENT))
                .build()
        //显示通知
        notificationManager?.notify(1,notification)
    }
    fun sendFriendRequestNotification(context: Context,text:String,title:String,friendInfo: FriendRequestBean){
        val mainIntent = Intent(context, MainActivity::class.java)
        // MainActivity goes first in the stack, so it sits beneath the target and Back from the
        // target returns to it.
        mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // RECEIVED opens the chat for gid, or "" when gid is null. REFUSED opens the user page
        // with mType as the add method, defaulting to ADD_FRIEND_BY_CARD. Any other status opens
        // the push variant of the user page.
        val intent = if (friendInfo.status == ConstantValue.FRIEND_STATUS_RECEIVED){
            ChatActivity.intent(context,friendInfo.gid?:"")
        }else if (friendInfo.status == ConstantValue.FRIEND_STATUS_REFUSED){
            UserPageActivity.intent(context,friendInfo.puid,friendInfo.mType?.toInt()?:ConstantValue.ADD_FRIEND_BY_CARD,friendInfo.mFrom?:"")
        }else{
            UserPageActivity.intentFromPush(context,friendInfo.cuid,friendInfo.puid)
        }
        //取得通知管理器对象
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        //创建通知
        val notification =
            NotificationCompat.Builder(context, context.getString(R.string.channel_chat_id))
                .setContentTitle(title)
                .setContentText(text)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivities(context,1, arrayOf(mainIntent,intent),PendingIntent.FLAG_UPDATE_CURRENT))
                .build()
        //显示通知
        notificationManager?.notify(1,notification)
    }
    /**
     * The caller supplies the full back stack in order, with the last intent shown on top. Request
     * code and id 1 are shared with the operator and friend-request notifications, so posting here
     * replaces them.
     */
    fun sendNotification(context: Context,content:String,title:String,vararg intents:Intent){
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        //创建通知
        val notification =
            NotificationCompat.Builder(context, context.getString(R.string.channel_chat_id))
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivities(context,1,intents, PendingIntent.FLAG_UPDATE_CURRENT))
                .build()
        //显示通知
        notificationManager?.notify(1,notification)
    }
}
