/*
 * Serves a chat's message history by combining a local message table with a remote list endpoint,
 * and keeps local rows in step with the send flow. getMessages reads local rows first and calls
 * fetchFromServer, which stamps server messages and stores them when isLocal is true. A sent
 * message is tracked by its fake id: once inserted, sendMessageSuccess or sendMessageFailed
 * rewrites that stored row. initDefaultChat seeds three welcome messages into the system group
 * when the user is not logged in.
 */
package com.app.conversation.repo

import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.Content
import com.app.conversation.bean.MessageBean
import com.app.conversation.constant.BaseConfigKey
import com.app.conversation.constant.ParamsKey
import com.app.conversation.database.MessageDao
import com.app.conversation.http.HttpParams
import com.app.conversation.http.NetClient
import com.app.conversation.http.api.ImApi

class ChatRepository(private val messageDao: MessageDao) {

    suspend fun getMessages(groupId: String, time: Long, isLocal: Boolean): List<MessageBean> {
        val value = if (isLocal) {
            // A time of 0 is replaced by Long.MAX_VALUE, so the DAO gets the largest possible
            // cutoff instead of zero.
            val localValue = if(time == 0L) Long.MAX_VALUE else time
            val localList = messageDao.getMessages(groupId, localValue)
            // Too few local messages: pull older ones from the server so they get stored
            if (localList.size < 20 && groupId != BaseConfigKey.SYSTEM_GROUP_ID) {
                // The result is discarded here; this call matters for storing server rows, since
                // isLocal is true on this path. The caller's time is sent when nothing is stored
                // locally, otherwise the createdTime of the first local row.
                fetchFromServer(groupId, if(localList.isEmpty()) time else localList.first().createdTime, isLocal)
            }
            if (localList.isNotEmpty()) {
                // A copy: the chat's adapter keeps this list and adds sent and received messages to it.
                localList.asReversed().toMutableList()
            } else {
                // Runs only when the local query came back empty. It fetches again with the
                // caller's time and returns the server rows.
                fetchFromServer(groupId, time, isLocal)
            }
        } else {
            fetchFromServer(groupId, time, isLocal)
        }
        // A missing server body yields an empty list, so callers never get null.
        return value?: ArrayList()
    }

    /**
     * Returns the server comments in reversed order without ctype 3 entries, or null when the
     * response has no body. When isLocal is true, every comment is stored, ctype 3 included.
     */
    private suspend fun fetchFromServer(groupId: String, time: Long, isLocal: Boolean): MutableList<MessageBean>? {
        val header = LinkedHashMap<String, Any>()
        header[ParamsKey.gid] = groupId
        header[ParamsKey.last_time] = time
        val params = mutableMapOf<String, Any>(ParamsKey.ucode to BaseApplication.userCode)
        val req = NetClient.getRetrofit().create(ImApi::class.java)
            .getMsgList(
                HttpParams.getHeader(header),
                HttpParams.getParams(header, params)
            )
        val data = req.body()
        // Each server comment gets this group id and is marked received and read before it is
        // stored or returned.
        data?.comments?.forEach { b ->
            b.gid = groupId
            b.status = MessageBean.RECEIVED
            b.readStatus = 1
        }
        if(isLocal) {
            data?.comments?.let {
                // asReversed gives a reversed view for the insert, so the comments list itself
                // keeps its order for the filter below.
                messageDao.insertMessage(*it.asReversed().toTypedArray())
            }
        }
        return data?.comments?.reversed()?.filter {
            it.ctype != 3
        }?.toMutableList()
    }

    fun insertMessages(vararg messageBean: MessageBean) {
        messageDao.insertMessage(*messageBean)
    }

    fun getMessageByFakeId(fakeId: String): MessageBean? {
        return messageDao.getMessageByFakeId(fakeId)
    }

    fun sendMessageSuccess(msgId: String, fakeId: String) {
        // Nothing is updated when no stored row has this fake id. Only the id changes; the stored
        // status stays as it is.
        val data = messageDao.getMessageByFakeId(fakeId)
        data?.let {
            it.id = msgId
            messageDao.updateMessage(it)
        }
    }

    fun sendMessageFailed(fakeId: String) {
        val data = messageDao.getMessageByFakeId(fakeId)
        data?.let {
            it.status = MessageBean.FAILED
            messageDao.updateMessage(it)
        }
    }

    suspend fun setMessagesRead(groupId: String) {
        messageDao.updateMessageReadStatus(groupId)
    }

    suspend fun deleteMessages(groupId: String) {
        messageDao.deleteMessages(groupId)
    }

    suspend fun deleteAll() {
        messageDao.deleteAll()
    }

    suspend fun initDefaultChat() {
        // Seeding runs only for users who are not logged in, and the count check below stops it
        // once the system group holds any message.
        if(BaseApplication.isLogin()) return
        val count = messageDao.getCount(BaseConfigKey.SYSTEM_GROUP_ID)
        if(count > 0) return
        val time = System.currentTimeMillis()
        // The timestamps are 2000 ms and 1000 ms before info3, which fixes the order of the three
        // messages by createdTime.
        val info = MessageBean("local1", "sys", MessageBean.TEXT_MESSAGE, null, BaseConfigKey.SYSTEM_GROUP_ID, time - 2000, "file:///android_asset/imgs/yuyoubafang.jpg")
        info.data = Content("欢迎来到会话，这是一个【公开社交】的即时通讯软件", null)
        val info2 = MessageBean("local2", "sys", MessageBean.TEXT_MESSAGE, null, BaseConfigKey.SYSTEM_GROUP_ID, time - 1000, "file:///android_asset/imgs/yuyoubafang.jpg")
        info2.data = Content("与微信和QQ不同，这里的聊天记录是公开的", null)
        val info3 = MessageBean("local3", "sys", MessageBean.TEXT_MESSAGE, null, BaseConfigKey.SYSTEM_GROUP_ID, time, "file:///android_asset/imgs/yuyoubafang.jpg")
        info3.data = Content("如果你添加了好友，那么你可以与好友们建立公开会话，任何人都可以查看你们的聊天记录", null)
        messageDao.insertMessage(info, info2, info3)
    }
}
