package com.app.conversation.http.api

import com.app.conversation.bean.UserTokenBean
import retrofit2.Call
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * 登录相关接口
 */
@JvmSuppressWildcards
interface LoginApi {

    /**
     * 注册完成
     */
    @POST("user/register/done")
    fun register(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<UserTokenBean>

    /**
     * 短信登录
     */
    @POST("user/login/sms")
    fun loginBySms
                (
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<UserTokenBean>

    /**
     * 密码登录
     */
    @POST("user/login/pwd")
    fun loginByPassWord(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<UserTokenBean>

    /**
     * 设置密码
     */
    @POST("user/profile/pwd")
    fun setPassword  (
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<Any>

    /**
     * 验证码校验
     */
    @POST("base/verify/check")
    fun checkVerifyCode  (
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<Any>


    /**
     * 获取短信验证码
     */
    @POST("base/verify/code")
    fun getVerifyCode  (
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<Any>



}
