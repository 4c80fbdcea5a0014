/*
 * Runs the login, registration and password-setting requests and reports each result through
 * LiveData. Each public method first posts a loading state, then builds an ordered parameter map.
 * On the IO dispatcher it enqueues a Retrofit call, and the call's callback posts success or error
 * to that method's LiveData. Both login methods share loginResult, while register and setPassword
 * each have their own stream. Only the two login paths broadcast LoginSuccessEvent and hide the
 * system group after success.
 */
package com.app.conversation.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.conversation.base.AppConfig
import com.app.conversation.bean.UserInfoBean
import com.app.conversation.bean.UserTokenBean
import com.app.conversation.bean.event.LoginSuccessEvent
import com.app.conversation.constant.BaseConfigKey
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.HttpCallback
import com.app.conversation.http.HttpParams
import com.app.conversation.http.NetClient
import com.app.conversation.http.RequestState
import com.app.conversation.http.api.LoginApi
import com.app.conversation.repo.GroupRepository
import com.app.conversation.utils.UserUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.koin.java.KoinJavaComponent

class LoginViewModel : ViewModel() {

    /**
     * Resolved through Koin on first access, which in this class happens only inside a login
     * success callback.
     */
    val groupRep: GroupRepository by KoinJavaComponent.inject(GroupRepository::class.java)

    /**
     * Lazy, so the LiveData is created the first time register posts to it or a screen observes
     * it.
     */
    val registerResult: MutableLiveData<RequestState<UserTokenBean>> by lazy {
        MutableLiveData<RequestState<UserTokenBean>>()
    }

    fun loginByPassword(tel: String, pwd: String) {
        // postValue lets this run from any thread, but the loading state reaches observers later
        // on the main thread, and LiveData may merge it with a quickly following result.
        loginResult.postValue(RequestState.loading())
        // The area code is fixed at 86 here, while the SMS path takes it as a parameter. The same
        // map is passed to both getHeader and getParams.
        val map: LinkedHashMap<String, Any> =
            linkedMapOf(
                ParamsKey.area_code to 86,
                ParamsKey.pwd to pwd,
                ParamsKey.tel to tel,
                ParamsKey.device_info to AppConfig.DEVICE_INFO,
                ParamsKey.push_token to UserUtil.getPushToken(),
                ParamsKey.brand to AppConfig.BRAND,
                ParamsKey.lon to UserUtil.getLon(),
                ParamsKey.lat to UserUtil.getLat(),
            )
        // The coroutine ends as soon as the call is enqueued. Clearing the ViewModel does not
        // cancel a call that is already enqueued, so its callback can still post afterwards.
        viewModelScope.launch(Dispatchers.IO) {
            NetClient.getRetrofit().create(LoginApi::class.java)
                .loginByPassWord(HttpParams.getHeader(map), HttpParams.getParams(map, null))
                .enqueue(object : HttpCallback<UserTokenBean>(false) {
                    override fun onSuccess(data: UserTokenBean?) {
                        // If data is null, no token is saved, but success is still posted and the
                        // login event is still sent.
                        data?.apply { UserUtil.saveUserToken(this) }
                        loginResult.postValue(RequestState.success(data))
                        EventBus.getDefault().post(LoginSuccessEvent())
                        // GlobalScope keeps hiding the system group from being tied to this
                        // ViewModel's lifetime.
                        GlobalScope.launch(Dispatchers.IO) {
                            groupRep.hideGroup(BaseConfigKey.SYSTEM_GROUP_ID)
                        }
                    }

                    override fun onError(t: Throwable) {
                        // The throwable is dropped, so observers get an error state with no cause.
                        loginResult.postValue(RequestState.error())
                    }
                })
        }
    }


