/*
 * Keeps one OkHttp WebSocket per instance, and a static map lets callers register and look up
 * managers by a string key. Callers chain the setters, call setLoginMsg, then call
 * startConnectService, which opens the socket through connect. The listener's onOpen marks the
 * connection open and sends a ping and then the login message. Incoming text is routed by its JSON
 * "type": pings get a delayed reply and everything else goes to the receive listener. Failures and
 * closes clear the socket and go to tryReconnect, which schedules another attempt with a growing
 * delay; stopConnectService sets the manual-close flag and resets the counters, which stops
 * further attempts.
 */
package com.zenverio.ws.utils

import com.app.conversation.utils.FyLog
import com.app.conversation.utils.GsonUtils
import com.zenverio.ws.common.WebSocketSetting
import com.zenverio.ws.common.WebSocketStatus
import com.zenverio.ws.model.InnerMsgType
import com.zenverio.ws.model.LoginMsg
import com.zenverio.ws.model.PingMsg
import com.zenverio.ws.monitor.WebSocketMsgReceiveListener
import com.zenverio.ws.monitor.WebSocketStatusListener
import com.google.gson.JsonObject

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.HashMap
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import org.koin.core.KoinComponent

class WebSocketManager : KoinComponent {

    private val TAG = this::class.java.simpleName

    companion object {
        /**
         * Shared by every instance. A key can be stored with a null value, so getWsm returns null
         * both for a missing key and for one set to null.
         */
        private val wsManagerMap = HashMap<String, WebSocketManager?>()

        fun setWsm(key: String, wsm: WebSocketManager?) {
            wsManagerMap[key] = wsm
        }

        fun getWsm(key: String): WebSocketManager? {
            return wsManagerMap[key]
        }

        fun removeWsm(key: String): WebSocketManager? {
            return wsManagerMap.remove(key)
        }
    }

    private var mOkHttpClient: OkHttpClient? = null
    private var mRequest: Request? = null
    private var mSetting: WebSocketSetting? = null
    private var loginMsg: LoginMsg? = null
    private var mWebSocket: WebSocket? = null
    private var wsStatusListener: WebSocketStatusListener? = null
    private var wsMsgReceiveListener: WebSocketMsgReceiveListener? = null

    /**
     * Moves from DISCONNECTED to CONNECTING in connect, to CONNECTED in onOpen, and back to
     * DISCONNECTED on failure, close or stop; the reconnect timer sets RECONNECT.
     */
    private var mCurrentStatus: Int = WebSocketStatus.DISCONNECTED
    /**
     * Worked example: after the 1st timer fire the delay is 1000 ms, after the 5th it is 5000 ms,
     * and from the 12th on it stays at the 12000 ms cap.
     */
    private val RECONNECT_INTERVAL = 1 * 1000L     //重连自增步长
    private val RECONNECT_MAX_TIME = 12 * 1000L   //最大重连间隔
    private var isNeedReconnect = false//是否需要断线自动重连
    /**
     * While true, tryReconnect returns at once, so a stopped manager does not reconnect even when
     * its old socket later reports a close.
     */
    private var isManualClose = false//是否为手动关闭连接
    private var reconnectCount = 0//重连次数
    /**
     * Set true once connected or once reconnecting is given up. It is false after a stop and while
     * a reconnect timer is pending.
     */
    var finishReconnect = false//重连结束
        private set

    /**
     * 一分钟内的重连次数，用于拦截短时间内的频繁重连
     */
    private var reConnectNumInOneMinute: Int = 0
    /**
     * A value of 0 means no counting window is open; the next failure starts a new one.
     */
    private var startReConnectTime = 0L

    /**
     * Starts at 0, so the first attempt after a drop fires at once. Both onOpen and disconnect
     * reset it.
     */
    private var delay = 0L
    private var disposable: Disposable? = null
    private var netWorkStateDisposable: Disposable? = null

    val webSocketSetting
        get() = mSetting

    val webSocketStatus
        get() = mCurrentStatus

