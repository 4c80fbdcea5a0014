/*
 * Declares the Retrofit endpoints for the app's base configuration, user token refresh, OSS upload
 * authorization, location upload and Alipay account calls, plus phone-number and share-code
 * lookups. Every method takes a header map and a query map, so all arguments travel in the URL
 * query string. Six methods return a Call that the caller must execute or enqueue. checkPhone and
 * decodeShareCode are suspend functions that return the Response directly. Paths that begin with
 * "/" resolve from the host root instead of from any path in the base URL.
 */
package com.app.conversation.http.api

import com.app.conversation.bean.AliAuthInfo
import com.app.conversation.bean.OSSTokenBean
import com.app.conversation.bean.PhoneStatus
import com.app.conversation.bean.ShareCode
import com.app.conversation.bean.SoftConfigBean
import com.app.conversation.bean.UserTokenBean
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.QueryMap

/**
 * Keeps the generated Java parameter types as Map<String, Object>, without the wildcard Kotlin
 * would otherwise emit for the Any value type.
 */
@JvmSuppressWildcards
interface Config {
    /**
     * 获取软件配置
     */
    @GET("/base/soft/config")
    fun getSoftConfig  (
       @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<SoftConfigBean>

    /**
     * 刷新用户token
     */
    @GET("user/login/auto")
    fun refreshUserToken(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<UserTokenBean>

    /**
     * OSS下载上传授权
     */
    @GET("base/upload/oss_token")
    fun getOssToken(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<OSSTokenBean>

    /**
     * 上传位置信息
     */
    @GET("user/profile/latlon")
    fun uploadLocation(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<Any>

    /**
     * 查询阿里云授权信息
     */
    @GET("user/profile/ali_auth")
    fun aliAuth(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<AliAuthInfo>

    /**
     * 绑定阿里云支付宝
     */
    @GET("user/profile/ali")
    fun bindAlipay(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<Any>

    /**
     * 手机号查询
     */
    @GET("user/register/check")
    suspend fun checkPhone(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Response<PhoneStatus>


    /**
     * 分享码解码
     */
    @GET("/base/code/decode")
    suspend fun decodeShareCode(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Response<ShareCode>

}
