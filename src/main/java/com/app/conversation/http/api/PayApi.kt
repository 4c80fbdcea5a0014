package com.app.conversation.http.api

import com.app.conversation.bean.PayInfo
import com.app.conversation.datasource.CashRecordDataSource
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * 支付与资金相关接口
 */
@JvmSuppressWildcards
interface PayApi {

    /**
     * 支付信息获取
     */
    @POST("order/product/buy")
    fun payInfo(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<PayInfo>

    /**
     * 支付结果校验
     */
    @POST("order/product/check")
    fun checkPay(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<Any>

    /**
     * 提现
     */
    @POST("user/profile/withdrawals")
    fun cashWithdraw(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Call<Any>

    /**
     * 资金记录
     */
    @GET("user/capital/record")
    suspend fun getCashRecord(
        @HeaderMap header: Map<String, Any>,
        @QueryMap map: Map<String, Any>
    ): Response<CashRecordDataSource.RecordEntity>
}
