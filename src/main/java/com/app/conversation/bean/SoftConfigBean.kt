/*
 * Immutable config values; only protocol and privacy may be null.
 */
package com.app.conversation.bean

data class SoftConfigBean(val timestamp: Long, val vdomain: String, val socket_url: String,
                          val protocol: String?,
                          val privacy: String?)
