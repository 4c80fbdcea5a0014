/*
 * Keeps the identifier in shared preferences and in a volatile in-memory copy. getUdid is
 * synchronized, so concurrent first calls cannot generate and store two different values.
 */
package com.app.conversation.base

import android.content.Context
import java.util.UUID

/**
 * 设备标识：首次使用时生成一个随机 UUID 并保存，此后一直返回同一个值（卸载重装后会变）。
 */
object VZUdid {

    private const val FILE_NAME = "vz_udid"
    private const val KEY_UDID = "udid"

    @Volatile
    private var udid: String? = null

    @JvmStatic
    fun init(context: Context) {
        getUdid(context)
    }

    @JvmStatic
    @Synchronized
    fun getUdid(context: Context): String {
        udid?.let { return it }
        val sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        var value = sp.getString(KEY_UDID, null)
        // An empty stored value is treated like a missing one and replaced.
        if (value.isNullOrEmpty()) {
            // Gives 32 hex characters.
            value = UUID.randomUUID().toString().replace("-", "")
            sp.edit().putString(KEY_UDID, value).apply()
        }
        udid = value
        return value
    }
}
