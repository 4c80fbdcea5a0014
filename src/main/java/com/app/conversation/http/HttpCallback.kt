/*
 * Base Retrofit callback that turns failures into a toast, session events and a token refresh,
 * then passes control to the subclass through onError or onSuccess. silence turns off the toast
 * but not the other handling.
 */
package com.app.conversation.http

import android.widget.Toast

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.event.TokenInvalidEvent
import com.app.conversation.http.modules.NetException
import com.app.conversation.worker.RefreshTokenWorker

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class HttpCallback<T>(val silence: Boolean = false) : Callback<T> {

    override fun onFailure(call: Call<T>, t: Throwable) {
        if (t is NetException) {
            // USER_INFO_NOT_EXIST never shows a toast, even when silence is false. Launching on
            // Dispatchers.Main runs the toast on the main thread, whatever thread this is called
            // from.
            if (!silence && t.code != ErrorCode.USER_INFO_NOT_EXIST) {
                GlobalScope.launch(Dispatchers.Main) {
                    Toast.makeText(BaseApplication.appContext, t.msg, Toast.LENGTH_SHORT)
                        .show()
                }
            }
            // Unlike ExceptionHandler, NEED_LOGIN posts no event here.
            when (t.code) {
                ErrorCode.USER_LOGOUT -> EventBus.getDefault().post(TokenInvalidEvent())
                ErrorCode.USER_TOKEN_INVALID -> EventBus.getDefault().post(TokenInvalidEvent())
                ErrorCode.USER_REFRESH_TOKEN -> {
                    //需要刷新token
                    val instance = WorkManager.getInstance(BaseApplication.appContext)
                    val refreshToken = OneTimeWorkRequest.Builder(RefreshTokenWorker::class.java)
                    instance.enqueueUniqueWork(
                        "refreshToken",
                        ExistingWorkPolicy.KEEP,
                        refreshToken.build()
                    )
                }
            }
        }
        // onError runs for every failure, NetException or not, after the handling above.
        onError(t)
    }

    override fun onResponse(call: Call<T>, response: Response<T>) {
        // Retrofit delivers a non-2xx response here rather than to onFailure, so onSuccess can
        // receive a null body.
        onSuccess(response.body())
    }

    abstract fun onError(t: Throwable)
    abstract fun onSuccess(data: T?)
}