    /**
     * 设置WebSocket连接参数，在ws状态不为已连接时起作用（调用{@link startConnectService()}之前）
     */
    fun setWebSocketSetting(setting: WebSocketSetting): WebSocketManager {
        // init rebuilds the client and request at once, but connect only uses them when no socket
        // is held, so an open socket keeps its old settings.
        mSetting = setting
        init()
        return this
    }

    /**
     * 仅初始化连接参数
     */
    fun setWebSocketSetting(url: String): WebSocketManager {
        // Defaults: the ping reply waits 30 seconds, and the read, write and connect timeouts are
        // 5 seconds each.
        val setting = WebSocketSetting()
        setting.connectUrl = url
        setting.connectionLostTimeout = 30
        setting.readTimeout = 5
        setting.writeTimeout = 5
        setting.connectTimeout = 5
        setWebSocketSetting(setting)
        return this
    }

    /**
     * 添加连接状态监听
     */
    fun setWsStatusListener(listener: WebSocketStatusListener): WebSocketManager {
        wsStatusListener = listener
        return this
    }

    /**
     * 设置是否需要断线重连
     */
    fun needReconnect(need: Boolean): WebSocketManager {
        isNeedReconnect = need
        return this
    }

    /**
     * 添加消息回调监听
     */
    fun setWsMsgReceiveListener(msgReceiveListener: WebSocketMsgReceiveListener): WebSocketManager {
        wsMsgReceiveListener = msgReceiveListener
        return this
    }

    /**
     * 设置登录消息参数，ws连接成功后会发起
     */
    fun setLoginMsg(ucode: String): WebSocketManager {
        loginMsg = LoginMsg(ucode = ucode)
        return this
    }

    /**
     * 开始连接
     */
    @Synchronized
    fun startConnectService() {
        FyLog.d(TAG, "socket url: ${canConnect()} and running: ${mCurrentStatus == WebSocketStatus.CONNECTED}")
        // Calls made while connecting or connected are ignored, so repeated calls do not open a
        // second socket. setLoginMsg must have been called first.
        if (canConnect() && (mCurrentStatus == WebSocketStatus.DISCONNECTED || mCurrentStatus == WebSocketStatus.RECONNECT)) {
            if (loginMsg == null) {
                FyLog.e(TAG, "请设置login消息体")
                return
            }
            // Clears the flag left by an earlier stop, so tryReconnect works again for this
            // connection.
            isManualClose = false
            connect()
        }
    }

    /**
     * 停止重连
     */
    fun stopConnectService() {
        disconnect()
    }

    /*** 发送消息 */
    fun sendMsg(msg: Any, isReconnect: Boolean = true) {
        FyLog.d(TAG, "send msg:$msg")
        // Non-String objects are serialized with Gson. When there is no connection the message is
        // dropped; only callers passing isReconnect true make the status listener get
        // onReconnectException.
        if (mWebSocket != null && mCurrentStatus == WebSocketStatus.CONNECTED) {
            mWebSocket?.send(if (msg is String) msg else GsonUtils.toJson(msg))
        } else if (isReconnect) {
            wsStatusListener?.onReconnectException("socket连接没有建立")
        }
    }

    /**
     * 判断是否能连接
     */
    private fun canConnect(): Boolean {
        // Returns false when there is no setting or its URL is null or empty; then init builds
        // nothing and connect cannot start.
        return !(mSetting?.connectUrl.isNullOrEmpty())
    }

    /**
     * 初始化连接参数
     */
    private fun init() {
        if (canConnect()) {
            // Each timeout falls back to 5 seconds when the setting gives none.
            mOkHttpClient = OkHttpClient.Builder()
                .readTimeout(mSetting?.readTimeout ?: 5, TimeUnit.SECONDS)
                .writeTimeout(mSetting?.writeTimeout ?: 5, TimeUnit.SECONDS)
                .connectTimeout(mSetting?.connectTimeout ?: 5, TimeUnit.SECONDS)
                .build()
            mRequest = Request.Builder().url(mSetting?.connectUrl).build()
        }
    }

