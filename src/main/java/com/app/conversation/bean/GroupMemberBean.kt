/*
 * One group member's record; every field is non-null and read-only.
 */
package com.app.conversation.bean

data class GroupMemberBean(val uid: String, val status: Int, val nickname: String, val avatar: String, val job: String, val created_time: Long)
