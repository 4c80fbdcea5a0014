package com.app.conversation.bean.event

/**
 * 消息发送的回调结果
 */
data class MsgSendResultEvent(
        val fakeId : String,            //本地id
        val result: Boolean,            //结果
        val msgId: String?,             //生成的消息id
        val msg: String? = null         //服务器返回的消息内容
)
