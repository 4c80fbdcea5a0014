/*
 * Immutable value holder where op_uname may be null and c defaults to null.
 */
package com.app.conversation.bean

data class OperatorBean(
    val ctype: Int,
    val op_uid: Int,
    val op_uname: String?,
    val c: String? = null
)
