/*
 * Bundles a code with user identifiers and access and refresh tokens, including expires_at.
 */
package com.app.conversation.bean

data class UserTokenBean(val code: String, val user: User, val token: Token) {
    data class User(val ucode: String,
                    val uid: String)

    data class Token(val access_token: String,
                     val expires_at: Long, val refresh_token: String)
}
