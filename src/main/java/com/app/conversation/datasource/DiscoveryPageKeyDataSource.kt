/*
 * Pages open groups from ImApi by page number. It starts at 1 and moves forward one page after
 * each non-empty result. An empty or missing list ends paging, and any exception becomes an error
 * result.
 */
package com.app.conversation.datasource

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.DiscoveryEntity
import com.app.conversation.bean.GroupBean
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.HttpParams
import com.app.conversation.http.NetClient
import com.app.conversation.http.api.ImApi
import retrofit2.Response

class DiscoveryPageKeyDataSource : PagingSource<Int, GroupBean>() {
    // A refresh starts again from the first page.
    override fun getRefreshKey(state: PagingState<Int, GroupBean>): Int? = null

    /**
     * The user code goes in a separate header map passed to getParams, while getHeader receives
     * only the query values.
     */
    private suspend fun getDiscoveryList(page: Int) : Response<DiscoveryEntity>{
        val params = LinkedHashMap<String, Any?>()
        params[ParamsKey.kname] = ""
        params[ParamsKey.page] = page
        val header = LinkedHashMap<String, Any?>()
        header[ParamsKey.ucode] = BaseApplication.userCode
        val api = NetClient.getRetrofit().create(ImApi::class.java)
        return api.getOpenGroup(HttpParams.getHeader(params), HttpParams.getParams(params, header))
    }
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, GroupBean> {
        val currentKey = params.key ?: 1
        return try {
            val response = getDiscoveryList(currentKey)
            val entity = response.body()
            val data = entity?.list ?: emptyList()
            //生成下一页key
            val nextKey = if (data.isNotEmpty()) {
                // For example, page 3 with results gives nextKey 4.
                currentKey + 1
            } else {
                null
            }
            LoadResult.Page(
                data = data,
                prevKey = null,
                nextKey = nextKey
            )
        } catch (e: Exception) {
            // 返回错误状态
            LoadResult.Error(e)
        }
    }
}
