/*
 * Wraps a decoded ShareInfo, with an optional goto that defaults to null.
 */
package com.app.conversation.bean

data class ShareCode(val decode: ShareInfo, val goto: String? = null) {
}
