/*
 * Turns millisecond timestamps into short labels for chat screens, using DateUtil for the calendar
 * checks and formatting. The group-list variant steps from seconds to minutes, then clock time,
 * then day names, then a month-day date. The message variant only distinguishes today, yesterday
 * and older.
 */
package com.app.conversation.utils

import com.app.conversation.R
import com.app.conversation.base.BaseApplication

import java.util.Date

import kotlin.jvm.JvmStatic

object ChatTimeUtil {
    /**
     * 群聊最后一条消息时间格式化，显示形式
     */
    @JvmStatic
    fun groupLastMsgTimeFormat(timeInMills: Long): String {

        // Computed before the zero check. A timestamp in the future gives a negative difference,
        // which skips both relative branches. Example: 150 seconds ago gives 2 minutes, so "2分钟前";
        // 3600 seconds gives 60 minutes and falls through to the today check.
        val diffSeconds = (System.currentTimeMillis() - timeInMills) / 1000
        return if (timeInMills == 0L) {
            ""
        } else if (diffSeconds in 0L..59) {
            "刚刚"
        } else if (diffSeconds / 60 in 1L..59) {
            "${(diffSeconds / 60).toInt()}分钟前"
        } else if (DateUtil.isToday(Date(timeInMills))) {
            val targetFormat = "HH:mm"
            DateUtil.format(targetFormat, timeInMills)
        } else {
            if (DateUtil.getIntervalOfTwoDays(timeInMills, System.currentTimeMillis()) == 1) {
                "昨天"
            } else if (DateUtil.getIntervalOfTwoDays(
                    timeInMills,
                    System.currentTimeMillis()
                ) == 2
            ) {
                "前天"
            } else {
                val targetFormat = "MM-dd"
                DateUtil.format(targetFormat, timeInMills)
            }
        }
    }

    /**
     * 对聊天消息的发送时间进行一次格式化
     */
    @JvmStatic
    fun chatMessageTimeFormat(mills: Long): String {
        return if (DateUtil.isToday(Date(mills))) {
            val targetFormat = "HH:mm"
            DateUtil.format(targetFormat, mills)
        } else {
            if (
                DateUtil.getIntervalOfTwoDays(
                    mills,
                    System.currentTimeMillis()
                ) == 1
            ) {
                // The yesterday label comes from a string resource with the HH:mm time filled in.
                String.format(
                    BaseApplication.appContext.getString(
                        R.string.format_yesterday_time,
                        DateUtil.format("HH:mm", mills)
                    )
                )
            } else {
                DateUtil.format("yyyy-MM-dd HH:mm", mills)
            }
        }
    }
}
