package com.app.conversation.http.encrypt

import com.app.conversation.base.VZMD5
import com.app.conversation.http.VersionKey

/**
 * The dialog-key request signature.
 *
 * The entries are sorted by key, entries with a null value left out, and joined as
 * "k1=v1&k2=v2&…"; "&key=" and the version's key are appended, and the result is the lowercase
 * hex MD5 of that text (UTF-8). Values are written with toString().
 */
object SecrecyMD5Util {

    @JvmStatic
    fun getObjectSetMD5(entries: Set<Map.Entry<String, Any?>>, versionKey: VersionKey): String {
        return VZMD5.encrypt(signText(entries, versionKey))
    }

    /**
     * The text that is hashed.
     */
    @JvmStatic
    fun signText(entries: Set<Map.Entry<String, Any?>>, versionKey: VersionKey): String {
        val joined = entries.filter { it.value != null }
            .sortedBy { it.key }
            .joinToString("&") { "${it.key}=${it.value}" }
        return joined + "&key=" + versionKey.key
    }
}
