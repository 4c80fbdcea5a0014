package com.app.conversation.utils

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Json 工具，全局共用一个 Gson 实例。
 */
object GsonUtils {

    private val gson = Gson()

    /**
     * Throws JsonSyntaxException on malformed text; "null" or an empty string gives null.
     */
    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>): T = gson.fromJson(json, clazz)

    @JvmStatic
    fun toJson(src: Any?): String = gson.toJson(src)

    /**
     * Throws if the text is not a JSON object.
     */
    @JvmStatic
    fun toJsonObject(json: String): JsonObject = JsonParser.parseString(json).asJsonObject
}
