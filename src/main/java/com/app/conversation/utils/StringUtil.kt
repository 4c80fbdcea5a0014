package com.app.conversation.utils

/**
 * 字符串工具
 */
object StringUtil {

    @JvmStatic
    fun isEmpty(str: String?): Boolean = str == null || str.isEmpty()

    /**
     * True for http:// and https:// addresses, in any case.
     */
    @JvmStatic
    fun isHttp(str: String): Boolean {
        return str.startsWith("http://", true) || str.startsWith("https://", true)
    }

    /**
     * 0 for null or text that is not a whole number.
     */
    @JvmStatic
    fun toInt(str: String?): Int = str?.trim()?.toIntOrNull() ?: 0

    /**
     * "a=1&b=2" to {a=1, b=2}; a value keeps any '=' after the first, a pair without '=' gets "".
     */
    @JvmStatic
    fun toMap(str: String): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        for (pair in str.split("&")) {
            if (pair.isEmpty()) continue
            val index = pair.indexOf('=')
            if (index < 0) {
                map[pair] = ""
            } else {
                map[pair.substring(0, index)] = pair.substring(index + 1)
            }
        }
        return map
    }
}
