/*
 * Loads the PKCS#8 PEM file from the source tree, without starting the app, and checks that it
 * parses as an RSA private key of at least 2048 bits.
 */
package com.app.conversation.http.encrypt

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.security.interfaces.RSAPrivateCrtKey

/**
 * The key asset that BaseApplication hands to NetClient at start.
 */
class SecrecyRSAUtilTest {

    @Test
    fun theAppsKeyAssetLoads() {
        val key = File("src/main/assets/rsa_private_key_pkcs8.pem").inputStream().use {
            SecrecyRSAUtil.loadPrivateKey(it)
        }
        assertEquals("RSA", key.algorithm)
        assertEquals("PKCS#8", key.format)
        assertTrue((key as RSAPrivateCrtKey).modulus.bitLength() >= 2048)
    }
}
