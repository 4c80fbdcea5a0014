/*
 * Requests a verification code for a phone number, checks a code the user enters, and runs a
 * per-second countdown, exposing each result as LiveData. Both requests build a parameter map of
 * type, phone and area code, set a loading state synchronously, then enqueue a Retrofit call from
 * an IO coroutine whose callback posts success or error. Because loading is set with value,
 * getVerifyCode and checkCode must be called on the main thread. The countdown runs in
 * viewModelScope, so it stops when the ViewModel is cleared.
 */
package com.app.conversation.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.HttpCallback
import com.app.conversation.http.HttpParams
import com.app.conversation.http.NetClient
import com.app.conversation.http.RequestState
import com.app.conversation.http.api.LoginApi
import com.app.conversation.http.modules.NetException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import retrofit2.Call

class VerifyCodeViewModel : ViewModel() {

    /**
     * On success this carries the requested type, so observers can tell which kind of code was
     * sent; on error it carries a server code or 0.
     */
    val result: MutableLiveData<RequestState<Int>> by lazy { MutableLiveData<RequestState<Int>>() }

    val countDownTime: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }

    val checkCode: MutableLiveData<RequestState<String>> by lazy { MutableLiveData<RequestState<String>>() }

    fun getVerifyCode(type: Int, tel: String, areaCode: Int = 86) {
        val map: MutableMap<String, Any> = mutableMapOf()
        map[ParamsKey.ctype] = type
        map[ParamsKey.tel] = tel
        map[ParamsKey.area_code] = areaCode
        // This uses value rather than postValue, so observers see loading before the callback can
        // post a result.
        result.value = RequestState.loading()
        viewModelScope.launch(Dispatchers.IO) {
            val api = NetClient.getRetrofit().create(LoginApi::class.java)
            api.getVerifyCode(HttpParams.getHeader(map), HttpParams.getParams(map, null))
                .enqueue(object : HttpCallback<Any?>() {
                    override fun onSuccess(result: Any?) {
                        this@VerifyCodeViewModel.result.postValue(RequestState.success(type))
                    }

                    override fun onFailure(call: Call<Any?>, t: Throwable) {
                        super.onFailure(call, t)
                    }

                    override fun onError(t: Throwable) {
                        // A NetException supplies a server error code; any other failure is
                        // reported as 0.
                        if (t is NetException) {
                            this@VerifyCodeViewModel.result.postValue(RequestState.error(t.code))
                        } else {
                            this@VerifyCodeViewModel.result.postValue(RequestState.error(0))
                        }
                    }
                })
        }
    }

    /**
     * second
     */
    fun startCountDownTime(count: Int) {
        viewModelScope.launch(Dispatchers.Default) {
            // This posts count-1 down to 0, the first value at once and each next one a second
            // later: count 3 gives 2, 1, 0. A count of 0 or less posts nothing.
            for (i in 1..count) {
                countDownTime.postValue(count - i)
                delay(1000)
            }
        }
    }

    /**
     * 验证验证码
     */
    fun checkCode(type: Int, tel: String, code: String, areaCode: Int = 86) {
        val map = mutableMapOf<String, Any>()
        map[ParamsKey.ctype] = type
        map[ParamsKey.tel] = tel
        map[ParamsKey.area_code] = areaCode
        map[ParamsKey.code] = code
        checkCode.value = RequestState.loading()
        viewModelScope.launch(Dispatchers.IO) {
            NetClient.getRetrofit().create(LoginApi::class.java)
                .checkVerifyCode(HttpParams.getHeader(map), HttpParams.getParams(map, null))
                .enqueue(object : HttpCallback<Any?>() {
                    override fun onSuccess(result: Any?) {
                        // Success carries the checked code string back to the observer.
                        checkCode.postValue(RequestState.success(code))
                    }

                    override fun onError(t: Throwable) {
                        // Unlike getVerifyCode, no error code is passed here, so observers cannot
                        // tell failure causes apart.
                        checkCode.postValue(RequestState.error())
                    }
                })
        }
    }
}
