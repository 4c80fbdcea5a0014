/*
 * Declares the Retrofit endpoints for the signed-in user's details, profile, social info, reports,
 * contacts, friends, wallet, visitors, phone change, logout and account removal. Every method
 * except contactDetail is a POST. Each one still carries its arguments only in the URL query
 * through @QueryMap, with headers supplied by the caller as a map. Methods typed Call<Any> leave
 * the response body unmapped to any bean. getMyFootPrint is the only suspend method and returns a
 * Response holding a list. deleteFootPrint and getMyFootPrint use paths that begin with "/", so
 * they resolve from the host root and not relative to the base URL.
 */
package com.app.conversation.http.api

import com.app.conversation.bean.FootPrintBean
import com.app.conversation.bean.NewContactsMessage
import com.app.conversation.bean.NewFriendInfo
import com.app.conversation.bean.UserDetail
import com.app.conversation.bean.UserProfile
import com.app.conversation.bean.WalletBean
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Stops Kotlin from emitting wildcard types for the Map<String, Any> parameters, so the Java
 * signatures Retrofit reflects on are plain Map<String, Object>.
 */
@JvmSuppressWildcards
interface UserApi {

    /**
     * 获取用户信息
     */
    @POST("user/profile/detail")
    fun getUserDetail(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<UserDetail>


    /**
     * 获取用户资料信息
     */
    @POST("user/profile/home")
    fun getUserProfile(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<UserProfile>

    /**
     * 更新用户资料信息
     */
    @POST("user/profile/update")
    fun updateUserProfile(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<Any>

    /**
     * 资料空间-社交信息
     */
    @POST("user/profile/social")
    fun updateSocial(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<Any>

    /**
     * 注销
     */
    @POST("user/profile/logout")
    fun logout(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<Any>

    /**
     * 举报
     */
    @POST("user/profile/report")
    fun report(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<Any>

    /**
     * 资料-兑换微信
     */
    @POST("user/profile/friend_me")
    fun setUserProfilePay(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<Any>

    /**
     * 联系人验证数量
     */
    @POST("user/contact/count")
    fun getContactsMessages(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<NewContactsMessage>

    /**
     * 修改手机号
     */
    @POST("user/profile/tel")
    fun modifyPhone(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<Any>


    /**
     * 获取我的钱包信息
     */
    @POST("user/profile/capital")
    fun getMyWallet(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<WalletBean>

    /**
     * 主动删除来访足迹
     */
    @POST("/im/groups/footprint")
    fun deleteFootPrint(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<Any>


    /**
     * 联系人详情
     */
    @GET("user/contact/detail")
    fun contactDetail(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<NewFriendInfo>


    /**
     * 注销账号
     */
    @POST("user/profile/remove")
    fun remove(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<Any>

    /**
     * 删除好友
     */
    @POST("user/friend/del")
    fun deleteFriend(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<Any>


    /**
     * 我的访客
     */
    @POST("/user/profile/pugs")
    suspend fun getMyFootPrint(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Response<List<FootPrintBean>>






}
