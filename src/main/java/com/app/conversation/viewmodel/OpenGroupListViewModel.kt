/*
 * Exposes a paged list of open groups, ten per page, chosen by type and mixid.
 */
package com.app.conversation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData

import com.app.conversation.bean.GroupBean
import com.app.conversation.datasource.OpenGroupItemKeyDataSource

class OpenGroupListViewModel : ViewModel(){

    val listCount = MutableLiveData<Int>()

    fun getOpenGroupList(type: String, mixid: String): LiveData<PagingData<GroupBean>>{
        // Each call builds a new Pager that is not cached, so calling again starts from the first
        // page and a new LiveData must be observed.
        return   Pager(PagingConfig(pageSize = 10), pagingSourceFactory = {OpenGroupItemKeyDataSource(type, mixid)}).flow.asLiveData()
    }

}
