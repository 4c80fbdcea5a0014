/*
 * Switches the status bar between dark and light content. The first call to setStatusBarTextColor
 * probes the device and stores the result in currentOs. Each call then dispatches either to a
 * vendor window flag set through reflection or to the platform systemUiVisibility flags.
 * Reflection failures in the vendor paths are printed and swallowed.
 */
package com.app.conversation.utils

import android.app.Activity
import android.os.Build
import android.os.Environment
import android.view.View
import java.io.File
import java.io.FileInputStream
import java.util.Locale
import java.util.Properties

/*
 * 一些厂商会修改原生的StatusBar逻辑, 需要另外适配:
 *      1. Flyme
 *      2. MIUI
 */
object StatusBarTextColorUtil {
    /**
     * 0 means the device has not been detected yet; the other values are the codes stored after
     * detection.
     */
    private var currentOs = 0
    private var MIUI = 1
    private var FLYME = 2
    private var ANDROID = 3
    private var NA = 4

    private fun setStatusBarTextColorByNative(activity: Activity, dark: Boolean) {

        val window = activity.window

        // 状态栏字体颜色转换

        val decorView = window.decorView

        // Both branches replace the whole systemUiVisibility value and drop any other flags. Dark
        // adds SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which draws dark content on the bar.
        if (dark) {

            // 需要设置这个 flag 才能设置状态栏颜色

            // 需要设置这个 flag 才能设置状态栏字体颜色

            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        } else {

            // 需要设置这个 flag 才能设置状态栏颜色

            // 清除字体颜色也用状态栏颜色

            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

        }

    }

    private fun setStatusBarTextColorByFlyMe(activity: Activity, dark: Boolean) {

        try {
            val window = activity.window
            val lp = window.attributes
            val layoutParams = Class.forName("android.view.WindowManager\$LayoutParams")
            val darkFlag = layoutParams.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meizuFlags = layoutParams.getDeclaredField("meizuFlags")
            darkFlag.isAccessible = true
            meizuFlags.isAccessible = true
            // The flag is a static field, so it is read with a null receiver. The window's flags
            // are ORed with it for dark and masked with its inverse otherwise.
            val bit = darkFlag.getInt(null)
            var value = meizuFlags.getInt(lp)
            if (dark) {
                value = value or bit
            } else {
                value = value and bit.inv()
            }
            meizuFlags.setInt(lp, value)
            // Changes to the attributes only take effect once they are written back to the window.
            activity.window.setAttributes(lp)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun setStatusBarTextColorByMiUI(activity: Activity, dark: Boolean) {

        val window = activity.window

        val clazz = window.javaClass

        try {

            val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")

            val tranceFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")

            val darkModeFlag = tranceFlag.getInt(layoutParams)

            // setExtraFlags takes a value and a mask. Passing the flag as both sets it; passing 0
            // with the flag as mask clears it.
            val extraFlagField = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)

            if (dark) {

                extraFlagField.invoke(window, darkModeFlag, darkModeFlag)

                //状态栏透明且黑色字体

            } else {

                extraFlagField.invoke(window, 0, darkModeFlag)

                //清除黑色字体

            }

        } catch (e: Exception) {

            e.printStackTrace()

        }

    }

    private val isFlyme: Boolean
        get() = Build.MANUFACTURER.lowercase(Locale.getDefault()).contains("meizu")

    private val isMiUI: Boolean
        get() {
            try {

                val prop: Properties = Properties()
                // use closes the stream. A missing or unreadable file falls into the catch and
                // gives false.
                FileInputStream(File(Environment.getRootDirectory(), "build.prop")).use { prop.load(it) }
                val miuiVersion = prop.getProperty("ro.miui.ui.version.code", null)
                if (miuiVersion != null) {
                    val version = StringUtil.toInt(miuiVersion)
                    // Only a parsed value of exactly 4 counts; a missing property or any other
                    // value gives false.
                    if (version == 4) {
                        return true
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
            return false
        }

    fun setStatusBarTextColor(activity: Activity, dark: Boolean) {

        // Detection runs once per process, and later calls on any activity reuse its result.
        if (currentOs == 0) {

            if (isMiUI) {

                currentOs = MIUI

            } else if (isFlyme) {

                currentOs = ANDROID

            } else {

                currentOs = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ANDROID else NA

            }

        }

        // NA has no branch, so on devices detected as NA the call does nothing.
        if (currentOs == MIUI) {

            setStatusBarTextColorByMiUI(activity, dark)

        } else if (currentOs == FLYME) {

            setStatusBarTextColorByFlyMe(activity, dark)

        } else if (currentOs == ANDROID) {

            setStatusBarTextColorByNative(activity, dark)

        }

    }

}
