/*
 * Lists the user's footprint records page by page and deletes single records. footPrintFlow pages
 * through MyFootPrintDataSource ten items at a time. deleteFootPrint sends one request that marks
 * a record, found by its gid, as deleted, then posts true or false to deleteResult.
 */
package com.app.conversation.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn

import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.FootPrintBean
import com.app.conversation.constant.ParamsKey
import com.app.conversation.datasource.MyFootPrintDataSource
import com.app.conversation.http.HttpCallback
import com.app.conversation.http.HttpParams
import com.app.conversation.http.NetClient
import com.app.conversation.http.api.UserApi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class MyFootPrintViewModel : ViewModel(){

    /**
     * The factory builds a fresh data source on each invalidation, since Paging cannot reuse an
     * invalidated source. cachedIn keeps the loaded pages in viewModelScope, so collecting again
     * after a configuration change does not reload from the start.
     */
    val footPrintFlow: Flow<PagingData<FootPrintBean>> = Pager(PagingConfig(pageSize = 10), pagingSourceFactory = {MyFootPrintDataSource()}).flow.cachedIn(viewModelScope)

    val deleteResult = MutableLiveData<Boolean>()

    fun deleteFootPrint(data : FootPrintBean){
        viewModelScope.launch(Dispatchers.IO){
            val map = mapOf<String, Any>(
                ParamsKey.ucode to BaseApplication.userCode,
                ParamsKey.gid to data.gid,
                ParamsKey.is_delete to 1
            )
            val api = NetClient.getRetrofit().create(UserApi::class.java)
            val header: Map<String, Any> = HttpParams.getHeader(map)
            val params: Map<String, Any>? = HttpParams.getParams(map, null)
            api.deleteFootPrint(header, params!!)
                .enqueue(object : HttpCallback<Any?>() {
                    override fun onSuccess(data: Any?) {
                        // Posting to deleteResult does not itself change footPrintFlow, so the
                        // shown list stays as loaded until a reload.
                        deleteResult.postValue(true)
                    }

                    override fun onError(t: Throwable) {
                        deleteResult.postValue(false)
                    }

                })
        }
    }

}
