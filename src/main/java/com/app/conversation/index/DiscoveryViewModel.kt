/*
 * Builds a GroupBean list in pages of 20 and exposes it as LiveData, creating a fresh
 * DiscoveryPageKeyDataSource for each new paging generation.
 */
package com.app.conversation.index

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.app.conversation.bean.GroupBean
import com.app.conversation.datasource.DiscoveryPageKeyDataSource

class DiscoveryViewModel : ViewModel() {

    val discoveryList: LiveData<PagingData<GroupBean>> = Pager(PagingConfig(pageSize = 20), pagingSourceFactory = { DiscoveryPageKeyDataSource() }).flow.asLiveData()
}
