/*
 * Reads the device locale and keeps a stored offset between server and device clocks.
 * getServerTime adds the offset written by saveServerTimeInterval to the device clock, so before
 * any save the default of 0 returns the device time unchanged.
 */
package com.app.conversation.utils

import android.content.Context
import android.os.Build
import com.app.conversation.constant.BaseConfigKey
import java.util.Locale
import kotlin.text.equals

object EnvUtil {

    @JvmStatic
    fun getLocaleLanguage(context: Context): String {
        return getLocale(context).language
    }

    @JvmStatic
    fun getLocaleCountry(context: Context): String {
        return getLocale(context).country
    }

    @JvmStatic
    fun getLocale(context: Context): Locale {
        // On API 24 and later the first entry of the locale list is the primary locale, while
        // older versions expose a single locale field.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales[0]
        } else {
            context.resources.configuration.locale
        }
    }


    @JvmStatic
    fun isLanguageZh(context: Context): Boolean{
        // The match ignores case and region, so "ZH", zh-CN and zh-TW all count.
        return getLocaleLanguage(context).equals("zh",true)
    }

    @JvmStatic
    fun getServerTime(context: Context): Long{
        val mills = System.currentTimeMillis()
        val interval = PreferenceUtils.get(context,BaseConfigKey.SRV_TIME_INTERVAL,0L) as Long
        return mills+interval
    }

    @JvmStatic
    fun saveServerTimeInterval(context: Context,interval: Long){
        PreferenceUtils.put(context,BaseConfigKey.SRV_TIME_INTERVAL,interval)
    }

}
