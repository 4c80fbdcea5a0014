package com.app.conversation.http.api

import com.app.conversation.bean.DiscoveryEntity
import com.app.conversation.bean.GroupBean
import com.app.conversation.bean.GroupDetails
import com.app.conversation.bean.GroupDetailsBean
import com.app.conversation.bean.GroupMemberBean
import com.app.conversation.bean.MessageListEntity
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * 会话（群组）相关接口
 */
@JvmSuppressWildcards
interface ImApi {

    /**
     * 获取群组聊天记录
     */
    @GET("/im/groups/msg")
    suspend fun getMsgList(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Response<MessageListEntity>

    /**
     * 简单的群详情（群信息与我的成员信息）
     */
    @GET("im/groups/simple")
    suspend fun getGroupDetails(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Response<List<GroupDetails>>

    /**
     * 获取群成员
     */
    @GET("/im/groups/members")
    suspend fun getGroupMember(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Response<List<GroupMemberBean>>

    /**
     * 获取群足迹
     */
    @GET("im/groups/pugs")
    suspend fun getGroupFootprints(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Response<List<GroupMemberBean>>

    /**
     * 获取热门群
     */
    @GET("im/groups/hot")
    suspend fun getOpenGroup(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Response<DiscoveryEntity>

    /**
     * 获取群列表
     */
    @GET("/im/groups/lists")
    suspend fun getOpenGroups(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Response<DiscoveryEntity>

    /**
     * 更新群信息
     */
    @POST("/im/groups/update")
    suspend fun updateGroup(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Response<Any>

    /**
     * 创建群聊
     */
    @POST("im/groups/create")
    suspend fun createGroup(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Response<GroupBean>

    /**
     * 获取群组信息（访问群，留下足迹）
     */
    @GET("im/groups/view")
    fun viewGroup(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<Any>

    /**
     * 获取群组详情
     */
    @GET("im/groups/detail")
    fun viewGroupDetail(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<GroupDetailsBean>

    /**
     * 申请加群
     */
    @POST("im/groups/join")
    fun joinGroup(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<Any>

    /**
     * 退出群聊
     */
    @POST("/im/groups/leave")
    fun leaveGroup(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<Any>

    /**
     * 修改群聊设置
     */
    @POST("/im/groups/top_mset")
    fun setGroup(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<Any>
}
