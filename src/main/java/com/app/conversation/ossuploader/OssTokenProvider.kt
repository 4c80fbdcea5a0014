package com.app.conversation.ossuploader

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken

/**
 * OSS 临时凭证提供者：SDK 在凭证过期时调用 getFederationToken，凭证由 OssTokenCallback 给出。
 */
class OssTokenProvider(private var callback: OssUploader.OssTokenCallback?) : OSSFederationCredentialProvider() {

    fun getCallback(): OssUploader.OssTokenCallback? = callback

    fun setCallback(callback: OssUploader.OssTokenCallback) {
        this.callback = callback
    }

    @Throws(ClientException::class)
    override fun getFederationToken(): OSSFederationToken {
        val token = callback?.getToken() ?: throw ClientException("no OSS token callback")
        return OSSFederationToken(token.keyId, token.keySecret, token.securityToken, token.expirationInGMTFormat)
    }
}
