/*
 * Connects to a WebSocket server through the injected WebSocketManager and routes each incoming
 * text frame by its JSON type field. initSocket configures the manager with the socket URL from
 * AppConfig and the user code as login message, starts it, and registers a default-network
 * callback that restarts the connection whenever a network becomes available; close stops the
 * manager, unregisters that callback and cancels running work. The listener parses each frame,
 * stores groups and messages through GroupRepository and ChatRepository, posts results on
 * EventBus, and sends notice objects into notificationChannel. Database writes run in coroutines,
 * some in coroutineScope and most in GlobalScope.
 */
package com.app.conversation.websocket

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import com.app.conversation.base.AppConfig
import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.Content
import com.app.conversation.bean.FriendRequestBean
import com.app.conversation.bean.GroupBean
import com.app.conversation.bean.MessageBean
import com.app.conversation.bean.OperatorBean
import com.app.conversation.bean.event.MessageListEvent
import com.app.conversation.bean.event.MsgSendResultEvent
import com.app.conversation.bean.event.SyncContactsEvent
import com.app.conversation.constant.ConstantValue
import com.app.conversation.constant.ParamsKey
import com.app.conversation.repo.ChatRepository
import com.app.conversation.repo.GroupRepository
import com.app.conversation.utils.ChatUtils
import com.app.conversation.utils.FyLog
import com.app.conversation.utils.GsonUtils
import com.app.conversation.utils.isSelf
import com.zenverio.ws.monitor.WebSocketMsgReceiveListener
import com.zenverio.ws.utils.WebSocketManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.koin.core.KoinComponent
import org.koin.core.inject
import org.koin.java.KoinJavaComponent

/**
 * Holds one connection's setup and its listener; initSocket must run before frames arrive, and
 * close can be followed by another initSocket.
 */
class WebSocketClient : KoinComponent {
    val TAG = javaClass.simpleName
    /**
     * Used only by the ctype 10000 branch; close cancels its children but keeps the scope usable.
     */
    val coroutineScope = CoroutineScope(Dispatchers.Default)
    val chatRepository: ChatRepository by KoinJavaComponent.inject(ChatRepository::class.java)
    val groupRepository: GroupRepository by KoinJavaComponent.inject(GroupRepository::class.java)
    /**
     * Created without a capacity, so it is a rendezvous channel: each send suspends its coroutine
     * until a receiver takes the item.
     */
    val notificationChannel = Channel<Any>()

    val webSocketManager by inject<WebSocketManager>()

    var isClosed = false

