/*
 * Immutable data holder pairing an Int count with an avatar string.
 */
package com.app.conversation.bean

data class NewContactsMessage(
    val count: Int,
    val avatar: String
)
