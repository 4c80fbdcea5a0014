/*
 * Turns a string into a 32-character lowercase hex MD5 digest.
 */
package com.app.conversation.base

import java.security.MessageDigest

/**
 * MD5 摘要
 */
object VZMD5 {

    /**
     * Lowercase hex MD5 of the UTF-8 bytes of [text].
     */
    @JvmStatic
    fun encrypt(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        val sb = StringBuilder(digest.size * 2)
        for (b in digest) {
            // Masking the signed byte makes -1 become 255 and print "ff"; the padding below turns
            // 0x0a into "0a".
            val v = b.toInt() and 0xff
            if (v < 0x10) sb.append('0')
            sb.append(Integer.toHexString(v))
        }
        return sb.toString()
    }
}
