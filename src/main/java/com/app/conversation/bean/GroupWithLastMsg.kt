package com.app.conversation.bean

import androidx.room.Embedded
import androidx.room.Relation

/**
 * messageBeans may be null; msg() then returns null, meaning no message.
 */
data class GroupWithLastMsg(@Embedded val groupBean: GroupBean, @Relation(parentColumn = "gid", entityColumn = "gid") val messageBeans: List<MessageBean>?)

// Latest message whose ctype is at least 10000, or null if there is none
fun GroupWithLastMsg.msg() = messageBeans?.filter { it.ctype >= MessageBean.TEXT_MESSAGE }?.maxByOrNull { it.createdTime }
