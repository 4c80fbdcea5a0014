/*
 * Logs each OkHttp call: the method and URL before sending, then the status, elapsed time and a
 * peeked body prefix once the chain returns; the response itself is returned as received.
 */
package com.app.conversation.http

import com.app.conversation.utils.FyLog
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 默认的请求日志：方法、地址、状态码、耗时和（最多 4 KB 的）响应体。
 */
class LogInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.nanoTime()
        FyLog.d(TAG, "--> ${request.method()} ${request.url()}")
        val response = chain.proceed(request)
        // Integer division truncates: 2,999,999 ns logs as 2ms.
        val tookMs = (System.nanoTime() - start) / 1_000_000
        // peekBody leaves the body unread for the converter.
        val body = response.peekBody(MAX_BODY_LOG).string()
        FyLog.d(TAG, "<-- ${response.code()} ${request.url()} (${tookMs}ms) $body")
        return response
    }

    companion object {
        private const val TAG = "http"
        private const val MAX_BODY_LOG = 4096L
    }
}
