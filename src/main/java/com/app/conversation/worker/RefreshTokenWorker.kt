/*
 * Refreshes the user's token in the background for WorkManager by turning a callback-based
 * Retrofit request into the ListenableFuture that startWork must return. An HttpCallback completes
 * the future and first saves any token it receives. Meanwhile a coroutine on the IO dispatcher
 * gathers the user code, push token, brand, device info and location, then enqueues the request
 * with that callback. Errors fail the future with the thrown exception and do not ask for a retry.
 */
package com.app.conversation.worker

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.app.conversation.base.AppConfig
import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.UserTokenBean
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.HttpCallback
import com.app.conversation.http.HttpParams
import com.app.conversation.http.NetClient
import com.app.conversation.http.api.Config
import com.app.conversation.utils.UserUtil
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 刷新Refresh Token
 */
class RefreshTokenWorker(context: Context, workerParameters: WorkerParameters) : ListenableWorker(context, workerParameters) {

    override fun startWork(): ListenableFuture<Result> {
        return CallbackToFutureAdapter.getFuture {
            val httpCallback = object : HttpCallback<UserTokenBean>() {
                override fun onSuccess(data: UserTokenBean?) {
                    data?.let {
                        UserUtil.saveUserToken(it)
                    }
                    // Success is reported even when the body is null, in which case no token is
                    // saved.
                    it.set(Result.success())
                }

                override fun onError(t: Throwable) {
                    // When the future completes with an exception, WorkManager treats this run as
                    // failed.
                    it.setException(t)
                }
            }
            GlobalScope.launch(Dispatchers.IO) {
                val urlParams = mutableMapOf<String, Any?>()

                urlParams[ParamsKey.ucode] = BaseApplication.userCode
                urlParams[ParamsKey.push_token] = UserUtil.getPushToken()
                urlParams[ParamsKey.brand] = AppConfig.BRAND
                urlParams[ParamsKey.device_info] = AppConfig.DEVICE_INFO
                urlParams[ParamsKey.lon] = UserUtil.getLon()
                urlParams[ParamsKey.lat] = UserUtil.getLat()

                NetClient.getRetrofit().create(Config::class.java).refreshUserToken(HttpParams.getHeader(urlParams, true), HttpParams.getParams(urlParams, null)).enqueue(httpCallback)
            }
            // The resolver lambda's return value is only a debugging tag for the future, and here
            // it is the callback object.
            httpCallback
        }


    }

}
