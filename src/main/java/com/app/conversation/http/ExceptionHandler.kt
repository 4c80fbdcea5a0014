/*
 * Maps failures to app-wide reactions. A NetException whose code means the session is gone posts
 * TokenInvalidEvent on EventBus, and one asking for a token refresh enqueues RefreshTokenWorker.
 * Any other throwable is only printed. exceptionHandler wraps the same handling as a coroutine
 * exception handler that then runs a caller callback.
 */
package com.app.conversation.http

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.event.TokenInvalidEvent
import com.app.conversation.http.modules.NetException
import com.app.conversation.worker.RefreshTokenWorker

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

import org.greenrobot.eventbus.EventBus

object ExceptionHandler {

    fun dealException(t: Throwable) {
        t.printStackTrace()
        if (t is NetException) {
            when (t.code) {
                ErrorCode.USER_LOGOUT -> EventBus.getDefault().post(TokenInvalidEvent())

                ErrorCode.NEED_LOGIN, ErrorCode.USER_TOKEN_INVALID -> EventBus.getDefault().post(TokenInvalidEvent())
                ErrorCode.USER_REFRESH_TOKEN -> {
                    //需要刷新token
                    val instance = WorkManager.getInstance(BaseApplication.appContext)
                    val refreshToken = OneTimeWorkRequest.Builder(RefreshTokenWorker::class.java)
                    // The unique name with KEEP means repeated refresh errors, while a refresh is
                    // still pending or running, do not queue a second worker.
                    instance.enqueueUniqueWork(
                        "refreshToken",
                        ExistingWorkPolicy.KEEP,
                        refreshToken.build()
                    )
                }
            }
        }
    }

    fun exceptionHandler(error: () -> Unit): CoroutineExceptionHandler =
        object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                // The shared handling runs before error(), so events are already posted if the
                // callback throws.
                dealException(exception)
                error()
            }
        }
}
