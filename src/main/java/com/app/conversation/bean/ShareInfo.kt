/*
 * Immutable holder for three required strings: type, id and sim.
 */
package com.app.conversation.bean

data class ShareInfo(val type: String, val id: String, val sim: String) {
}
