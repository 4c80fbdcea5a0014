/*
 * Payment terms for a friend request, with checks for wallet support and whether the wallet covers
 * the price.
 */
package com.app.conversation.bean

data class ApplyFriendBean(val distance: Float,
                           val need_pay: Int, //1需要，0-不需要
                           val pay: Int, //钱包支付价格
                           var wallet: Int = 0) { //不大于0时不支持钱包支付
    fun canPayByWallet(): Boolean {
        return wallet > 0
    }

    val isWalletEnough: Boolean get() {
        // The comparison is strict, so pay 10 with wallet 10 gives false.
        return wallet > pay
    }
}
