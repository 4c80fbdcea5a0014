/*
 * Supplies a paged flow of cash records and runs one-off network requests for wallet info, Alipay
 * authorization, Alipay binding and withdrawal. Each request builds a parameter map keyed by the
 * current user code and passes that same map to HttpParams for both the headers and the body. It
 * then enqueues the call, and results come back through LiveData fields or, for aliAuth, the plain
 * authInfo property. Binding and withdrawal post a loading state first, then success or error, so
 * observers can drive progress UI.
 */
package com.app.conversation.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn

import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.AliAuthInfo
import com.app.conversation.bean.CashRecord
import com.app.conversation.bean.WalletBean
import com.app.conversation.constant.ConstantValue
import com.app.conversation.constant.ParamsKey
import com.app.conversation.datasource.CashRecordDataSource
import com.app.conversation.http.HttpCallback
import com.app.conversation.http.HttpParams
import com.app.conversation.http.NetClient
import com.app.conversation.http.RequestState
import com.app.conversation.http.api.Config
import com.app.conversation.http.api.PayApi
import com.app.conversation.http.api.UserApi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

import java.util.HashMap

class CashViewModel : ViewModel() {

    /**
     * Pages hold 10 records. The factory builds a fresh CashRecordDataSource whenever paging is
     * invalidated, and cachedIn keeps loaded pages in viewModelScope so collecting again after a
     * configuration change reuses them.
     */
    val cashRecordFlow: Flow<PagingData<CashRecord>> = Pager(
            PagingConfig(pageSize = 10), pagingSourceFactory = { CashRecordDataSource() }).flow.cachedIn(viewModelScope)

    /**
     * 钱包信息
     */
    val walletLiveData = MutableLiveData<WalletBean>()


    /**
     * Holds the authinfo from the last successful aliAuth call. It stays null until that call
     * succeeds and is not observable, so readers must check it after the request returns.
     */
    var authInfo: String? = null

    val authSign = MutableLiveData<String>()

    /**
     * 绑定支付宝结果
     */
    val bindResult = MutableLiveData<RequestState<Boolean>>()

    /**
     * 提现结果
     */
    val withdrawResult = MutableLiveData<RequestState<Boolean>>()

    /**
     * Posts wallet data to walletLiveData. On error nothing is posted, so observers keep whatever
     * value they last had.
     */
    fun getMyWallet() {
        viewModelScope.launch {
            val map = HashMap<String, Any>()
            map[ParamsKey.ucode] = BaseApplication.userCode
            NetClient.getRetrofit().create(UserApi::class.java).getMyWallet(
                    HttpParams.getHeader(map),
                    HttpParams.getParams(map, null)
            ).enqueue(object : HttpCallback<WalletBean>() {
                override fun onSuccess(data: WalletBean?) {
                    // postValue can be called from any thread, and a null data argument is posted
                    // as null.
                    walletLiveData.postValue(data)
                }

                override fun onError(t: Throwable) {
                }
            })
        }

    }

    /**
     * 用支付宝授权码绑定支付宝
     */
    fun bindAlipay(authCode: String) {
        // Posted before the coroutine starts, so observers see loading at once, before the request
        // is even enqueued.
        bindResult.postValue(RequestState.loading())
        viewModelScope.launch(Dispatchers.IO) {
            val map = mutableMapOf(ParamsKey.ucode to BaseApplication.userCode, ParamsKey.auth_code to authCode)
            NetClient.getRetrofit().create(Config::class.java).bindAlipay(
                    HttpParams.getHeader(map), HttpParams.getParams(map, null)
            ).enqueue(object : HttpCallback<Any>() {
                override fun onSuccess(data: Any?) {
                    // The response payload is ignored, and any success reports true.
                    bindResult.postValue(RequestState.success(true))
                }

                override fun onError(t: Throwable) {
                    bindResult.postValue(RequestState.error())
                }
            })
        }
    }

    /**
     * 获取支付宝授权信息
     */
    fun aliAuth() {
        viewModelScope.launch(Dispatchers.IO) {
            val map = mutableMapOf(ParamsKey.ucode to BaseApplication.userCode)
            NetClient.getRetrofit().create(Config::class.java).aliAuth(
                    HttpParams.getHeader(map), HttpParams.getParams(map, null)
            ).enqueue(object : HttpCallback<AliAuthInfo>() {
                override fun onSuccess(data: AliAuthInfo?) {
                    // Only the authinfo field is kept, so a null response sets authInfo to null.
                    authInfo = data?.authinfo
                }

                override fun onError(t: Throwable) {
                }
            })
        }
    }

    /**
     * 提交提现接口
     */
    fun withdraw(amount: String) {
        withdrawResult.postValue(RequestState.loading())
        viewModelScope.launch(Dispatchers.IO) {
            // The amount string is passed through unchanged, and the pay type is always the Alipay
            // constant.
            val map = mutableMapOf(
                    ParamsKey.ucode to BaseApplication.userCode,
                    ParamsKey.amount to amount, ParamsKey.pay_type to ConstantValue.PAY_BY_ALIPAY)
            NetClient.getRetrofit().create(PayApi::class.java).cashWithdraw(
                    HttpParams.getHeader(map), HttpParams.getParams(map, null)
            ).enqueue(object : HttpCallback<Any>() {
                override fun onSuccess(data: Any?) {
                    withdrawResult.postValue(RequestState.success(true))
                }

                override fun onError(t: Throwable) {
                    withdrawResult.postValue(RequestState.error())
                }
            })
        }
    }
}
