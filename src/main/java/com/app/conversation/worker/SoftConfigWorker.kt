/*
 * Fetches the backend configuration and caches it as JSON in preferences under
 * ParamsKey.soft_config. The request runs as a blocking execute() inside Dispatchers.IO. Any
 * exception makes WorkManager retry, while a null body still counts as success and leaves the
 * cache untouched.
 */
package com.app.conversation.worker

import android.content.Context
import android.text.TextUtils
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.app.conversation.base.BaseApplication
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.HttpParams
import com.app.conversation.http.NetClient
import com.app.conversation.http.api.Config
import com.app.conversation.utils.GsonUtils
import com.app.conversation.utils.PreferenceUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 获取后台配置
 */
class SoftConfigWorker(context: Context, workerParameters: WorkerParameters) : CoroutineWorker(context, workerParameters) {
    override suspend fun doWork(): Result {
        val urlParams = mutableMapOf<String, Any?>()
        val rawParams = mutableMapOf<String, Any?>()

        // The user code goes only into the body params, and only when it is non-empty; the header
        // is built from the empty urlParams map.
        if (!TextUtils.isEmpty(BaseApplication.userCode)) {
            rawParams[ParamsKey.ucode] = BaseApplication.userCode
        }
        try {
            val bean = withContext(Dispatchers.IO) {
                NetClient.getRetrofit().create(Config::class.java)
                        .getSoftConfig(HttpParams.getHeader(urlParams), HttpParams.getParams(urlParams, rawParams)).execute().body()
            }
            bean?.let {
                PreferenceUtils.put(BaseApplication.appContext, ParamsKey.soft_config, GsonUtils.toJson(it))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return Result.retry()
        }
        return Result.success()
    }

}
