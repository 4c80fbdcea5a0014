/*
 * Single-field holder for an Ali auth info string.
 */
package com.app.conversation.bean

data class AliAuthInfo(val authinfo: String) {
}
