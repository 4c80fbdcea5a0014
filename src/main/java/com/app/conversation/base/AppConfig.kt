/*
 * Holds app-wide device and version values and builds media URLs from a config stored as JSON in
 * preferences. softConfig re-reads and parses that JSON on every access, so getMediaUrl always
 * uses the latest saved value.
 */
package com.app.conversation.base

import android.content.pm.PackageManager
import android.os.Build
import com.app.conversation.bean.SoftConfigBean
import com.app.conversation.constant.ParamsKey
import com.app.conversation.utils.GsonUtils
import com.app.conversation.utils.PreferenceUtils
import com.app.conversation.utils.StringUtil

/**
 * 全局app配置
 */
object AppConfig {

    @Deprecated("")
    var PUSH_ID = ""
        private set

    //获取手机型号+系统版本
    val DEVICE_INFO: String = Build.MODEL + Build.VERSION.RELEASE

    //app版本
    val VERSION: String by lazy {
        // Computed once on first access; a missing package or version name gives an empty string.
        try {
            BaseApplication.appContext.packageManager.getPackageInfo(BaseApplication.appContext.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
    }

    //手机品牌
    val BRAND: String = Build.BRAND

    //1表示安卓
    const val DEVICE_TYPE = "1"

    val softConfig: SoftConfigBean?
        get() {
            val json: String = PreferenceUtils.get(BaseApplication.appContext, ParamsKey.soft_config, "").toString()
            // An empty stored string, the default, means no config has been saved, so null is
            // returned.
            if (json.isNotEmpty()) {
                return try {
                    GsonUtils.fromJson(json, SoftConfigBean::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            return null
        }

    fun getMediaUrl(path: String?): String {
        // Paths that StringUtil.isHttp accepts are returned unchanged; a null path is checked as
        // an empty string.
        if (StringUtil.isHttp(path?:"")) return path!!
        val config = softConfig
        return if (config != null && path != null) {
            // Relative paths get vdomain as a prefix, so "a.jpg" becomes vdomain + "a.jpg"; with
            // no config or a null path the result is an empty string.
            config.vdomain + path
        } else ""
    }
}
