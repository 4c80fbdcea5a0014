/*
 * Holds the contacts screen's state and requests as LiveData fields the UI observes. Each request
 * method builds a parameter map with the current user code, starts a Retrofit call on an IO
 * coroutine and posts the callback's result into one LiveData field. hasContacts is recomputed
 * from the repository whenever regetHasContact fires its trigger. addFriend and verifyFriend post
 * a loading state first, then success or error; the other requests post only on success and leave
 * their field unchanged on failure.
 */
package com.app.conversation.index

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.ContactBean
import com.app.conversation.bean.NewContactsMessage
import com.app.conversation.bean.NewFriendInfo
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.HttpCallback
import com.app.conversation.http.HttpParams
import com.app.conversation.http.NetClient
import com.app.conversation.http.RequestState
import com.app.conversation.http.api.ContactsApi
import com.app.conversation.http.api.UserApi
import com.app.conversation.repo.ContactsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ContactsViewModel(private val repository: ContactsRepository) : ViewModel() {
    val updateList = MutableLiveData<List<ContactBean>>()
    val addFriendResult = MutableLiveData<RequestState<String>>()
    /**
     * Starts with Unit, so the switchMap below runs its check once as soon as hasContacts gets an
     * active observer.
     */
    private val hasContactsCheck = MutableLiveData(Unit)
    /**
     * Each new trigger value swaps in a fresh liveData block that runs repository.hasContacts() on
     * the IO dispatcher and emits its answer.
     */
    val hasContacts: LiveData<Boolean> = hasContactsCheck.switchMap {
        liveData(Dispatchers.IO) {
            emit(repository.hasContacts())
        }
    }
    val newFriendInfo: MutableLiveData<List<NewFriendInfo>> by lazy { MutableLiveData<List<NewFriendInfo>>() }
    val verifyResult: MutableLiveData<RequestState<Map<String, Any>>> by lazy { MutableLiveData<RequestState<Map<String, Any>>>() }
    val selectContacts: MutableLiveData<List<ContactBean>> by lazy { MutableLiveData() }
    val newContactsMessage = MutableLiveData<NewContactsMessage>()

    fun getContacts(type: Int) = repository.getContacts(type)

    fun regetHasContact() {
        // Runs the check again inside hasContacts, so its observers get the new value.
        hasContactsCheck.value = Unit
    }

    // Looks up the numbers in batches of 100, one request per batch.
    fun findContacts(nums: MutableList<String>) {
        // Drains the caller's list, which is empty afterwards. With 250 numbers this launches
        // three independent requests of 100, 100 and 50 numbers, so their results arrive in any
        // order.
        while (nums.isNotEmpty()) {
            val list = nums.take(100)
            // removeAll drops every entry equal to a taken number, so a number repeated later in
            // the list goes into one batch only.
            nums.removeAll(list)
            viewModelScope.launch(Dispatchers.IO) {
                // The batch always has at least one number, so the joined string always ends in a
                // comma that substring strips, turning ["a","b"] into "a,b".
                val sb = StringBuilder()
                list.forEach {
                    sb.append(it).append(",")
                }
                val map = mutableMapOf<String, Any>(
                    ParamsKey.ucode to BaseApplication.userCode,
                    ParamsKey.phone to sb.substring(0, sb.length - 1),
                )
                val api = NetClient.getRetrofit().create(ContactsApi::class.java)
                api.findContacts(HttpParams.getHeader(map), HttpParams.getParams(map, null)).enqueue(object : HttpCallback<List<ContactBean>>() {
                    override fun onSuccess(data: List<ContactBean>?) {
                        // Each batch replaces the previous value rather than adding to it, so
                        // observers get one post per batch and the field ends up holding whichever
                        // batch answered last.
                        updateList.postValue(data)
                    }

                    override fun onError(t: Throwable) {

                    }
                })
            }
        }
    }

    /**
     * The text is sent under the "cc" key, and an empty default sends an empty value.
     */
    fun addFriend(puid: String, mtype: Int, mfrom: String, text: String = "") {
        // Loading is posted before the request starts, so observers can show progress at once.
        addFriendResult.postValue(RequestState.loading())
        val map = mutableMapOf<String, Any>(
            ParamsKey.puid to puid,
            ParamsKey.mtype to mtype,
            ParamsKey.mfrom to mfrom,
            ParamsKey.ucode to BaseApplication.userCode,
            "cc" to text
        )
        viewModelScope.launch(Dispatchers.IO) {
            val api = NetClient.getRetrofit().create(ContactsApi::class.java)
            api.addFriend(HttpParams.getHeader(map), HttpParams.getParams(map, null))
                .enqueue(object : HttpCallback<Any>(false) {
                    override fun onSuccess(data: Any?) {
                        // Success carries the target puid so an observer can tell which person was
                        // added.
                        addFriendResult.postValue(RequestState.success(puid))
                    }

                    override fun onError(t: Throwable) {
                        addFriendResult.postValue(RequestState.error())
                    }
                })
        }
    }

    /**
     * The time is sent as created_time; a failed request leaves newFriendInfo unchanged.
     */
    fun newFriendList(time: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            val map = mutableMapOf<String, Any>(
                ParamsKey.ucode to BaseApplication.userCode, ParamsKey.created_time to time
            )
            val api = NetClient.getRetrofit().create(ContactsApi::class.java)
            api.getNewFriends(HttpParams.getHeader(map), HttpParams.getParams(map, null))
                .enqueue(object : HttpCallback<List<NewFriendInfo>>() {
                    override fun onSuccess(data: List<NewFriendInfo>?) {
                        newFriendInfo.postValue(data)
                    }

                    override fun onError(t: Throwable) {
                    }
                })
        }
    }

    fun verifyFriend(id: String, vtype: Int, mark: String = "") {
        verifyResult.postValue(RequestState.loading())
        viewModelScope.launch(Dispatchers.IO) {
            val map = mutableMapOf<String, Any>(
                ParamsKey.ucode to BaseApplication.userCode,
                ParamsKey.id to id,
                ParamsKey.vtype to vtype,
                "cc" to mark
            )
            val api = NetClient.getRetrofit().create(ContactsApi::class.java)
            api.friendVerify(HttpParams.getHeader(map), HttpParams.getParams(map, null))
                .enqueue(object : HttpCallback<Any>() {
                    override fun onSuccess(data: Any?) {
                        // Success posts the whole request map (ucode, id, vtype and cc), so
                        // observers can read which request and which vtype succeeded.
                        verifyResult.postValue(RequestState.success(map))
                    }

                    override fun onError(t: Throwable) {
                        verifyResult.postValue(RequestState.error())
                    }
                })
        }
    }

    /**
     * Fetches the current user's contact message summary through UserApi rather than ContactsApi.
     */
    fun getNewContactsMessages(){
        viewModelScope.launch(Dispatchers.IO) {
            val map = mutableMapOf<String, Any>(
                ParamsKey.ucode to BaseApplication.userCode,
            )
            val api = NetClient.getRetrofit().create(UserApi::class.java)
            api.getContactsMessages(HttpParams.getHeader(map), HttpParams.getParams(map, null))
                .enqueue(object : HttpCallback<NewContactsMessage>(true){
                    override fun onSuccess(data: NewContactsMessage?) {
                        // A null body is posted as is, so observers of newContactsMessage must
                        // handle null.
                        newContactsMessage.postValue(data)
                    }

                    override fun onError(t: Throwable) {

                    }

                })
        }
    }
}
