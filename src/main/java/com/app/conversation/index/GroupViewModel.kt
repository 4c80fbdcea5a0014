package com.app.conversation.index

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.app.conversation.bean.GroupBean
import com.app.conversation.bean.GroupDetails
import com.app.conversation.bean.GroupWithLastMsg
import com.app.conversation.repo.GroupRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * The conversation list from the local database, and one conversation's details from the server.
 */
class GroupViewModel(private val repository: GroupRepository) : ViewModel() {
    val groupDetails = MutableLiveData<GroupDetails>()

    val groupList: Flow<PagingData<GroupWithLastMsg>> =
        Pager(PagingConfig(pageSize = 20), pagingSourceFactory = repository.groups.asPagingSourceFactory(Dispatchers.IO))
            .flow.cachedIn(viewModelScope)

    /**
     * Removes the conversation from the list by hiding it; a new message shows it again.
     */
    fun deleteItem(group: GroupBean) {
        viewModelScope.launch(Dispatchers.IO) { repository.hideGroup(group) }
    }

    fun getGroupDetails(gid: String) {
        viewModelScope.launch(Dispatchers.IO) {
            runCatching { repository.getGroupDetails(gid) }
                .onSuccess { details -> details?.let { groupDetails.postValue(it) } }
                .onFailure { it.printStackTrace() }
        }
    }

    suspend fun isLocalGroup(gid: String): Boolean = repository.isLocalGroup(gid)

    fun insertGroup(group: GroupBean) {
        viewModelScope.launch(Dispatchers.IO) { repository.insertGroup(group) }
    }

    fun updateGroup(group: GroupBean) {
        viewModelScope.launch(Dispatchers.IO) { repository.update(group) }
    }
}
