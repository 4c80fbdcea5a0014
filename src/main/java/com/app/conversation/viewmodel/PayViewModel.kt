/*
 * Wraps two payment endpoints as suspend functions: getPayInfo asks the server for payment details
 * of a product, and checkPayInfo asks for the payment status of an existing order. Each call
 * builds a map of the user code and request fields and passes it to HttpParams to build both the
 * header and the params. It then enqueues a Retrofit call created from PayApi. suspendCoroutine
 * bridges the callback-style HttpCallback into the coroutine, so a success resumes with the result
 * and an error is thrown from the suspend function. The two methods share no state, and they can
 * be called in any order.
 */
package com.app.conversation.viewmodel

import androidx.lifecycle.ViewModel
import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.PayInfo
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.HttpCallback
import com.app.conversation.http.HttpParams
import com.app.conversation.http.NetClient
import com.app.conversation.http.api.PayApi
import com.app.conversation.utils.GsonUtils
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * 描述 支付相关的ViewModel
 */
class PayViewModel: ViewModel() {

    /**
     * 获取支付信息
     * @param product_id Int - 商品id
     * @param use_wallet Int - 是否使用钱包
     * @param pay_type Int - 支付方式
     * @param mixdata JSONObject - 额外数据
     * @param money Int - 金额，大于0时才传入
     */
    suspend fun getPayInfo(product_id: Int, use_wallet: Int, pay_type: Int, mixdata: JSONObject, money: Int = 0): PayInfo? =  suspendCoroutine {

        // This single map is passed to both HttpParams.getHeader and HttpParams.getParams below,
        // so every key put here goes to both builders.
        val header = HashMap<String, Any>()
        // The user code is read from BaseApplication at call time, not captured when the ViewModel
        // is created.
        header[ParamsKey.ucode] = BaseApplication.userCode
        header[ParamsKey.product_id] = product_id
        header[ParamsKey.use_wallet] = use_wallet
        header[ParamsKey.pay_type] = pay_type
        header[ParamsKey.mixdata] = mixdata
        header[ParamsKey.device] = "1"
        // receipt_data and transaction_id are always sent as empty strings from this method.
        header["receipt_data"] = ""
        header["transaction_id"] = ""
        val body: HashMap<String, Any> = hashMapOf(ParamsKey.product_num to 1)
        // money is added only when it is positive: with the default 0 the body holds just
        // product_num = 1, while money = 500 adds money = 500 as well.
        if(money > 0){
            body[ParamsKey.money] = money
        }

        val pay = NetClient.getRetrofit().create(PayApi::class.java)
        val header1 = HttpParams.getHeader(header)
        val body1 = HttpParams.getParams(header, body)
        val call = pay.payInfo(header1, body1)
        // onSuccess resumes with data, which may be null, while onError makes getPayInfo throw t,
        // so a null result never stands for a failed request.
        call.enqueue(object : HttpCallback<PayInfo>(false) {
            override fun onSuccess(data: PayInfo?) {
                it.resume(data)
            }

            override fun onError(t: Throwable) {
                it.resumeWithException(t)
            }

        })
    }

    /**
     * 检测支付结果
     * @param product_id Int 充值id
     * @param out_trade_no String 订单号
     * @param pay_type 支付方式
     * @param mixdata 附加数据
     * @return Int 支付状态
     */
    suspend fun checkPayInfo(product_id: Int, out_trade_no: String, pay_type: Int, mixdata: JSONObject): Int {
        return suspendCoroutine {
            val header = HashMap<String, Any>()
            header[ParamsKey.ucode] = BaseApplication.userCode
            header[ParamsKey.product_id] = product_id
            header[ParamsKey.out_trade_no] = out_trade_no
            header[ParamsKey.pay_type] = pay_type
            header[ParamsKey.mixdata] = mixdata
            header[ParamsKey.device] = "1"
            header["receipt_data"] = ""

            val pay = NetClient.getRetrofit().create(PayApi::class.java)
            val header1 = HttpParams.getHeader(header)
            // Unlike getPayInfo, no extra body map is given, so the params come from the header
            // map alone.
            val body = HttpParams.getParams(header, null)
            val call = pay.checkPay(header1, body)
            call.enqueue(object : HttpCallback<Any>() {
                override fun onSuccess(data: Any?) {
                    try {
                        // data arrives untyped, so it is serialized back to JSON text and
                        // reparsed; optInt returns 0 when pay_status is absent or not numeric, so
                        // a 0 status can also mean a missing field.
                        val dataObj = JSONObject(GsonUtils.toJson(data))
                        val pay_status = dataObj.optInt(ParamsKey.pay_status)
                        it.resume(pay_status)
                    }catch (e: Exception){
                        it.resumeWithException(e)
                    }
                }

                override fun onError(t: Throwable) {
                    it.resumeWithException(t)
                }

            })
        }
    }

}
