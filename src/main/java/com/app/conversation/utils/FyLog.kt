package com.app.conversation.utils

import android.util.Log

/**
 * 日志工具：android.util.Log 的简单封装，null 消息记为 "null"。
 */
object FyLog {

    @JvmStatic
    fun d(tag: String?, msg: String?) {
        Log.d(tag, msg ?: "null")
    }

    @JvmStatic
    fun i(tag: String?, msg: String?) {
        Log.i(tag, msg ?: "null")
    }

    @JvmStatic
    fun e(tag: String?, msg: String?) {
        Log.e(tag, msg ?: "null")
    }
}
