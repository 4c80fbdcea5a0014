/*
 * Single-field holder for the request string of an Ali pay call.
 */
package com.app.conversation.bean

data class AliPayInfo(val request: String) {
}
