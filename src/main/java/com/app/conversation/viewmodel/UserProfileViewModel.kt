/*
 * Backs a user profile screen by loading a profile, deleting a friend and fetching contact details
 * through UserApi, exposing each result as LiveData holding a RequestState. Each request posts
 * loading first. It then builds its parameters with the signed-in user's code on an IO coroutine,
 * and its callback posts success or error. A successful friend deletion on the server also
 * triggers delFriendLocal, which clears the contact, the private group and that group's messages
 * from the local repositories.
 */
package com.app.conversation.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.ContactBean
import com.app.conversation.bean.NewFriendInfo
import com.app.conversation.bean.UserProfile
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.HttpCallback
import com.app.conversation.http.HttpParams
import com.app.conversation.http.NetClient
import com.app.conversation.http.RequestState
import com.app.conversation.http.api.UserApi
import com.app.conversation.repo.ChatRepository
import com.app.conversation.repo.ContactsRepository
import com.app.conversation.repo.GroupRepository
import com.app.conversation.utils.UserUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject

/**
 * The contacts repository comes through the constructor, while GroupRepository and ChatRepository
 * are resolved from Koin inside delFriendLocal.
 */
class UserProfileViewModel(private val repository: ContactsRepository) : ViewModel() {
    /**
     * Observers see loading, then either success (whose data may be null) or error.
     */
    val userProfile = MutableLiveData<RequestState<UserProfile>>()
    val delFriendResult = MutableLiveData<RequestState<Boolean>>()
    /**
     * A success with a null payload posts nothing here, so the value stays at loading.
     */
    val friendInfo = MutableLiveData<RequestState<NewFriendInfo>>()
    /**
     * showloading is only forwarded, inverted, to HttpCallback; the loading state below is posted
     * whatever its value.
     */
    fun getUserProfile(uid: String, showloading: Boolean = true) {
        userProfile.postValue(RequestState.loading())
        viewModelScope.launch(Dispatchers.IO) {
            val params = mutableMapOf(ParamsKey.scan_uid to uid)
            val extParams = mutableMapOf(ParamsKey.ucode to BaseApplication.userCode)
            // A new UserApi proxy is created on every call rather than kept in a field.
            val api = NetClient.getRetrofit().create(UserApi::class.java)
            // The header is built only from scan_uid, while the body also includes ucode from
            // extParams.
            api.getUserProfile(header = HttpParams.getHeader(params), map = HttpParams.getParams(params, extParams))
                .enqueue(object : HttpCallback<UserProfile>(!showloading) {
                    override fun onSuccess(data: UserProfile?) {
                        data?.apply {
                            member?.apply {
                                // Copies the top-level qr onto member before it may be saved, so
                                // the cached user info carries the qr as well.
                                qr = data.qr
                                // Only the signed-in user's own profile is cached locally
                                if (BaseApplication.userId == uid) {
                                    UserUtil.saveUserInfo(this)
                                }
                            }
                        }
                        // Success is posted even when data is null.
                        userProfile.postValue(RequestState.success(data))
                    }

                    override fun onError(t: Throwable) {
                        userProfile.postValue(RequestState.error())
                    }

                })
        }
    }

    /**
     * The request carries puid together with the signed-in user's code.
     */
    fun delFriend(puid: String) {
        delFriendResult.postValue(RequestState.loading())
        viewModelScope.launch(Dispatchers.IO) {
            val params = mutableMapOf(
                ParamsKey.ucode to BaseApplication.userCode,
                ParamsKey.puid to puid
            )
            val api = NetClient.getRetrofit().create(UserApi::class.java)
            api.deleteFriend(header = HttpParams.getHeader(params), map = HttpParams.getParams(params, null))
                .enqueue(object : HttpCallback<Any>() {
                    override fun onSuccess(data: Any?) {
                        // delFriendLocal launches its own coroutine, so success is posted without
                        // waiting for the local deletion to finish.
                        delFriendLocal(puid)
                        delFriendResult.postValue(RequestState.success(true))
                    }

                    override fun onError(t: Throwable) {
                        delFriendResult.postValue(RequestState.error())
                    }
                })
        }
    }

    // Removes the contact and, if present, the private chat group and its messages
    fun delFriendLocal(uid: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Only uid is set, so delContact receives a bean whose other fields keep their
            // defaults.
            var contactBean = ContactBean()
            contactBean.uid = uid
            repository.delContact(contactBean)
            val groupRepository: GroupRepository by inject(GroupRepository::class.java)
            // When no private group exists between the signed-in user and uid, the coroutine ends
            // here with the contact already removed.
            var groupBean = groupRepository.getPrivateGroup(BaseApplication.userId, uid) ?: return@launch
            val chatRepo: ChatRepository by inject(ChatRepository::class.java)
            // Messages are deleted by the group's gid before the group itself is deleted.
            chatRepo.deleteMessages(groupBean.gid)
            groupRepository.deleteGroup(groupBean)
        }
    }

    /**
     * Sends cuid and puid with the signed-in user's code and posts the returned NewFriendInfo.
     */
    fun getContactDetail(cuid: String, puid: String) {
        friendInfo.postValue(RequestState.loading())
        viewModelScope.launch(Dispatchers.IO) {
            val param = mutableMapOf(
                ParamsKey.ucode to BaseApplication.userCode,
                ParamsKey.cuid to cuid,
                ParamsKey.puid to puid
            )
            val api = NetClient.getRetrofit().create(UserApi::class.java)

            api.contactDetail(header = HttpParams.getHeader(param), map = HttpParams.getParams(param, null)).enqueue(object : HttpCallback<NewFriendInfo>() {
                override fun onSuccess(data: NewFriendInfo?) {
                    // A null payload posts nothing, leaving friendInfo at loading.
                    data?.let {
                        friendInfo.postValue(RequestState.success(it))
                    }
                }

                override fun onError(t: Throwable) {
                    friendInfo.postValue(RequestState.error())
                }

            })

        }
    }
}
