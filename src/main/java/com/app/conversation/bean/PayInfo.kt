/*
 * Immutable payment record whose ali field is nullable, so it may be absent.
 */
package com.app.conversation.bean

data class PayInfo(val pay_type:Int, val pay_status:Int, val out_trade_no:String, val money:Float, val money_use_wallet:Float, val ali: AliPayInfo?)