    /**
     *  开始连接
     */
    @Synchronized
    private fun connect() {
        // A held socket blocks a new one, so failure, close and disconnect must clear mWebSocket
        // first. If init never built a client, the status stays unchanged.
        if ((mWebSocket == null) && canConnect()) {
            mOkHttpClient?.let { mOkHttpClient ->
                mCurrentStatus = WebSocketStatus.CONNECTING
                mWebSocket = mOkHttpClient.newWebSocket(mRequest, getSocketListener())
            }
        }
    }

    /**
     * 关闭连接，停止重连
     */
    private fun disconnect() {
        // The timers are disposed before the socket is cancelled, so no pending reconnect or ping
        // reply can fire afterwards. mWebSocket is cleared in finally so a later connect can run
        // even if cancel throws.
        mCurrentStatus = WebSocketStatus.DISCONNECTED
        netWorkStateDisposable?.dispose()            // 手动关闭，销毁原重连rx
        disposable?.dispose()                        // 手动关闭，销毁ping心跳rx
        reconnectCount = 0
        delay = 0L
        reConnectNumInOneMinute = 0
        startReConnectTime = 0L
        isManualClose = true
        finishReconnect = false

        try {
            mWebSocket?.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            mWebSocket = null
        }
    }

    /**
     * 关闭线程池
     */
    fun shutDownPool() {
        // Only shuts the dispatcher's executor down. The client is rebuilt only when
        // setWebSocketSetting runs init again.
        mOkHttpClient?.let {
            val executorService = it.dispatcher().executorService()
            if (!executorService.isShutdown) {
                it.dispatcher().executorService().shutdown()
            }
        }
    }

