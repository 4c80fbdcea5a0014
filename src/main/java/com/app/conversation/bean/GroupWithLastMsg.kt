package com.app.conversation.bean

import androidx.room.Embedded
import androidx.room.Relation

/**
 * messageBeans may be null; msg() then returns null, meaning no message.
 */
data class GroupWithLastMsg(@Embedded val groupBean: GroupBean, @Relation(parentColumn = "gid", entityColumn = "gid") val messageBeans: List<MessageBean>?)
