/*
 * Drives the phone-number change and the phone-status lookup for the current user. modifyPhone
 * reports through phoneResult, which goes from loading to success or error when the queued
 * callback returns. checkPhone is a suspend call that hands its result straight to the caller.
 * Both methods build a parameter map and pass it through HttpParams for the headers and the body.
 */
package com.app.conversation.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.PhoneStatus
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.HttpCallback
import com.app.conversation.http.HttpParams
import com.app.conversation.http.NetClient
import com.app.conversation.http.RequestState
import com.app.conversation.http.api.Config
import com.app.conversation.http.api.UserApi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ModifyInfoViewModel : ViewModel() {

    val phoneResult = MutableLiveData<RequestState<Boolean>>()

    /**
     *   修改电话
     */
    fun modifyPhone(tel: String, password: String, code: String, areaCode: Int = 86) {
        // Loading is posted before the coroutine starts, so observers see it before any network
        // work. postValue is used because the later updates come from background threads.
        phoneResult.postValue(RequestState.loading())
        viewModelScope.launch(Dispatchers.IO){
            val map = HashMap<String, Any>()
            map[ParamsKey.ucode] = BaseApplication.userCode
            map[ParamsKey.tel] = tel
            map[ParamsKey.area_code] = areaCode
            map[ParamsKey.code] = code
            map[ParamsKey.pwd] = password
            val api = NetClient.getRetrofit().create(UserApi::class.java)
            val header: Map<String, Any> = HttpParams.getHeader(map)
            val params: Map<String, Any>? = HttpParams.getParams(map, null)
            // enqueue returns at once and the coroutine ends while the call runs. phoneResult is
            // set only from this callback, and success always carries true.
            api.modifyPhone(header, params!!)
                .enqueue(object :HttpCallback<Any?>(){
                    override fun onSuccess(data: Any?) {
                        phoneResult.postValue(RequestState.success(true))
                    }

                    override fun onError(t: Throwable) {
                        phoneResult.postValue(RequestState.error())
                    }

                })
        }
    }

    /**
     * This runs on the caller's dispatcher with no withContext around it. body() gives null for a
     * non-successful HTTP response, which is why the result is nullable.
     */
    suspend fun checkPhone(tel: String, areaCode: Int = 86): PhoneStatus? {
        val map = mutableMapOf<String, Any>()
        map[ParamsKey.tel] = tel
        map[ParamsKey.area_code] = areaCode
        val config = NetClient.getRetrofit().create(Config::class.java)
        return config.checkPhone(HttpParams.getHeader(map), HttpParams.getParams(map, null)!!).body()
    }

}
