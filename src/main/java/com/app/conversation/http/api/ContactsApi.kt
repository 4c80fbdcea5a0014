package com.app.conversation.http.api

import com.app.conversation.bean.ApplyFriendBean
import com.app.conversation.bean.ContactBean
import com.app.conversation.bean.NewFriendInfo
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * 联系人（好友）相关接口
 */
@JvmSuppressWildcards
interface ContactsApi {

    /**
     * 获取联系人列表
     */
    @GET("user/contact/friend")
    suspend fun getFriends(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Response<List<ContactBean>>

    /**
     * 搜索联系人
     */
    @GET("user/contact/find")
    fun findContacts(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<List<ContactBean>>

    /**
     * 申请添加好友
     */
    @POST("user/friend/apply")
    fun addFriend(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<Any>

    /**
     * 获取新的朋友列表
     */
    @GET("user/contact/new")
    fun getNewFriends(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<List<NewFriendInfo>>

    /**
     * 好友验证
     */
    @POST("user/friend/verify")
    fun friendVerify(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<Any>

    /**
     * 好友距离：距离和加好友是否需要付费
     */
    @GET("user/friend/distance")
    fun addFriendDistance(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<ApplyFriendBean>
}
