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
        val shareCode = config.decodeShareCode(header, params)
        // Retrofit returns a null body for a non-2xx response, so callers get null.
        return shareCode.body()
    }

}
