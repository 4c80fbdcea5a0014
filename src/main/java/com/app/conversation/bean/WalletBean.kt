/*
 * Holds one user's wallet record: an integer amount, plus nullable WeChat and Alipay fields that
 * may be absent.
 */
package com.app.conversation.bean

data class WalletBean(val uid: String,
                      val openid: String?,
                      val amount: Int,
                      val wechat: String?,
                      val wx_time: String?,
                      val ap_time: String?,
                      val ali_uid: String?,
                      val ali_username: String?,
                      val ali_avatar: String?)
