package com.app.conversation.utils

/**
 * 拼音索引用的字符判断；拼音本身由 pinyin4j 的 PinyinHelper 给出。
 */
object PinYinUtil {

    /**
     * 是否汉字（基本区 \u4e00-\u9fa5，pinyin4j 对这些字都有读音）
     */
    @JvmStatic
    fun isHanYu(c: Char): Boolean = c in '\u4e00'..'\u9fa5'

    /**
     * 是否英文字母 a-z / A-Z
     */
    @JvmStatic
    fun isLetter(c: Char): Boolean = c in 'a'..'z' || c in 'A'..'Z'
}
