/*
 * Pins down how SecrecyMD5Util builds the request signature. signText joins the non-null params as
 * key=value pairs sorted by key, then appends the version key. getObjectSetMD5 hashes that text to
 * lowercase hex. An independent MD5 over the expected text checks the hash.
 */
package com.app.conversation.http.encrypt

import com.app.conversation.http.VersionKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import java.security.MessageDigest

/**
 * The dialog-key signature that HttpParams.getHeader puts on every request.
 */
class SecrecyMD5UtilTest {

    private fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { String.format("%02x", it) }

    private fun params(vararg pairs: Pair<String, Any?>): Set<Map.Entry<String, Any?>> =
        linkedMapOf(*pairs).entries

    @Test
    fun signsTheSortedParamsWithTheVersionKey() {
        val entries = params(
            "v" to 1,
            "device" to "1",
            "request_time" to 1700000000L,
            "access_token" to "tok",
            "lat" to 31.86
        )
        // Keys are in sorted order: access_token, device, lat, request_time, v. The Long and the
        // Double print as plain numbers, 1700000000 and 31.86, with no suffix or exponent.
        val expectedText = "access_token=tok&device=1&lat=31.86&request_time=1700000000&v=1&key=" +
                VersionKey.VERSION_1.key
        assertEquals(expectedText, SecrecyMD5Util.signText(entries, VersionKey.VERSION_1))
        assertEquals(md5(expectedText), SecrecyMD5Util.getObjectSetMD5(entries, VersionKey.VERSION_1))
    }

    @Test
    fun insertionOrderDoesNotChangeTheSignature() {
        val a = params("gid" to "g1", "ucode" to "u1", "page" to 2)
        val b = params("page" to 2, "gid" to "g1", "ucode" to "u1")
        assertEquals(
            SecrecyMD5Util.getObjectSetMD5(a, VersionKey.VERSION_1),
            SecrecyMD5Util.getObjectSetMD5(b, VersionKey.VERSION_1)
        )
    }

    @Test
    fun nullValuesAreLeftOut() {
        // A null value drops its key entirely, so adding it cannot change the signature.
        val withNull = params("gid" to "g1", "kname" to null)
        val without = params("gid" to "g1")
        assertEquals(
            SecrecyMD5Util.getObjectSetMD5(without, VersionKey.VERSION_1),
            SecrecyMD5Util.getObjectSetMD5(withNull, VersionKey.VERSION_1)
        )
    }

    @Test
    fun anyChangedValueChangesTheSignature() {
        val sign = SecrecyMD5Util.getObjectSetMD5(params("gid" to "g1", "page" to 1), VersionKey.VERSION_1)
        val other = SecrecyMD5Util.getObjectSetMD5(params("gid" to "g1", "page" to 2), VersionKey.VERSION_1)
        assertNotEquals(sign, other)
        // 32 characters are the 16 bytes of an MD5 digest in hex.
        assertEquals(32, sign.length)
        assertEquals(sign.lowercase(), sign)
    }
}
