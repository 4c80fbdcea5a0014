package com.app.conversation.utils

import net.sourceforge.pinyin4j.PinyinHelper

/**
 * 拼音索引用的字符判断；拼音本身由 pinyin4j 的 PinyinHelper 给出。
 */
object PinYinUtil {

    /**
     * 是否有拼音读音的汉字（基本区 \u4e00-\u9fa5 中 pinyin4j 有读音的字）。
     * A few hundred characters of that block have no reading in pinyin4j; they count as no Han
     * character here, so a caller may take the first reading without a null check.
     */
    @JvmStatic
    fun isHanYu(c: Char): Boolean {
        if (c !in '\u4e00'..'\u9fa5') return false
        val readings = PinyinHelper.toHanyuPinyinStringArray(c)
        return readings != null && readings.isNotEmpty()
    }

    /**
     * 是否英文字母 a-z / A-Z
     */
    @JvmStatic
    fun isLetter(c: Char): Boolean = c in 'a'..'z' || c in 'A'..'Z'
}
