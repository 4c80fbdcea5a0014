/*
 * Checks DateUtil's formatting in local time, its count of calendar days between two instants,
 * isToday, and seconds text turned into millis. at builds local instants from a 1-based month, so
 * each case reads as a plain date and time.
 */
package com.app.conversation.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar
import java.util.Date

/**
 * The date rules behind the chat times (ChatTimeUtil) and the record and footprint times.
 */
class DateUtilTest {

    /**
     * Takes a 1-based month and converts it to Calendar's 0-based month. clear() zeroes the
     * milliseconds and other fields, so each instant is exact to the minute.
     */
    private fun at(year: Int, month: Int, day: Int, hour: Int, minute: Int): Long {
        val c = Calendar.getInstance()
        c.clear()
        c.set(year, month - 1, day, hour, minute, 0)
        return c.timeInMillis
    }

    @Test
    fun formatsInLocalTime() {
        val t = at(2024, 3, 5, 9, 7)
        assertEquals("09:07", DateUtil.format("HH:mm", t))
        assertEquals("03-05", DateUtil.format("MM-dd", t))
        assertEquals("2024-03-05", DateUtil.format("yyyy-MM-dd", t))
        assertEquals("2024-03-05 09:07", DateUtil.format("yyyy-MM-dd HH:mm", t))
        // Without a pattern, format gives the same text as "yyyy-MM-dd HH:mm".
        assertEquals("2024-03-05 09:07", DateUtil.format(t))
    }

    @Test
    fun intervalCountsCalendarDaysNotHours() {
        // 23:59 to 00:01 is one day, though only two minutes apart.
        assertEquals(1, DateUtil.getIntervalOfTwoDays(at(2024, 3, 4, 23, 59), at(2024, 3, 5, 0, 1)))
        // 00:01 to 23:59 of the same day is none.
        assertEquals(0, DateUtil.getIntervalOfTwoDays(at(2024, 3, 5, 0, 1), at(2024, 3, 5, 23, 59)))
        // 44 hours apart but two calendar days: the 3rd to the 5th.
        assertEquals(2, DateUtil.getIntervalOfTwoDays(at(2024, 3, 3, 12, 0), at(2024, 3, 5, 8, 0)))
        // Across a month end and a leap day.
        assertEquals(2, DateUtil.getIntervalOfTwoDays(at(2024, 2, 28, 10, 0), at(2024, 3, 1, 10, 0)))
        // The count is negative when the second instant is the earlier one.
        assertEquals(-1, DateUtil.getIntervalOfTwoDays(at(2024, 3, 5, 10, 0), at(2024, 3, 4, 10, 0)))
    }

    @Test
    fun todayIsTheCurrentCalendarDay() {
        val now = System.currentTimeMillis()
        assertTrue(DateUtil.isToday(Date(now)))
        val c = Calendar.getInstance()
        c.timeInMillis = now
        c.add(Calendar.DAY_OF_MONTH, -1)
        assertFalse(DateUtil.isToday(Date(c.timeInMillis)))
        c.add(Calendar.DAY_OF_MONTH, 2)
        assertFalse(DateUtil.isToday(Date(c.timeInMillis)))
        // From now to tomorrow at the same time is one day.
        assertEquals(1, DateUtil.getIntervalOfTwoDays(now - 0L, c.timeInMillis))
    }

    @Test
    fun secondsTextBecomesMillis() {
        // Seconds text times 1000: 1700000000 becomes 1700000000000.
        assertEquals(1700000000000L, DateUtil.strToMills("1700000000"))
        // Text that doesn't parse gives 0.
        assertEquals(0L, DateUtil.strToMills("not a time"))
    }
}