    /**
     * 监听处理
     */
    private fun getSocketListener(): WebSocketListener {
        return object : WebSocketListener() {

            override fun onOpen(webSocket: WebSocket, response: Response) {
                super.onOpen(webSocket, response)
                FyLog.d(TAG, "connect success **")
                // onOpen can come before connect() has stored the socket, which would drop the login.
                mWebSocket = webSocket
                mCurrentStatus = WebSocketStatus.CONNECTED

                wsStatusListener?.onOpen(response)

                // A nonzero count means this open came from a reconnect timer.
                if (reconnectCount > 0) {
                    wsStatusListener?.onReconnectSuccess()
                }
                reconnectCount = 0
                // Cancels any pending reconnect timer, since the link is up again.
                netWorkStateDisposable?.dispose()
                delay = 0L

                finishReconnect = true
                // 启动后先发ping
                sendMsg(PingMsg(), false)
                loginMsg?.let {
                    // 再发送登录消息体
                    sendMsg(it, false)
                }
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                super.onMessage(webSocket, text)
                FyLog.d(TAG, "onMessage:$text")
                onStringMsg(text)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                super.onFailure(webSocket, t, response)
                // A socket replaced since (stopped, then started again) is no longer ours.
                if (mWebSocket != null && mWebSocket !== webSocket) return
                mWebSocket = null
                mCurrentStatus = WebSocketStatus.DISCONNECTED

                /**
                 *  拦截短时间内的重复次数
                 *  1分钟内不能超过15次，超过则重置计数并结束重连
                 */
                reConnectNumInOneMinute++

                if (startReConnectTime == 0L) {
                    // The one-minute window starts at the first failure after a reset. Example: a
                    // 16th failure within 60 s of that start hits the limit, resets the window and
                    // schedules nothing. The window is reset only by a server message, this limit
                    // or disconnect, so once 60 s have passed this check cannot trip until then.
                    startReConnectTime = System.currentTimeMillis()
                }
                val now = System.currentTimeMillis()
                val diff = now - startReConnectTime
                if (diff < 60 * 1000 && reConnectNumInOneMinute > 15) {
                    // 短时间内重连次数异常，请检查
                    FyLog.e(TAG, "短时间内重连次数异常，请检查")
                    reConnectNumInOneMinute = 0
                    startReConnectTime = 0
                    finishReconnect = true
                    return
                }

                FyLog.d(TAG, "connect exception:" + t)
                // reconnectCount counts timer fires since the last successful open. When it
                // reaches maxReconnectTimes (15 when the setting gives none), attempts stop. If
                // reconnecting is disabled, tryReconnect returns without setting finishReconnect.
                if (reconnectCount < (mSetting?.maxReconnectTimes ?: 15)) {
                    tryReconnect()
                } else {
                    finishReconnect = true
                }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                super.onClosing(webSocket, code, reason)
                FyLog.d(TAG, "onClosing:" + reason)
                // Answering the server's close frame ends the socket, which brings onClosed.
                webSocket.close(code, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                super.onClosed(webSocket, code, reason)
                FyLog.d(TAG, "onClosed:" + reason)
                // Uses the same stale-socket guard as onFailure. Any close code, including a
                // normal server close, leads to tryReconnect, without the per-minute or
                // maximum-count checks that onFailure applies.
                if (mWebSocket != null && mWebSocket !== webSocket) return
                mWebSocket = null
                mCurrentStatus = WebSocketStatus.DISCONNECTED
                tryReconnect()
            }
        }
    }

    /**
     * json格式字符串消息处理
     */
    private fun onStringMsg(msg: String) {
        // Empty text, unparsable JSON and messages with a missing, null or empty "type" are all
        // dropped.
        if (msg.isEmpty()) return
        var jsonObject = JsonObject()
        try {
            jsonObject = GsonUtils.toJsonObject(msg)
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        val type = jsonObject.get("type")?.takeUnless { it.isJsonNull }?.asString ?: ""
        if (type.isEmpty()) {
            return
        }
        when (type) {
            InnerMsgType.Ping -> {
                // 收到ping后，延时回发ping心跳
                val ping = JsonObject().apply {
                    addProperty("type", InnerMsgType.Ping)
                }
                // Each ping disposes the previous timer, so only the latest ping is answered,
                // connectionLostTimeout seconds later (30 by default) on RxJava's computation
                // scheduler. sendMsg drops the reply if the link is down by then.
                disposable?.let { it.dispose(); }
                disposable = Flowable.timer(mSetting?.connectionLostTimeout ?: 30, TimeUnit.SECONDS)
                    .subscribe(object : Consumer<Long> {
                        override fun accept(t: Long?) {
                            sendMsg(ping, false)
                        }
                    })
            }
            else -> {
                // 个体消息，拿到消息去处理
                wsMsgReceiveListener ?: run {
                    FyLog.e(TAG, "没有设置消息回调监听器")
                }
                wsMsgReceiveListener?.receiveMsg(msg)

                // 收到了服务器消息才重置 reConnectNumInOneMinute 和 startReConnectTime
                reConnectNumInOneMinute = 0
                startReConnectTime = 0
            }
        }
    }

    /**
     * 实现断线重连
     */
    @Synchronized
    private fun tryReconnect() {
        FyLog.d(TAG, "isNeedReconnect：$isNeedReconnect---isManualClose：$isManualClose")
        // Runs only after needReconnect(true) and only while no manual stop is in force.
        if (!isNeedReconnect || isManualClose) {
            return
        }

        FyLog.d(TAG, "reconnectCount=$reconnectCount,delay=$delay")
        // Replaces any pending timer, so at most one attempt is queued.
        netWorkStateDisposable?.dispose()
        finishReconnect = false

        // Fires on the main thread after the current delay, then raises the delay for the next
        // attempt.
        netWorkStateDisposable = Flowable.timer(delay, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Long> {
                override fun accept(t: Long?) {
                    // The RECONNECT status lets startConnectService pass its status guard.
                    mCurrentStatus = WebSocketStatus.RECONNECT
                    reconnectCount++
                    //重连间隔时间逐次递增，到达最大时间后，置为定值
                    delay = reconnectCount * RECONNECT_INTERVAL
                    delay = if (delay > RECONNECT_MAX_TIME) RECONNECT_MAX_TIME else delay
                    // With a status listener set, this path only calls its onReconnect and does
                    // not call startConnectService here. Without a listener it reconnects
                    // directly.
                    if (wsStatusListener != null) {
                        wsStatusListener.let {
                            wsStatusListener?.onReconnect()
                        }
                    } else {
                        startConnectService()
                    }
                }
            })
    }

}
