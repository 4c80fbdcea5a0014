/*
 * Plain data holder: status and message_set integers plus a Long top_time.
 */
package com.app.conversation.bean

data class MemberBean(
    val status: Int,
    val message_set: Int,
    val top_time: Long // 置顶时间
)
