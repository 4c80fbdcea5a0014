/*
 * Backs a screen that creates or edits a group conversation. It builds the selectable conversation
 * types from resource arrays and holds the chosen type and group in LiveData. It sends create or
 * update requests to the IM server on the IO dispatcher and reports each outcome through its own
 * RequestState LiveData. When a request succeeds, the group is also written through
 * GroupRepository so local storage matches the server. Any exception thrown inside a request is
 * routed to the exception handler, which posts an error state.
 */
package com.app.conversation.index

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.app.conversation.R
import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.OpenConversationTypeBean
import com.app.conversation.bean.SimpleGroupBean
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.ExceptionHandler
import com.app.conversation.http.HttpParams
import com.app.conversation.http.NetClient
import com.app.conversation.http.RequestState
import com.app.conversation.http.api.ImApi
import com.app.conversation.repo.GroupRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OpenConversationViewModel(private val groupRepository: GroupRepository) : ViewModel() {

     /**
      * On success this carries the new group's gid, or an empty string when the response body is
      * null.
      */
     val createConversationResult: MutableLiveData<RequestState<String>> by lazy { MutableLiveData() }

     val updateGroupResult = MutableLiveData<RequestState<Boolean>>()

     val chooseType: MutableLiveData<OpenConversationTypeBean> by lazy { MutableLiveData() }

     val groupBean: MutableLiveData<SimpleGroupBean> by lazy { MutableLiveData() }

     /**
      * The list is rebuilt from resources on every read. The title array decides the count, so the
      * description and icon arrays need at least as many entries. Type values are 1-based: title
      * index 0 gets value 1 and index 2 gets value 3. An icon slot that holds no resource gives id
      * 0.
      */
     val conversationTypeList: List<OpenConversationTypeBean> get() {
         val array = BaseApplication.appContext.resources.getStringArray(R.array.conversation_type_title)
         val desc = BaseApplication.appContext.resources.getStringArray(R.array.conversation_type_desc)
         val iconArray = BaseApplication.appContext.resources.obtainTypedArray(R.array.conversation_type_icon)
         val list = mutableListOf<OpenConversationTypeBean>()
         for (i in array.indices) {
             list.add(OpenConversationTypeBean(i+1, iconArray.getResourceId(i, 0), array[i], desc[i]))
         }
         // The TypedArray must not be read after recycling, so this call comes after the loop.
         iconArray.recycle()
         return list
    }

     /**
      * Since type values start at 1, a value of 0 or any unmatched value leaves chooseType
      * unchanged. Assigning through .value must happen on the main thread.
      */
     fun initDefaultConversationType(value: Int) {
         conversationTypeList.firstOrNull { value == it.value }?.let { type ->
             chooseType.value = type
         }
     }

     fun updateConversation(
         gid: String,
         gname: String,
         avatar: String,
         dtype: Int,
         alevel: Int,
         info: String
     ) {
         // postValue delivers this loading state asynchronously, so observers may see it after
         // work has already started.
         updateGroupResult.postValue(RequestState.loading())
         val params = mutableMapOf<String, Any?>()
         params[ParamsKey.gid] = gid
         params[ParamsKey.ucode] = BaseApplication.userCode
         // The etype and location-related keys are sent as empty strings.
         params[ParamsKey.etype] = ""
         params[ParamsKey.dtype] = dtype
         params[ParamsKey.gname] = gname
         params[ParamsKey.alevel] = alevel
         params[ParamsKey.avatar] = avatar
         params[ParamsKey.struct_addr] = ""
         params[ParamsKey.info] = info
         params[ParamsKey.amap_id] = ""
         params[ParamsKey.addr] = ""
         params[ParamsKey.lonlat] = ""
         // If the request or repository throws, the handler posts an error instead of success.
         viewModelScope.launch(Dispatchers.IO + ExceptionHandler.exceptionHandler {
             updateGroupResult.postValue(RequestState.error())
         }) {
             val api = NetClient.getRetrofit().create(ImApi::class.java)
             val headers = HttpParams.getHeader(params)
             val body = HttpParams.getParams(params, null)
             val response = api.updateGroup(headers, body)
             // An HTTP error status or an empty body is no update.
             if (response.body() == null) {
                 // This return skips both the local write and the success state.
                 updateGroupResult.postValue(RequestState.error())
                 return@launch
             }
             // The local group is changed only when the group is already stored locally, so an
             // unknown gid leaves the repository untouched.
             response.body()?.let { _ ->
                 val result = groupRepository.getGroup(gid)
                 result?.let { group ->
                     group.gname = gname
                     group.info = info
                     group.alevel = alevel
                     group.avatar = avatar
                     // The local group stores dtype as a string, so 2 becomes "2".
                     group.dtype = "$dtype"
                     groupRepository.insertGroup(group)
                 }
             }
             // Success is posted even when no local group exists for this gid.
             updateGroupResult.postValue(RequestState.success(true))
         }
     }

     fun createConversation(
         gtype: Int,
         gname: String,
         avatar: String,
         dtype: Int,
         join_uids: String,
         alevel: Int,
         info: String
     ) {
         createConversationResult.postValue(RequestState.loading())

         val params = mutableMapOf<String, Any?>()
         params[ParamsKey.ucode] = BaseApplication.userCode
         params[ParamsKey.join_uids] = join_uids
         params[ParamsKey.gtype] = gtype
         params[ParamsKey.etype] = ""
         params[ParamsKey.dtype] = dtype
         params[ParamsKey.gname] = gname
         // The gid key is sent empty when creating a group.
         params[ParamsKey.gid] = ""
         params[ParamsKey.alevel] = alevel
         params[ParamsKey.avatar] = avatar
         params[ParamsKey.struct_addr] = ""
         params[ParamsKey.info] = info
         params[ParamsKey.amap_id] = ""
         params[ParamsKey.addr] = ""
         params[ParamsKey.lonlat] = ""

         viewModelScope.launch(Dispatchers.IO + ExceptionHandler.exceptionHandler {
             createConversationResult.postValue(RequestState.error())
         }) {
             val api = NetClient.getRetrofit().create(ImApi::class.java)
             val headers = HttpParams.getHeader(params)
             val body = HttpParams.getParams(params, null)
             val response = api.createGroup(headers, body)
             // Only a non-2xx status is treated as an error here. A 2xx response with a null body
             // still posts success, with an empty gid.
             if (!response.isSuccessful) {
                 createConversationResult.postValue(RequestState.error())
                 return@launch
             } else {
                 val result = response.body()?.let {
                     // The group object returned by the server is stored unchanged before its gid
                     // is read.
                     groupRepository.insertGroup(it)
                     it
                 }
                 val gid = result?.gid.orEmpty()
                 createConversationResult.postValue(RequestState.success(gid))
             }
         }
     }
}
