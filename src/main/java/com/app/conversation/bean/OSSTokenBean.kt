/*
 * Immutable value holder for a token, key and secret, expiration, endpoint and bucket.
 */
package com.app.conversation.bean

data class OSSTokenBean(

    val token: String,
    val access_key: String,
    val access_secret: String,
    val expiration: Long,
    val endpoint: String,
    val bucket: String
)
