package com.app.conversation.utils

import android.content.Context
import com.app.conversation.base.BaseApplication

/**
 * 按文件名存取的 SharedPreferences，类型规则同 PreferenceUtils。
 */
object SPUtils {

    @JvmStatic
    fun get(fileName: String, key: String, default: Any): Any {
        val sp = BaseApplication.appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        return PreferenceUtils.read(sp, key, default) ?: default
    }

    @JvmStatic
    fun put(fileName: String, key: String, value: Any) {
        val sp = BaseApplication.appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        PreferenceUtils.write(sp, key, value)
    }
}
