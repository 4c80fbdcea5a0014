/*
 * Pages open groups of one fixed type and mixid from the IM API. The last group's createTime, as
 * text, is the last_time cursor for the next request. Failures go back to Paging as errors without
 * passing through ExceptionHandler.
 */
package com.app.conversation.datasource

import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult

import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.DiscoveryEntity
import com.app.conversation.bean.GroupBean
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.HttpParams
import com.app.conversation.http.NetClient
import com.app.conversation.http.api.ImApi

import retrofit2.Response

class OpenGroupItemKeyDataSource(val type: String, val mixid: String) :
    PagingSource<String, GroupBean>() {
    // A refresh starts again from the first page.
    override fun getRefreshKey(state: PagingState<String, GroupBean>): String? = null


    private suspend fun getOpenGroups(last_time: String): Response<DiscoveryEntity> {
        val params = mutableMapOf(
            ParamsKey.ltype to type,
            ParamsKey.last_time to last_time,
            ParamsKey.mixid to mixid

        )
        // The user code goes only into the extra parameters, not into the map used to build the
        // header.
        val extParams =
            mutableMapOf(ParamsKey.ucode to BaseApplication.userCode)

        return NetClient.getRetrofit().create(ImApi::class.java).getOpenGroups(
            HttpParams.getHeader(params),
            HttpParams.getParams(params, extParams)
        )
    }

    override suspend fun load(params: LoadParams<String>): LoadResult<String, GroupBean> {
        return try {
            // The first page sends an empty string as last_time.
            val groupResponse = getOpenGroups(params.key ?: "")
            // A null body, including one from an unsuccessful response, yields an empty page and
            // so ends the list. A createTime of 1234 becomes the key "1234".
            val itemList = groupResponse.body()?.list ?: listOf()
            val nextPageKey = if (itemList.isNotEmpty()) "${itemList.last().createTime}" else null
            LoadResult.Page(itemList, null, nextPageKey)
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }
}
