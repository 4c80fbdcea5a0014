/*
 * Pages the current user's cash records from PayApi, using a record id as the key. Each load sends
 * the last id it has seen. The next key is the id of the last record on the returned page, until
 * an empty page ends paging. Failures go to ExceptionHandler before reaching Paging as an error
 * result.
 */
package com.app.conversation.datasource

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.CashRecord
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.ExceptionHandler
import com.app.conversation.http.HttpParams
import com.app.conversation.http.NetClient
import com.app.conversation.http.api.PayApi

class CashRecordDataSource : PagingSource<String, CashRecord>() {
    // A refresh starts again from the first page.
    override fun getRefreshKey(state: PagingState<String, CashRecord>): String? = null

    override suspend fun load(params: LoadParams<String>): LoadResult<String, CashRecord> {
        // The first load has no key and sends an empty id.
        val page = params.key ?: ""
        //网络加载数据
        val record = try {
            // A missing body becomes an empty list, which ends paging.
            getCashRecord(page) ?: listOf()
        } catch (e: Exception) {
            // Token codes are handled before Paging receives the error; thrown, it would end the app.
            ExceptionHandler.dealException(e)
            return LoadResult.Error(e)
        }
        val nextPage = if (record.isNotEmpty()) {
            // 最后一个item id，作为下个加载key
            record.last().id
        } else {
            null
        }
        // Paging runs forward only, so prevKey is always null.
        return LoadResult.Page(record, null, nextPage)
    }

    /**
     * Retrofit's body() is null for an unsuccessful response, so that case yields null here rather
     * than throwing.
     */
    private suspend fun getCashRecord(id: String): List<CashRecord>? {
        val params = HashMap<String, Any?>()
        params[ParamsKey.ucode] = BaseApplication.userCode
        params[ParamsKey.id] = id
        val api = NetClient.getRetrofit().create(PayApi::class.java)
        return api.getCashRecord(HttpParams.getHeader(params), HttpParams.getParams(params, null)).body()?.record
    }

    data class RecordEntity(val record: List<CashRecord>)

    /**
     * Builds eleven records (index 0 through 10) whose ids count up from the numeric page; for
     * example, page "5" gives ids 5 to 15.
     */
    private fun getData(page: String): List<CashRecord> {
        val datas = mutableListOf<CashRecord>()
        for (index in 0..10) {
            val item = CashRecord((page.toInt() + index).toString(), "", "14", "夜未央${(page.toInt() + index)}", "你好添加了", System.currentTimeMillis(),  1, 1, 100)
            datas.add(item)
        }
        return datas
    }
}
