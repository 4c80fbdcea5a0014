/*
 * Gathers integer and string codes for chat, friend, group, payment and support features. The
 * codes are plain Ints, so one number can mean different things in different groups.
 */
package com.app.conversation.constant

object ConstantValue {

    /**
     * ---------  success
     */
    val CHAT_CODE_SUCCESS : Int = 0

    /**
     * ---------  status
     */
    //验证码的生成类型
    val TYPE_CODE_REGIST = 1
    /**
     * Verification-code types run from 1 to 6 with no gaps, so each purpose has its own value.
     */
    val TYPE_CODE_FORGET_PASSWORD = 2
    val TYPE_CODE_MODIFY_PASSOWRD = 3
    val TYPE_CODE_MODIFY_PHONE = 4
    val TYPE_CODE_LOGOUT = 5
    val TYPE_CODE_LOGIN = 6
    val STATUS_NORMAL = 0


    /**
     * ---------  conversation
     */
    //会话类型
    val VIRTUAL_CONVERSATION = 1    //虚拟人会话类型
    val PRIVATE_CONVERSATION = 2    //私信/交友会话类型
    /**
     * Zero marks component entries in the conversation list, apart from the two real conversation
     * types 1 and 2.
     */
    val STRUCT_CONVERSATION = 0     //组件数据类型（会话列表中）

    /**
     * ---------  user
     */
    val MALE = 2
    val FEMALE = 1

    /**
     * ---------  group
     */
    val GROUP_JOIN_NO_LIMIT = 0
    val GROUP_JOIN_LIMIT = 1

    val GROUP_PRIVATE = 2
    /**
     * ---------  message
     */
    val MESSAGE_SET_OFF = 0
    val MESSAGE_SET_ON = 1

    /**
     * ---------  cmd
     */
    val TYPE_CODE_CREATE_GROUP = 1      //消息开群指令
    val TYPE_CODE_NEW_FRIEND = 201      //消息好友指令


    /**
     * ---------  follow status
     */
    val STATUS_FOLLOW = 1
    val STATUS_JOIN = 2
    /**
     * Cancel and leave states start at 100, which keeps them apart from the active states 1 and 2.
     */
    val STATUS_FOLLOW_CANCEL = 100
    val STATUS_JOIN_LEAVE = 101
    val STATUS_JOIN_LEAVE_WITHOUT_WORD = 103


    /**
     * ---------  friend
     */
    val ADD_FRIEND_BY_CARD = 1
    val ADD_FRIEND_BY_Contact = 2
    val ADD_FRIEND_BY_CONVERSATION = 0

    val FRIEND_STATUS_WAITING = 1
    val FRIEND_STATUS_REFUSED = 2
    val FRIEND_STATUS_RECEIVED = 3
    val FRIEND_STATUS_OUTDATE = 0

    /**
     * Action codes share numbers with the friend statuses: accept 3 equals RECEIVED, and refuse 2
     * equals REFUSED.
     */
    val ACTION_ACCEPT_FRIEND = 3
    val ACTION_REFUSED_FRIEND = 2

    /**
     * ---------  pay
     */
    val PAY_BY_WECHAT = 1
    val PAY_BY_ALIPAY = 100
    val PAY_BY_WALLET = 0
    //钱包交易类型
    val PAY_SUCCESS = 1
    val PAY_FAIL = 2
    val PAY_WAITING = 0

    //kefu
    val KEFU_QQ = "100000001"
    val KEFU_WECHAT = "example_service"
    val QQ_PKG_NAME = "com.tencent.mobileqq"
    /**
     * Package and activity class names, given as pairs for QQ and for WeChat.
     */
    val QQ_CLASS = "com.tencent.mobileqq.activity.SplashActivity"
    val WECHAT_PKG_NAME = "com.tencent.mm"
    val WECHAT_CLASS = "com.tencent.mm.ui.LauncherUI"
}
