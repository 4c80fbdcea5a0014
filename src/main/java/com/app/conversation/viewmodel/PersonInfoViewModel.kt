/*
 * Sends an edited user profile to the server and reports progress through result, first as loading
 * and then as success or error. updateUserInfo posts loading, builds the request map inside
 * viewModelScope on the IO dispatcher, and enqueues the call. The callback posts the outcome.
 */
package com.app.conversation.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.UserInfoBean
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.HttpCallback
import com.app.conversation.http.HttpParams
import com.app.conversation.http.NetClient
import com.app.conversation.http.RequestState
import com.app.conversation.http.api.UserApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PersonInfoViewModel : ViewModel() {

    val userInfo = MutableLiveData<UserInfoBean>()
    /**
     * A success always carries 0, so observers should act on the state rather than the number.
     */
    val result = MutableLiveData<RequestState<Int>>()

    fun updateUserInfo(user: UserInfoBean) {
        // Loading is posted before the coroutine starts, so it is queued ahead of any outcome from
        // the callback.
        result.postValue(RequestState.loading())
        viewModelScope.launch(Dispatchers.IO) {
            // LinkedHashMap keeps keys in insertion order when the map is handed to HttpParams.
            val map = LinkedHashMap<String, Any>()
            map[ParamsKey.ucode] = BaseApplication.userCode
            // Null fields are sent with defaults rather than dropped: a null msex becomes 0 and a
            // null text field becomes "", so every key is always present.
            map[ParamsKey.msex] = user.msex ?: 0
            map[ParamsKey.nickname] = user.nickname ?: ""
            map[ParamsKey.job] = user.job ?: ""
            map[ParamsKey.about] = user.about ?: ""
            map[ParamsKey.avatar] = user.avatar ?: ""
            map[ParamsKey.birthday] = user.birthday ?: ""
            val userApi = NetClient.getRetrofit().create(UserApi::class.java)
            val header = HttpParams.getHeader(map)
            val body = HttpParams.getParams(map, null)
            val call = userApi.updateUserProfile(header, body)
            // postValue is used here because these callbacks, like the launch block, may run off
            // the main thread.
            call.enqueue(object : HttpCallback<Any>() {
                override fun onSuccess(data: Any?) {
                    result.postValue(RequestState.success(0))
                }

                override fun onError(t: Throwable) {
                    result.postValue(RequestState.error())
                }

            })
        }
    }
}
