package com.app.conversation.viewmodel

import android.net.Uri
import androidx.lifecycle.ViewModel
import com.app.conversation.bean.ShareCode
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.HttpParams
import com.app.conversation.http.NetClient
import com.app.conversation.http.api.Config

class ScanViewModel: ViewModel() {

    suspend fun decodeShareCode(url: String): ShareCode? {
        val uri = Uri.parse(url)
        // A URL without a share parameter still makes the request, with an empty code.
        val share = uri.getQueryParameter("share") ?: ""
        val body = mutableMapOf(ParamsKey.code to share)
        val config = NetClient.getRetrofit().create(Config::class.java)
        val header = HttpParams.getHeader(body)
        val params = HttpParams.getParams(body, null)
        // A code the server does not know is an error reply, which the converter throws: callers
        // get null then, as they do for a non-2xx response (Retrofit's null body).
        val shareCode = runCatching { config.decodeShareCode(header, params) }.getOrNull()
        return shareCode?.body()
    }

}