    /**
     * Follows the same flow as loginByPassword. The SMS code replaces the password and the area
     * code defaults to 86.
     */
    fun loginBySmsCode(code: String, tel: String, areaCode: Int = 86) {
        loginResult.postValue(RequestState.loading())
        val map: LinkedHashMap<String, Any> =
            linkedMapOf(
                ParamsKey.code to code,
                ParamsKey.tel to tel,
                ParamsKey.area_code to areaCode,
                ParamsKey.push_token to UserUtil.getPushToken(),
                ParamsKey.brand to AppConfig.BRAND,
                ParamsKey.device_info to AppConfig.DEVICE_INFO,
                ParamsKey.lon to UserUtil.getLon(),
                ParamsKey.lat to UserUtil.getLat()
            )
        viewModelScope.launch(Dispatchers.IO) {
            NetClient.getRetrofit().create(LoginApi::class.java)
                .loginBySms(HttpParams.getHeader(map), HttpParams.getParams(map, null))
                .enqueue(object : HttpCallback<UserTokenBean>(false) {
                    override fun onSuccess(data: UserTokenBean?) {
                        data?.apply { UserUtil.saveUserToken(this) }
                        loginResult.postValue(RequestState.success(data))
                        EventBus.getDefault().post(LoginSuccessEvent())
                        GlobalScope.launch(Dispatchers.IO) {
                            groupRep.hideGroup(BaseConfigKey.SYSTEM_GROUP_ID)
                        }
                    }

                    override fun onError(t: Throwable) {
                        loginResult.postValue(RequestState.error())
                    }
                })
        }
    }

    /**
     * Declared below the methods but created lazily, so it exists by the time either login method
     * posts to it.
     */
    val loginResult: MutableLiveData<RequestState<UserTokenBean>> by lazy {
        MutableLiveData<RequestState<UserTokenBean>>()
    }


    fun register(user: UserInfoBean, code: String, tel: String, areaCode: Int = 86) {
        registerResult.postValue(RequestState.loading())
        val map: LinkedHashMap<String, Any> = linkedMapOf()
        map[ParamsKey.code] = code
        map[ParamsKey.tel] = tel
        map[ParamsKey.area_code] = areaCode
        // Null profile fields become 0 or an empty string, so every key is sent on each request.
        map[ParamsKey.msex] = user.msex ?: 0
        map[ParamsKey.nickname] = user.nickname ?: ""
        map[ParamsKey.job] = user.job ?: ""
        map[ParamsKey.about] = user.about ?: ""
        map[ParamsKey.avatar] = user.avatar ?: ""
        map[ParamsKey.birthday] = user.birthday ?: ""
        map[ParamsKey.push_token] = UserUtil.getPushToken()
        map[ParamsKey.brand] = AppConfig.BRAND
        map[ParamsKey.device_info] = AppConfig.DEVICE_INFO
        map[ParamsKey.lon] = UserUtil.getLon()
        map[ParamsKey.lat] = UserUtil.getLat()
        viewModelScope.launch(Dispatchers.IO) {
            NetClient.getRetrofit().create(LoginApi::class.java)
                .register(HttpParams.getHeader(map), HttpParams.getParams(map, null))
                .enqueue(object : HttpCallback<UserTokenBean>(false) {
                    // Unlike login, a successful registration saves the token but posts no
                    // LoginSuccessEvent and leaves the system group as it is.
                    override fun onSuccess(data: UserTokenBean?) {
                        data?.apply { UserUtil.saveUserToken(this) }
                        registerResult.postValue(RequestState.success(data))
                    }

                    override fun onError(t: Throwable) {
                        registerResult.postValue(RequestState.error())
                    }

                })
        }
    }

    val setPasswordResult: MutableLiveData<RequestState<Any>> by lazy {
        MutableLiveData<RequestState<Any>>()
    }

    fun setPassword(
        ucode: String, tel: String, code: String,
        password: String, init: Int, areaCode: Int = 86
    ) {
        // Unlike the other methods, this uses setValue, so setPassword must be called on the main
        // thread or LiveData throws.
        setPasswordResult.value = RequestState.loading()
        val map: LinkedHashMap<String, Any> = linkedMapOf()
        map[ParamsKey.code] = code
        map[ParamsKey.tel] = tel
        map[ParamsKey.area_code] = areaCode
        map[ParamsKey.pwd] = password
        map[ParamsKey.ucode] = ucode
        // init is sent unchanged as the server value. This class gives it no meaning of its own.
        map[ParamsKey.init] = init
        viewModelScope.launch(Dispatchers.IO) {
            NetClient.getRetrofit().create(LoginApi::class.java)
                .setPassword(HttpParams.getHeader(map), HttpParams.getParams(map, null))
                .enqueue(object : HttpCallback<Any>(false) {
                    // The response body is typed Any and passed to observers as it is, possibly
                    // null.
                    override fun onSuccess(data: Any?) {
                        setPasswordResult.postValue(RequestState.success(data))
                    }

                    override fun onError(t: Throwable) {
                        setPasswordResult.postValue(RequestState.error())
                    }

                })
        }
    }


}
