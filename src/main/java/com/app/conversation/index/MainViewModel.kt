package com.app.conversation.index

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.app.conversation.repo.GroupRepository
import org.koin.java.KoinJavaComponent

/**
 * The main screen's unread badge: the sum of the conversations' unread counts.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val groupRepository: GroupRepository by KoinJavaComponent.inject(GroupRepository::class.java)

    val unreadCount: LiveData<Int> by lazy { groupRepository.getUnReadCount() }
}
