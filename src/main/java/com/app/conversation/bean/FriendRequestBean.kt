/*
 * Immutable friend request record; cc defaults to null, while gid, mType and mFrom are nullable
 * but must still be passed.
 */
package com.app.conversation.bean

data class FriendRequestBean(val cuid: String,
                             val puid: String,
                             val op_uname: String?,
                             val cc: String? = null,
                             // 1 未处理 2忽略 3通过
                             val status: Int,
                             val gid : String?,
                            val mType : Int?,
                            val mFrom : String?
) {
}
