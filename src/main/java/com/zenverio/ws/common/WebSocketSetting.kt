package com.zenverio.ws.common

class WebSocketSetting {
    /**
     * Must be set before it is read, or access throws UninitializedPropertyAccessException.
     */
    lateinit var connectUrl: String

    //断线重连次数
    var maxReconnectTimes: Int = 15
    //连接超时
    var connectTimeout: Long = 5
    //写操作 超时时间
    var writeTimeout: Long = 5
    //读操作 超时时间
    var readTimeout: Long = 5
    //心跳间隔时间
    var connectionLostTimeout: Long = 30
}
