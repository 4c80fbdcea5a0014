/*
 * Pages the current user's footprints from the user API, one request per page. Each page's last
 * created_time is the cursor for the next request. Any exception goes through ExceptionHandler
 * before Paging receives it as an error.
 */
package com.app.conversation.datasource

import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult

import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.FootPrintBean
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.ExceptionHandler
import com.app.conversation.http.HttpParams
import com.app.conversation.http.NetClient
import com.app.conversation.http.api.UserApi

class MyFootPrintDataSource :
    PagingSource<Long, FootPrintBean>() {
    // A refresh starts again from the first page.
    override fun getRefreshKey(state: PagingState<Long, FootPrintBean>): Long? = null

    override suspend fun load(params: LoadParams<Long>): LoadResult<Long, FootPrintBean> {
        return try {

            // The first load sends 0 as the cursor.
            val loadKey = params.key ?: 0L
            val footPrints = getMyFootPrint(loadKey) ?: listOf()

            // Paging only moves forward. A last created_time of 1234 makes the next request send
            // next=1234, and an empty page ends the list.
            val nextPageKey = if (footPrints.isNotEmpty()) {
                footPrints.last().created_time
            } else null
            LoadResult.Page(footPrints, null, nextPageKey)
        } catch (e: Exception) {
            ExceptionHandler.dealException(e)
            LoadResult.Error(e)
        }
    }

    /**
     * A null body, which Retrofit gives for an unsuccessful response, becomes an empty page in
     * load.
     */
    private suspend fun getMyFootPrint(next: Long): List<FootPrintBean>? {
        val params = mapOf(ParamsKey.ucode to BaseApplication.userCode,
            ParamsKey.next to next
        )
        return NetClient.getRetrofit().create(UserApi::class.java).getMyFootPrint(
            HttpParams.getHeader(params),
            HttpParams.getParams(params, null)
        )
            .body()
    }


}
