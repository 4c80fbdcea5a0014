/*
 * Holds temporary OSS credentials: key pair, security token and expiration.
 */
package com.app.conversation.ossuploader

data class OssToken(
    val keyId: String,
    val keySecret: String,
    val securityToken: String,
    val expirationInGMTFormat: String
)
