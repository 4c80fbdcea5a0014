package com.app.conversation.utils

import org.junit.Assert.assertEquals
import org.junit.Assume.assumeTrue
import org.junit.Test
import java.util.Calendar

/**
 * The conversation list's last-message time (ChatTimeUtil.groupLastMsgTimeFormat).
 * WAITING: ChatTimeUtil needs BaseApplication and R in the build.
 */
class ChatTimeUtilTest {

    private fun daysAgoAtNoon(days: Int): Long {
        val c = Calendar.getInstance()
        c.add(Calendar.DAY_OF_MONTH, -days)
        c.set(Calendar.HOUR_OF_DAY, 12)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MILLISECOND, 0)
        return c.timeInMillis
    }

    @Test
    fun recentTimes() {
        val now = System.currentTimeMillis()
        assertEquals("", ChatTimeUtil.groupLastMsgTimeFormat(0L))
        assertEquals("刚刚", ChatTimeUtil.groupLastMsgTimeFormat(now - 20_000))
        assertEquals("5分钟前", ChatTimeUtil.groupLastMsgTimeFormat(now - 5 * 60_000 - 10_000))
    }

    @Test
    fun earlierTodayShowsTheTime() {
        val c = Calendar.getInstance()
        // Needs an hour of today behind us.
        assumeTrue(c.get(Calendar.HOUR_OF_DAY) >= 2)
        c.set(Calendar.HOUR_OF_DAY, 0)
        c.set(Calendar.MINUTE, 30)
        assertEquals("00:30", ChatTimeUtil.groupLastMsgTimeFormat(c.timeInMillis))
    }

    @Test
    fun olderDaysByCalendarDay() {
        assertEquals("昨天", ChatTimeUtil.groupLastMsgTimeFormat(daysAgoAtNoon(1)))
        assertEquals("前天", ChatTimeUtil.groupLastMsgTimeFormat(daysAgoAtNoon(2)))
        val old = daysAgoAtNoon(10)
        assertEquals(DateUtil.format("MM-dd", old), ChatTimeUtil.groupLastMsgTimeFormat(old))
    }
}