    /**
     * Non-null exactly while a callback is registered; it keeps registration to one and lets close
     * unregister it.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Parsing the frame and reading type happen outside any try, so a frame that is not JSON or
     * lacks type throws out of receiveMsg; each branch catches its own errors.
     */
    private val webSocketMsgReceiveListener = object : WebSocketMsgReceiveListener {
        override fun receiveMsg(msg: String) {
            val jsonObject = JSONObject(msg)
            val type = jsonObject.getString(ParamsKey.type)
            if (type == ParamsKey.system_push) {//系统通知
                val ctype = jsonObject.getInt(ParamsKey.ctype)
                // A friend request only triggers a contact sync event here; the request details
                // arrive separately as friend_notice frames.
                if (ctype == ConstantValue.TYPE_CODE_NEW_FRIEND) {
                    //有好友申请
                    EventBus.getDefault().post(SyncContactsEvent())
                } else if (ctype == 10000) {
                    //保存推送的群信息和其中的消息
                    coroutineScope.launch {
                        try {
                            val groupJson = jsonObject.getJSONObject(ParamsKey.group_info)
                            val groupBean = GsonUtils.fromJson<GroupBean>(groupJson.toString(), GroupBean::class.java)
                            // These three fields are blanked on every group stored from this push,
                            // whatever the payload held.
                            groupBean.uid = ""
                            groupBean.info = ""
                            groupBean.dtype = ""
                            val linkId = groupJson.getString(ParamsKey.link_id)
                            // When the current user is the linked member, the group is stored
                            // under link_gname instead of the pushed gname.
                            if (linkId == BaseApplication.userId) {
                                groupBean.gname = groupJson.getString(ParamsKey.link_gname)
                            }
                            groupRepository.insertGroup(groupBean)
                            val extra = jsonObject.getJSONObject(ParamsKey.extra)
                            val msgId = extra.getString(ParamsKey.msg_id)
                            val uid = extra.getString(ParamsKey.op_uid)
                            val msgCtype = extra.getInt(ParamsKey.ctype)
                            val uname = extra.getString(ParamsKey.op_uname)
                            val gid = groupBean.gid
                            val time = jsonObject.getLong(ParamsKey.time)
                            // The message takes its id, sender and ctype from extra, while its
                            // time comes from the top-level object and the avatar is left empty.
                            val messageBean =
                                MessageBean(msgId, uid, msgCtype, uname, gid, time, "")
                            val chat = extra.getString(ParamsKey.c)
                            val data = Content(chat, "")
                            messageBean.data = data

                            // The group is inserted first, so the stored message always has its
                            // group row; an exception before this line skips the message.
                            chatRepository.insertMessages(messageBean)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }
            } else if (type == ParamsKey.say) { //消息发送结果，主要是得到msg id
                try {
                    val data = jsonObject.getJSONObject(ParamsKey.data)
                    val code = jsonObject.getInt(ParamsKey.code)
                    // fake_id and msg_id are read before code is checked, so a failure frame that
                    // lacks msg_id throws and no result event is posted.
                    val fakeId = data.getString(ParamsKey.fake_id)
                    val msgId = data.getString(ParamsKey.msg_id)

                    // A listener matches fakeId to the pending local message; success supplies the
                    // server msgId, failure supplies the server's message text and a null id.
                    if (code == ConstantValue.CHAT_CODE_SUCCESS) {
                        EventBus.getDefault().post(MsgSendResultEvent(fakeId, true, msgId))
                    } else {
                        val message = jsonObject.getString(ParamsKey.message)
                        EventBus.getDefault().post(MsgSendResultEvent(fakeId, false, null, message))
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (type == ParamsKey.message_sync) {//拉取消息列表
                // Runs in GlobalScope, so close does not cancel a sync already in progress.
                GlobalScope.launch {
                    try {
                        val extra = jsonObject.getJSONArray(ParamsKey.extra)
                        // One try wraps the whole loop, so a bad entry, such as one without a
                        // comment array, stops processing of every later entry.
                        for (i in 0 until extra.length()) {
                            val groupJson = extra.getJSONObject(i)
                            val gtype = groupJson.optInt(ParamsKey.gtype)
                            val gid = groupJson.optString(ParamsKey.gid)
                            val gname = groupJson.optString(ParamsKey.gname)
                            val createdTime = groupJson.optLong(ParamsKey.created_time)
                            val avatar = groupJson.optString(ParamsKey.avatar)
                            val linkGname = groupJson.optString(ParamsKey.link_gname)
                            val linkId = groupJson.optString(ParamsKey.link_id)
                            // The sixth argument is 0 here, while the say_push path passes the
                            // message time in that position.
                            val groupBean = GroupBean(
                                gid,
                                gname,
                                gtype,
                                createdTime,
                                avatar,
                                0,
                                linkGname,
                                linkId
                            )

                            val commentArray = groupJson.getJSONArray("comment")
                            // Gson maps the comment array straight into MessageBean objects, so
                            // their fields follow the server's key names rather than the ParamsKey
                            // reads used elsewhere.
                            val messages =
                                Gson().fromJson<MutableList<MessageBean>>(
                                    commentArray.toString(),
                                    object : TypeToken<List<MessageBean>>() {}.type
                                )

                            withContext(Dispatchers.IO) {
                                val group: GroupBean? = groupRepository.getGroup(groupBean.gid)
                                // An existing group is never overwritten by sync data; it is only
                                // made visible again if it was hidden.
                                if (group == null) {//群组不存在的时候才插入
                                    groupRepository.insertGroup(groupBean)
                                }
                                if (group != null && group.isHide) {
                                    groupRepository.showGroup(group)
                                }
                                for (message in messages) {
                                    // Messages that already carry a gid keep it; only missing ones
                                    // take the enclosing group's gid.
                                    if (message.gid == null) {//会话没有gid的时候就填充
                                        message.gid = groupBean.gid
                                    }
                                }
                                chatRepository.insertMessages(*messages.toTypedArray())

                                // One MessageListEvent is posted per group entry, after that
                                // entry's messages are stored.
                                EventBus.getDefault().post(MessageListEvent(messages))
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else if (type == ParamsKey.say_push) {//接收到聊天消息
                try {
                    val extra = jsonObject.getJSONObject(ParamsKey.extra)
                    val memberInfo = extra.getJSONObject(ParamsKey.member_info)
                    val uid = memberInfo.optString(ParamsKey.uid)

                    // Messages sent by the current user are dropped here; return leaves receiveMsg
                    // entirely.
                    if (BaseApplication.userId == uid) return

                    val avatar = memberInfo.optString(ParamsKey.avatar)
                    val ctype = extra.optInt(ParamsKey.ctype)
                    val groupInfo = extra.getJSONObject(ParamsKey.group_info)
                    val gid = groupInfo.optString(ParamsKey.gid)
                    val contentText = extra.optString(ParamsKey.content)
                    // content is itself a JSON string; when the key is absent optString yields an
                    // empty string, JSONObject throws on it, and the catch below drops the
                    // message.
                    val contentJson = JSONObject(contentText)
                    val chat = contentJson.optString(ParamsKey.c)
                    val fileName = contentJson.optString(ParamsKey.attach_name)
                    val data = Content(chat, "", fileName)
                    val msgId = extra.optString(ParamsKey.msg_id)
                    val time = jsonObject.optLong(ParamsKey.time)
                    // The display name comes from the nested content object, not from member_info.
                    val uname = contentJson.optString(ParamsKey.op_uname)
                    val messageBean = MessageBean(msgId, uid, ctype, uname, gid, time, avatar)
                    messageBean.data = data

                    // Posted before rstatus and is_dnd are read, so a frame missing either still
                    // reaches EventBus listeners but is not stored.
                    EventBus.getDefault().post(messageBean)
                    val ownerId = groupInfo.optString(ParamsKey.uid)
                    val rstatus = jsonObject.getInt(ParamsKey.rstatus)

                    val isDnd = jsonObject.getInt(ParamsKey.is_dnd)

                    // Storage and notification happen only when ChatUtils.isLocalGroup accepts
                    // rstatus; otherwise the message is only posted on EventBus.
                    if (ChatUtils.isLocalGroup(rstatus)) {//是正常的会话
                        GlobalScope.launch(Dispatchers.IO) {
                            val group: GroupBean? = groupRepository.getGroup(gid)
                            val gtype = groupInfo.optInt(ParamsKey.gtype)
                            // For a private conversation the sender's avatar becomes the group
                            // avatar; for any other gtype the group's own avatar is used.
                            val groupAvatar = if (gtype == ConstantValue.PRIVATE_CONVERSATION) {
                                avatar
                            } else {
                                groupInfo.optString(ParamsKey.avatar)
                            }
                            // A new group is created with the message time as its sixth argument,
                            // owner, alevel and dnd; an existing one gets its time, visibility,
                            // dnd and avatar refreshed.
                            if (group == null) {
                                val groupBean = GroupBean(
                                    gid,
                                    groupInfo.optString(ParamsKey.gname),
                                    gtype,
                                    groupInfo.optLong(ParamsKey.created_time),
                                    groupAvatar,
                                    time,
                                    groupInfo.optString(ParamsKey.link_gname),
                                    groupInfo.optString(ParamsKey.link_id)
                                )
                                groupBean.alevel = groupInfo.optInt(ParamsKey.alevel)
                                groupBean.uid = ownerId
                                groupBean.dnd = isDnd
                                groupRepository.insertGroup(groupBean)
                            } else {
                                group.lasMsgTime = time//设置最新消息的时间
                                group.hide = 0//这个时候需要通知群组显示出来
                                group.dnd = isDnd
                                group.avatar = groupAvatar
                                groupRepository.update(group)
                            }

                            // Inserted after the group row is created or updated.
                            chatRepository.insertMessages(messageBean)

                            FyLog.d(
                                TAG,
                                "send notfication " + !ownerId.isSelf() + " -- " +
                                        !BaseApplication.isAppForeground + " --" + (isDnd == 0)
                            )
                            // A notification is queued only when the sender is not the current
                            // user, the app is in the background and is_dnd is 0; a dnd value of 1
                            // suppresses it.
                            if (!messageBean.userId.isSelf()
                                && !BaseApplication.isAppForeground
                                && isDnd == 0
                            ) {//app处于后台的时候接收到消息并且不是免打忧的状态下就发送通知
                                FyLog.d(TAG, "send notfication " + messageBean.data?.toString())
                                // Because the channel is a rendezvous channel, this coroutine
                                // stays suspended until a receiver takes the message.
                                notificationChannel.send(messageBean)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (type == ParamsKey.notice_push) {// 操作通知
                try {
                    val extra = jsonObject.getJSONObject(ParamsKey.extra)
                    val ctype = extra.getInt(ParamsKey.ctype)
                    // op_uid is read as an int here, while the other branches read user ids as
                    // strings.
                    val opuid = extra.getInt(ParamsKey.op_uid)
                    val opuname = extra.getString(ParamsKey.op_uname)
                    val c = extra.getString(ParamsKey.c)
                    val operatorBean = OperatorBean(ctype, opuid, opuname, c)
                    // send is a suspending call and receiveMsg is not, so the send runs in its own
                    // coroutine.
                    GlobalScope.launch(Dispatchers.IO) {
                        notificationChannel.send(operatorBean)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else if (type == ParamsKey.friend_notice) {//好友请求通知
                try {
                    val extra = jsonObject.getJSONObject(ParamsKey.extra)
                    val opuname = extra.getString(ParamsKey.op_uname)
                    val contact = extra.getJSONObject(ParamsKey.contact)
                    val cuid = contact.getString(ParamsKey.cuid)
                    val puid = contact.getString(ParamsKey.puid)
                    val cc = contact.getString(ParamsKey.cc)
                    val status = contact.getInt(ParamsKey.status)

                    var gid: String? = null
                    // gid, mtype and mfrom are optional in the contact object and stay null when
                    // absent, since the get calls would throw on missing keys.
                    if (contact.has(ParamsKey.gid)) {
                        gid = contact.getString(ParamsKey.gid)
                    }

                    var mtype: Int? = null
                    if (contact.has(ParamsKey.mtype)) {
                        mtype = contact.getInt(ParamsKey.mtype)
                    }
                    var mFrom: String? = null
                    if (contact.has(ParamsKey.mfrom)) {
                        mFrom = contact.getString(ParamsKey.mfrom)
                    }
                    GlobalScope.launch(Dispatchers.IO) {
                        val request = FriendRequestBean(cuid, puid, opuname, cc, status, gid, mtype,mFrom)
                        notificationChannel.send(request)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun initNetworkListener() {
        val connectivityManager =
            BaseApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // registerDefaultNetworkCallback needs API 24; below it there is no reconnect when a
        // network becomes available. One callback is kept until close().
        if (networkCallback == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android reports the current default network to a newly registered callback, so
            // onAvailable may run right after initSocket's own start call.
            connectivityManager.registerDefaultNetworkCallback(object :
                ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    FyLog.d(TAG, "onAvailable:${network}")
                    super.onAvailable(network)
                    // Reconnects on every network that becomes the default, including switches
                    // between Wi-Fi and mobile data.
                    webSocketManager.startConnectService()
                }
            }.also { networkCallback = it })
        }

    }

    /**
     * Does nothing when the URL or the user code is empty, so no connection and no network
     * callback exist in that case.
     */
    fun initSocket() {
        isClosed = false
        val url = getUrl()
        FyLog.d(TAG, "initSocket url=$url")

        if (url.isNotEmpty() && BaseApplication.userCode.isNotEmpty()) {
            // The manager is configured with the URL, reconnection, the login message and this
            // client's listener before the service starts.
            webSocketManager.apply {
                setWebSocketSetting(url)
                    .needReconnect(true)//设置是否需要重连
                    .setLoginMsg(BaseApplication.userCode)//设置登录消息
                    .setWsMsgReceiveListener(webSocketMsgReceiveListener)    //添加监听
            }
            webSocketManager.startConnectService()    //启动连接服务
            // Registered after the connection starts; a second initSocket without close keeps the
            // existing callback.
            initNetworkListener()
        }
    }

    fun sendText(text: String) {
        // Passes the text to the manager unchanged; framing and JSON building happen in callers.
        webSocketManager.sendMsg(text)
    }

    private fun getUrl(): String {
        // Empty when there is no soft config or no socket_url, which initSocket treats as not
        // configured.
        return AppConfig.softConfig?.socket_url ?: ""
    }

    fun close() {
        // Stops the manager first, then unregisters the network callback so a later network change
        // cannot start the connection again.
        isClosed = true
        release()
        networkCallback?.let {
            (BaseApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(it)
        }
        // Cleared so the next initSocket registers a fresh callback.
        networkCallback = null
        // Only the running launches are cancelled, so the scope still works after initSocket; the
        // GlobalScope launches elsewhere are not affected.
        coroutineScope.coroutineContext.cancelChildren()
    }

    private fun release() {
        // Only stops the manager's connection service; the listener set in initSocket stays on the
        // manager.
        webSocketManager.stopConnectService()
    }
}
