/*
 * Signing key versions; each constant holds one fixed key string.
 */
package com.app.conversation.http

/**
 * 签名密钥的版本：每个版本带一个与服务端共享的密钥，由 SecrecyMD5Util 拼在参数串之后。
 */
enum class VersionKey(val key: String) {
    VERSION_1("027c4f3cda88f29a8c4fc8382ba9259f")
}
