@file:JvmName("GroupWithLastMsgKt")

package com.app.conversation.bean

// Latest message whose ctype is at least 10000, or null if there is none
fun GroupWithLastMsg.msg() = messageBeans?.filter { it.ctype >= MessageBean.TEXT_MESSAGE }?.maxByOrNull { it.createdTime }
