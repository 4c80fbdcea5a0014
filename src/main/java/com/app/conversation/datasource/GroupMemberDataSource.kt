/*
 * Pages either the members or the footprints of one group, chosen by type. The created_time of the
 * last entry serves as the cursor for the next request. The first load sends 0, each later load
 * sends the cursor from the previous page, and a null or empty list ends paging. Failures go to
 * ExceptionHandler and are then reported to Paging as errors.
 */
package com.app.conversation.datasource

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.GroupMemberBean
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.ExceptionHandler
import com.app.conversation.http.HttpParams
import com.app.conversation.http.NetClient
import com.app.conversation.http.api.ImApi
import com.app.conversation.index.GroupMemberActivity

/**
 * gid and type are fixed for each instance, so a different group or list needs a new source.
 */
class GroupMemberDataSource(val gid: String, val type: Int) :
    PagingSource<Long, GroupMemberBean>() {
    // A refresh starts again from the first page.
    override fun getRefreshKey(state: PagingState<Long, GroupMemberBean>): Long? = null

    override suspend fun load(params: LoadParams<Long>): LoadResult<Long, GroupMemberBean> {
        //当前加载key，首次为0
        val currentPage = params.key ?: 0L
        try {
            //通过网络请求数据
            val members = if (type == GroupMemberActivity.TYPE_FOOTPRINT) {
                getFootprints(currentPage)
            } else {
                getGroupMember(currentPage)
            }
            // A page whose last entry has created_time 1700 makes the next request send next=1700.
            val nextPage = if (members?.isNotEmpty() == true) {
                members.last().created_time
            } else {
                null
            }
            return LoadResult.Page(
                data = members ?: emptyList(),
                //向前翻页key（这里我们只需要单向请求，所以置null）
                prevKey = null,
                //向后翻页key，取最后一条的创建时间
                nextKey = nextPage
            )
        } catch (e: Exception) {
            //异常处理
            ExceptionHandler.dealException(e)
            // An error, not an empty last page, so paging does not end as if complete.
            return LoadResult.Error(e)
        }
    }

    private suspend fun getGroupMember(next: Long): List<GroupMemberBean>? {
        val params: MutableMap<String, Any?> = mutableMapOf(
            ParamsKey.gid to gid,
            ParamsKey.next to next,
            ParamsKey.type to type
        )
        val header: MutableMap<String, Any?> = mutableMapOf(
            ParamsKey.ucode to BaseApplication.userCode
        )
        val api = NetClient.getRetrofit().create(ImApi::class.java)
        return api.getGroupMember(HttpParams.getHeader(params), HttpParams.getParams(params, header)).body()
    }

    /**
     * Same request shape as getGroupMember, but without the type parameter.
     */
    private suspend fun getFootprints(next: Long): List<GroupMemberBean>? {
        val params: MutableMap<String, Any?> = mutableMapOf(
            ParamsKey.gid to gid,
            ParamsKey.next to next
        )
        val header: MutableMap<String, Any?> = mutableMapOf(
            ParamsKey.ucode to BaseApplication.userCode
        )
        val api = NetClient.getRetrofit().create(ImApi::class.java)
        return api.getGroupFootprints(HttpParams.getHeader(params), HttpParams.getParams(params, header)).body()
    }
}
