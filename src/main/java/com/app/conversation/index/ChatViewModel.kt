/*
 * Backs a chat screen by loading a group's messages from the repository into msgList and sending
 * outgoing messages as JSON frames over the injected WebSocket client. createMessage only builds a
 * MessageBean in SENDING state with the current user's details. The caller then passes that bean
 * to sendMessage, insertMessage or both, since neither calls the other. viewGroup makes a Retrofit
 * ImApi call, exitGroup sends an "enle" frame on the socket, and setMessagesRead hands
 * read-marking to the repository.
 */
package com.app.conversation.index

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.Content
import com.app.conversation.bean.MessageBean
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.ExceptionHandler
import com.app.conversation.http.HttpCallback
import com.app.conversation.http.HttpParams
import com.app.conversation.http.NetClient
import com.app.conversation.http.api.ImApi
import com.app.conversation.repo.ChatRepository
import com.app.conversation.utils.FyLog
import com.app.conversation.utils.UserUtil
import com.app.conversation.websocket.WebSocketClient
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.koin.java.KoinJavaComponent

class ChatViewModel(private val repository: ChatRepository) : ViewModel() {
    val message by lazy { MutableLiveData<MessageBean>() }

    /**
     * Passed unchanged as the third argument of repository.getMessages, so callers set it before
     * calling getMessageList.
     */
    var isLocal = false

    val msgList = MutableLiveData<List<MessageBean>>()
    /**
     * Resolved through Koin on first access rather than through the constructor.
     */
    val client: WebSocketClient by KoinJavaComponent.inject(WebSocketClient::class.java)

    fun getMessageList(groupId: String, time: Long) {
        // A failure inside getMessages goes to ExceptionHandler's handler with an empty callback,
        // so postValue is skipped and msgList keeps its previous value.
        viewModelScope.launch(Dispatchers.IO + ExceptionHandler.exceptionHandler {}) {
            // postValue is used because this runs on an IO thread, not the main thread.
            msgList.postValue(repository.getMessages(groupId, time, isLocal))
        }
    }

    fun createMessage(type: Int, gid: String, text: String?, fileName: String? = null): MessageBean {
        val userInfo = UserUtil.getUserInfo()
        val bean = MessageBean(
            id = "",
            userId = BaseApplication.userCode,
            ctype = type,
            nickName = userInfo?.nickname,
            gid = gid,
            createdTime = System.currentTimeMillis(),
            userAvatar = userInfo?.avatar,
            status = MessageBean.SENDING
        )
        // id is left empty. fake_id is a fresh random UUID for each bean and is sent as the
        // fake_id of the "say" frame.
        bean.fake_id = UUID.randomUUID().toString()
        // attachName starts empty, and nothing here sets it, yet sendMessage sends attachName for
        // image and video messages.
        val content = Content(
            text = text,
            profile = null,
            attachName = ""
        )

        content.localPath = fileName
        bean.data = content
        // Overwrites the userCode given in the constructor, so the bean ends up carrying
        // BaseApplication.userId.
        bean.userId = BaseApplication.userId
        bean.readStatus = 1
        return bean
    }


    fun sendMessage(messageBean: MessageBean) {
        viewModelScope.launch(Dispatchers.IO) {
            val json = JSONObject()
            json.put(ParamsKey.type, "say")
            json.put(ParamsKey.ctype, messageBean.ctype)
            json.put(ParamsKey.gid, messageBean.gid)
            json.put(ParamsKey.fake_id, messageBean.fake_id)
            // Only text, image and video add a payload, and any other ctype sends just type,
            // ctype, gid and fake_id.
            when (messageBean.ctype) {
                MessageBean.TEXT_MESSAGE -> {
                    json.put(ParamsKey.content, messageBean.data?.text)
                }
                MessageBean.IMAGE_MESSAGE, MessageBean.VIDEO_MESSAGE -> {
                    json.put(ParamsKey.attach_name, messageBean.data?.attachName)
                }

                else -> {}
            }
            client.sendText(json.toString())
        }
    }

    fun insertMessage(messageBean: MessageBean) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.insertMessages(messageBean)
        }
    }

    fun viewGroup(type: Int, gid: String) {
        // LinkedHashMap keeps the keys in insertion order, gid then atype, when HttpParams
        // iterates them.
        val map: MutableMap<String, Any> = LinkedHashMap()
        map[ParamsKey.gid] = gid
        map[ParamsKey.atype] = type
        // ucode goes only into the params call, not into the header built from map.
        val normalMap = mutableMapOf(ParamsKey.ucode to BaseApplication.userCode)
        val api = NetClient.getRetrofit().create(ImApi::class.java)
        api.viewGroup(
            HttpParams.getHeader(map),
            HttpParams.getParams(map, normalMap)
        ).enqueue(object : HttpCallback<Any>() {
            override fun onSuccess(data: Any?) {
                FyLog.d("viewGroup", "$type--success")
            }

            // Failures are ignored, and success only logs the type.
            override fun onError(t: Throwable) {
            }
        })
    }

    fun exitGroup(gid: String) {
        val json = JSONObject()
        json.put(ParamsKey.type, "enle")
        json.put(ParamsKey.gid, gid)
        json.put(ParamsKey.device, "1")
        // Each exit frame gets its own random fake_id.
        json.put(ParamsKey.fake_id, UUID.randomUUID().toString())
        client.sendText(json.toString())
    }

    fun setMessagesRead(groupId: String) {
        // GlobalScope is used instead of viewModelScope, so this update is not cancelled when the
        // ViewModel is cleared.
        GlobalScope.launch(Dispatchers.IO) {
            repository.setMessagesRead(groupId)
        }
    }

}
