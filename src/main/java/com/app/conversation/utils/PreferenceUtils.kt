package com.app.conversation.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences 存取：值的类型由默认值（get）或值本身（put）决定。
 * String、Int、Long、Float、Boolean 原样存储；Double 以文本存储并读回 Double；其他对象存其 toString()。
 */
object PreferenceUtils {

    private const val FILE_NAME = "app_preferences"

    @JvmStatic
    fun get(context: Context, key: String, default: Any): Any? {
        return read(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE), key, default)
    }

    @JvmStatic
    fun put(context: Context, key: String, value: Any) {
        write(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE), key, value)
    }

    internal fun read(sp: SharedPreferences, key: String, default: Any): Any? {
        return when (default) {
            is String -> sp.getString(key, default)
            is Int -> sp.getInt(key, default)
            is Long -> sp.getLong(key, default)
            is Float -> sp.getFloat(key, default)
            is Boolean -> sp.getBoolean(key, default)
            is Double -> sp.getString(key, null)?.toDoubleOrNull() ?: default
            else -> sp.getString(key, default.toString())
        }
    }

    internal fun write(sp: SharedPreferences, key: String, value: Any) {
        val editor = sp.edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }
}
