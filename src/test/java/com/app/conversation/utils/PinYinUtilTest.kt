/*
 * Pins down what the contact index letter depends on: which chars PinYinUtil takes as Han or as
 * Latin letters, that every Han char it accepts has a pinyin4j reading, and how the resulting keys
 * sort. Han detection needs a reading, not just a place in the block.
 */
package com.app.conversation.utils

import net.sourceforge.pinyin4j.PinyinHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Locale

/**
 * The contact index letter (ContactsRepository.getPinYin) rests on these: a leading Han character
 * is grouped by its pinyin reading, a leading Latin letter by itself, anything else under "#".
 */
class PinYinUtilTest {

    @Test
    fun hanCharactersAreRecognised() {
        // '一' and '龥' are U+4E00 and U+9FA5, the two ends of the range walked in the reading test.
        for (c in "张李王赵一龥") {
            assertTrue("$c", PinYinUtil.isHanYu(c))
        }
        // The emoji splits into two UTF-16 surrogate chars, each checked on its own.
        for (c in "aZ1#_ 。，ａ😀".toCharArray()) {
            assertFalse("$c", PinYinUtil.isHanYu(c))
        }
        // In the Han block but without a reading in pinyin4j: grouped under "#", not as Han.
        assertFalse(PinYinUtil.isHanYu('\u4e06'))
    }

    @Test
    fun onlyLatinLettersAreLetters() {
        for (c in "aAzZmQ") {
            assertTrue("$c", PinYinUtil.isLetter(c))
        }
        for (c in "张1#é ß_".toCharArray()) {
            assertFalse("$c", PinYinUtil.isLetter(c))
        }
    }

    @Test
    fun everyHanCharacterHasAReadingToGroupBy() {
        // ContactsRepository takes element 0 of the reading array without a null check.
        for (c in '\u4e00'..'\u9fa5') {
            if (PinYinUtil.isHanYu(c)) {
                val readings = PinyinHelper.toHanyuPinyinStringArray(c)
                assertTrue("$c has no reading", readings != null && readings.isNotEmpty())
            }
        }
        // Readings end in a tone digit, so 张 keys as ZHANG1, not ZHANG; Locale.ROOT keeps the
        // upper-casing independent of the default locale.
        assertEquals("ZHANG1", PinyinHelper.toHanyuPinyinStringArray('张')[0].uppercase(Locale.ROOT))
        assertEquals("LI3", PinyinHelper.toHanyuPinyinStringArray('李')[0].uppercase(Locale.ROOT))
    }

    @Test
    fun groupsSortWithHashFirstThenLetters() {
        // The index keys the repository sorts by: "#" (0x23) comes before every letter.
        val keys = listOf("ZHANG1", "#", "A", "LI3", "B")
        assertEquals(listOf("#", "A", "B", "LI3", "ZHANG1"), keys.sorted())
    }
}
