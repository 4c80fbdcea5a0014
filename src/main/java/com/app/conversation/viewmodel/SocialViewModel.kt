/*
 * Runs the signed-in user's account and social requests on IO coroutines that end with the view
 * model. Each method builds a parameter map keyed by the current user code, turns it into headers
 * and body with HttpParams, and enqueues a UserApi call through an HttpCallback. Results reach
 * observers through the LiveData fields via postValue, because the work starts on an IO
 * dispatcher. Logout, account removal and reporting post a loading state first, then success(true)
 * or error(false). The detail request posts only on success, and the social update writes to the
 * cached user info instead of any LiveData.
 */
package com.app.conversation.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.conversation.base.AppConfig
import com.app.conversation.base.BaseApplication
import com.app.conversation.base.VZUdid
import com.app.conversation.bean.UserDetail
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.HttpCallback
import com.app.conversation.http.HttpParams
import com.app.conversation.http.NetClient
import com.app.conversation.http.RequestState
import com.app.conversation.http.api.UserApi
import com.app.conversation.utils.UserUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SocialViewModel : ViewModel() {
    val tag = SocialViewModel::class.java.simpleName

    /**
     * Set only when the detail request succeeds. A failed request leaves the previous value in
     * place, and data may be null.
     */
    val userDetail = MutableLiveData<UserDetail>()
    val logoutResult = MutableLiveData<RequestState<Boolean>>()
    val removeAccountResult = MutableLiveData<RequestState<Boolean>>()
    val reportResult = MutableLiveData<RequestState<Boolean>>()

    companion object {
        const val REPORT_USER = 0
        const val REPORT_GROUP = 1
    }

    /**
     * discoverMe is sent as 1 or 0, and payInFen is sent under the friend_me key. Failures are
     * ignored and nothing is posted, so callers get no signal either way.
     */
    fun updateSocial(discoverMe: Boolean, payInFen: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            val params = mapOf(
                ParamsKey.ucode to BaseApplication.userCode,
                ParamsKey.discover_me to if (discoverMe) 1 else 0,
                ParamsKey.friend_me to payInFen
            )
            val api = NetClient.getRetrofit().create(UserApi::class.java)
            val headers = HttpParams.getHeader(params)
            val bodyParams = HttpParams.getParams(params, null)
            api.updateSocial(headers, bodyParams).enqueue(object : HttpCallback<Any>() {
                override fun onSuccess(data: Any?) {
                    // Keeps the cached user info's friend_me in step with what the server
                    // accepted. If nothing is cached, the write-back is skipped.
                    UserUtil.getUserInfo()?.let { oldUserInfo ->
                        oldUserInfo.friend_me = payInFen
                        UserUtil.saveUserInfo(oldUserInfo)
                    }
                }

                override fun onError(t: Throwable) {

                }
            })
        }
    }

    /**
     * Posts the server's UserDetail to userDetail. Errors are swallowed, so observers simply
     * receive no new value.
     */
    fun getUserDetail() {
        viewModelScope.launch(Dispatchers.IO) {
            val params = HashMap<String, Any>()
            params[ParamsKey.ucode] = BaseApplication.userCode

            val api = NetClient.getRetrofit().create(UserApi::class.java)
            val headers = HttpParams.getHeader(params)
            val bodyParams = HttpParams.getParams(params, null)
            api.getUserDetail(headers, bodyParams).enqueue(object : HttpCallback<UserDetail>() {
                override fun onSuccess(data: UserDetail?) {
                    userDetail.postValue(data)
                }

                override fun onError(t: Throwable) {
                }

            })
        }
    }

    fun logout() {
        // Posted on the caller's thread before the coroutine starts, so observers see loading
        // before the request is even built.
        logoutResult.postValue(RequestState.loading())
        viewModelScope.launch(Dispatchers.IO) {
            val params = HashMap<String, Any>()
            params[ParamsKey.ucode] = BaseApplication.userCode

            val api = NetClient.getRetrofit().create(UserApi::class.java)
            val headers = HttpParams.getHeader(params)
            val bodyParams = HttpParams.getParams(params, null)
            api.logout(headers, bodyParams).enqueue(object : HttpCallback<Any>() {
                override fun onSuccess(data: Any?) {
                    logoutResult.postValue(RequestState.success(true))
                }

                override fun onError(t: Throwable) {
                    logoutResult.postValue(RequestState.error(false))
                }
            })
        }
    }

    /**
     * The cached user info is read up front because its area_code is needed. If it is missing, the
     * method logs and returns without posting any state, so removeAccountResult observers stay
     * unchanged rather than seeing loading or error.
     */
    fun removeAccount(tel: String, code: String) {
        val userInfo = UserUtil.getUserInfo()
        if (userInfo == null) {
            Log.w(tag, "user info is null")
            return
        }
        removeAccountResult.postValue(RequestState.loading())
        viewModelScope.launch(Dispatchers.IO) {
            // A null area_code is sent as an empty string. The device id comes from VZUdid using
            // the application context.
            val params = mutableMapOf(
                ParamsKey.ucode to BaseApplication.userCode,
                ParamsKey.tel to tel,
                ParamsKey.area_code to (userInfo.area_code ?: ""),
                ParamsKey.code to code,
                ParamsKey.device to "1",
                ParamsKey.device_id to VZUdid.getUdid(BaseApplication.appContext),
                ParamsKey.version to AppConfig.VERSION
            )

            val api = NetClient.getRetrofit().create(UserApi::class.java)
            val headers = HttpParams.getHeader(params)
            val bodyParams = HttpParams.getParams(params, null)
            // Unlike the other requests, this callback is built with the argument false.
            api.remove(headers, bodyParams).enqueue(object : HttpCallback<Any>(false) {
                override fun onSuccess(data: Any?) {
                    removeAccountResult.postValue(RequestState.success(true))
                }

                override fun onError(t: Throwable) {
                    removeAccountResult.postValue(RequestState.error(false))
                }
            })
        }
    }

    /**
     * A null reason is sent as an empty string. Observers of reportResult get loading first, then
     * success(true) or error(false).
     */
    fun report(theme_id: String, rType: Int, reportType: Int, reason: String? = null) {
        reportResult.postValue(RequestState.loading())
        viewModelScope.launch(Dispatchers.IO) {
            // Despite its name, this map holds the user code, theme id, rType and reportType. It
            // is passed to both getHeader and getParams.
            val headers = mutableMapOf(
                ParamsKey.ucode to BaseApplication.userCode,
                ParamsKey.theme_id to theme_id,
                ParamsKey.rtype to rType,
                ParamsKey.report_type to reportType
            )
            val params = mutableMapOf(
                ParamsKey.reason to (reason ?: "")
            )
            val api = NetClient.getRetrofit().create(UserApi::class.java)
            val headersWit = HttpParams.getHeader(headers)
            // The reason map is given only to getParams as its second argument. It never reaches
            // getHeader, unlike the other methods, which pass null here.
            val bodyParams = HttpParams.getParams(headers, params)
            api.report(headersWit, bodyParams).enqueue(object : HttpCallback<Any>() {
                override fun onSuccess(data: Any?) {
                    reportResult.postValue(RequestState.success(true))
                }

                override fun onError(t: Throwable) {
                    reportResult.postValue(RequestState.error(false))
                }
            })
        }
    }
}
