/*
 * Holds the state for a group settings screen: loading group details, joining or following,
 * leaving or unfollowing, and a setting keyed by type. Each action posts a loading state, then
 * builds a parameter map on an IO coroutine, turns it into a header and body through HttpParams,
 * and enqueues an ImApi call whose HttpCallback posts success or error to that action's LiveData.
 * Join and leave also change the user status inside the bean already held by groupDetails, so that
 * change only takes effect after getGroupDetails has delivered data.
 */
package com.app.conversation.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.GroupDetailsBean
import com.app.conversation.constant.ConstantValue
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.HttpCallback
import com.app.conversation.http.HttpParams
import com.app.conversation.http.NetClient
import com.app.conversation.http.RequestState
import com.app.conversation.http.api.ImApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GroupSettingViewModel : ViewModel() {

    /**
     * On success the data may be null, because onSuccess receives a nullable bean and passes it on
     * unchanged.
     */
    val groupDetails = MutableLiveData<RequestState<GroupDetailsBean>>()

    /**
     * Each of these three results carries the request's jtype or type on both success and error,
     * so an observer can tell which variant finished.
     */
    val joinResult = MutableLiveData<RequestState<Int>>()
    val leaveResult = MutableLiveData<RequestState<Int>>()
    val pushOnOffResult = MutableLiveData<RequestState<Int>>()

    fun getGroupDetails(gid: String) {
        // postValue works from any thread, but several posts made before the main thread runs may
        // collapse into the last one.
        groupDetails.postValue(RequestState.loading())
        viewModelScope.launch(Dispatchers.IO) {
            // Only params is passed to getHeader; normalParam, holding ucode, goes to getParams
            // alone.
            val params = mutableMapOf<String, Any>(
                ParamsKey.gid to gid,
            )
            val normalParam = mutableMapOf<String, Any>(
                ParamsKey.ucode to BaseApplication.userCode
            )
            val api = NetClient.getRetrofit().create(ImApi::class.java)
            val head = HttpParams.getHeader(params)
            val body = HttpParams.getParams(params, normalParam)
            // enqueue returns at once, so the coroutine ends here; the callback, not the
            // coroutine, delivers the result.
            api.viewGroupDetail(head, body).enqueue(object : HttpCallback<GroupDetailsBean>() {
                override fun onSuccess(data: GroupDetailsBean?) {
                    groupDetails.postValue(RequestState.success(data))
                }

                override fun onError(t: Throwable) {
                    groupDetails.postValue(RequestState.error())
                }
            })
        }
    }

    /** @param jtype
     * 0 follow
     * 1 join
     */
    fun joinGroup(gid: String, jtype: Int, joinUids: String = "") {
        joinResult.postValue(RequestState.loading())
        viewModelScope.launch(Dispatchers.IO) {
            val params = mutableMapOf<String, Any>()
            params[ParamsKey.ucode] = BaseApplication.userCode
            params[ParamsKey.gid] = gid
            params[ParamsKey.jtype] = jtype
            params[ParamsKey.join_uids] = joinUids
            val api = NetClient.getRetrofit().create(ImApi::class.java)
            val head = HttpParams.getHeader(params)
            // Unlike getGroupDetails, ucode sits in params here, so it also reaches getHeader, and
            // no extra body map is given.
            val body = HttpParams.getParams(params, null)
            api.joinGroup(head, body).enqueue(object : HttpCallback<Any>() {
                override fun onSuccess(data: Any?) {
                    // The bean held by groupDetails is changed in place without a new post, so
                    // groupDetails observers are not notified. If no data is held yet, the
                    // null-checked chain stops and nothing changes.
                    if (jtype == 0) {
                        groupDetails.value?.data?.user?.status = ConstantValue.STATUS_FOLLOW
                    } else {
                        groupDetails.value?.data?.user?.status = ConstantValue.STATUS_JOIN
                    }
                    joinResult.postValue(RequestState.success(jtype))

                }

                override fun onError(t: Throwable) {
                    // jtype is echoed on error too, so the failing variant can be told apart.
                    joinResult.postValue(RequestState.error(jtype))
                }
            })
        }
    }
    /**
     * @param jtype
     * 0 cancel follow
     * 1 leave
     */
    fun leaveGroup(gid: String, jtype: Int) {
        leaveResult.postValue(RequestState.loading())
        viewModelScope.launch(Dispatchers.IO) {
            val params = mutableMapOf<String, Any>()
            params[ParamsKey.ucode] = BaseApplication.userCode
            params[ParamsKey.gid] = gid
            params[ParamsKey.jtype] = jtype
            // leave_uid is always sent as 0 by this method.
            params[ParamsKey.leave_uid] = 0
            val api = NetClient.getRetrofit().create(ImApi::class.java)
            val head = HttpParams.getHeader(params)
            val body = HttpParams.getParams(params, null)
            api.leaveGroup(head, body).enqueue(object : HttpCallback<Any>() {
                override fun onSuccess(data: Any?) {
                    // Only jtype 0 changes the stored status; for jtype 1 the held status is left
                    // as it was.
                    if (jtype == 0) {
                        groupDetails.value?.data?.user?.status = ConstantValue.STATUS_FOLLOW_CANCEL
                    }
                    leaveResult.postValue(RequestState.success(jtype))
                }

                override fun onError(t: Throwable) {
                    leaveResult.postValue(RequestState.error(jtype))
                }
            })
        }
    }

    /**
     * type is sent as given and echoed back through pushOnOffResult on both outcomes; groupDetails
     * is not touched.
     */
    fun setGroup(gid: String, type: Int) {
        pushOnOffResult.postValue(RequestState.loading())
        viewModelScope.launch(Dispatchers.IO) {
            val params = mutableMapOf<String, Any>()
            params[ParamsKey.ucode] = BaseApplication.userCode
            params[ParamsKey.gid] = gid
            params[ParamsKey.type] = type
            val api = NetClient.getRetrofit().create(ImApi::class.java)
            val head = HttpParams.getHeader(params)
            val body = HttpParams.getParams(params, null)
            api.setGroup(head, body).enqueue(object : HttpCallback<Any>() {
                override fun onSuccess(data: Any?) {
                    pushOnOffResult.postValue(RequestState.success(type))
                }

                override fun onError(t: Throwable) {
                    pushOnOffResult.postValue(RequestState.error(type))
                }
            })
        }
    }
}
