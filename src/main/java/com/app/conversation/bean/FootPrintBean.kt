/*
 * Immutable record of a group with its uid, gid, type, creation time and avatar; gname and info
 * may be null.
 */
package com.app.conversation.bean

data class FootPrintBean(val uid: String,
                         val gid: String,
                         val gname: String?,
                         val gtype: Int,
                         val created_time: Long,
                         val avatar: String,
                         val info: String?) {
}
