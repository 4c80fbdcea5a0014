package com.app.conversation.http.encrypt

import android.util.Base64
import java.io.InputStream
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.spec.PKCS8EncodedKeySpec

/**
 * RSA 密钥读取
 */
object SecrecyRSAUtil {

    /**
     * Reads an RSA private key from a PKCS#8 PEM text ("-----BEGIN PRIVATE KEY-----"). The stream
     * is closed. Throws if the text is not such a key.
     */
    @JvmStatic
    @Throws(Exception::class)
    fun loadPrivateKey(input: InputStream): PrivateKey {
        val pem = input.bufferedReader(Charsets.US_ASCII).use { it.readText() }
        val base64 = pem.lines()
            .filter { it.isNotBlank() && !it.startsWith("-----") }
            .joinToString("") { it.trim() }
        val der = Base64.decode(base64, Base64.DEFAULT)
        return KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(der))
    }
}
