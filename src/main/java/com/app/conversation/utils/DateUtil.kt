package com.app.conversation.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 时间工具，按设备默认时区与本地日历计算。
 */
object DateUtil {

    private const val DEFAULT_PATTERN = "yyyy-MM-dd HH:mm"

    @JvmStatic
    fun format(pattern: String, mills: Long): String {
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(mills))
    }

    /**
     * 默认格式 yyyy-MM-dd HH:mm
     */
    @JvmStatic
    fun format(mills: Long): String = format(DEFAULT_PATTERN, mills)

    /**
     * Calendar days from the day of [from] to the day of [to]: 1 when [from] was yesterday,
     * whatever the hours; negative when [from] is the later day.
     */
    @JvmStatic
    fun getIntervalOfTwoDays(from: Long, to: Long): Int {
        val start = startOfDay(from)
        val end = startOfDay(to)
        // Rounded, so a day of 23 or 25 hours (daylight saving) still counts as one.
        return Math.round((end - start) / (24 * 60 * 60 * 1000.0)).toInt()
    }

    @JvmStatic
    fun isToday(date: Date): Boolean {
        return startOfDay(date.time) == startOfDay(System.currentTimeMillis())
    }

    /**
     * A time sent as text in seconds (as OSSTokenBean.expiration) in milliseconds; 0 when the
     * text is not a number.
     */
    @JvmStatic
    fun strToMills(seconds: String): Long {
        return (seconds.trim().toLongOrNull() ?: 0L) * 1000
    }

    private fun startOfDay(mills: Long): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = mills
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }
}
