package com.app.conversation.bean

/**
 * messageBeans may be null; msg() then returns null, meaning no message.
 */
data class GroupWithLastMsg(val groupBean: GroupBean, val messageBeans: List<MessageBean>?)
