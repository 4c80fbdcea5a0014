/*
 * Base activity whose onCreate paints the status bar white with light styling, unless a subclass
 * has cleared isInitStatusBarColor, and locks the orientation to portrait. The back button handler
 * finishes the activity, and refresh is an empty hook for subclasses.
 */
package com.app.conversation.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.app.conversation.R
import com.githang.statusbar.StatusBarCompat

/**
 * Description: activity基类，实现沉浸状态等公共逻辑及功能
 */
open class BaseActivity : AppCompatActivity() {


    /**
     * Only read in onCreate, so a subclass must set it before super.onCreate runs, for example in
     * its initializer.
     */
    var isInitStatusBarColor = true //是否设置状态栏颜色

    /**
     * 更改了数据之后，需要更新UI
     */
    open fun refresh() {}

    @CallSuper
    open fun onBackButtonClick(view: View) {
        finish()
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isInitStatusBarColor) {
            initBarColor(R.color.white, true)
        }
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    }

    @CallSuper
    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Converts the resource id to a color int before StatusBarCompat applies it.
     */
    fun initBarColor(@ColorRes color: Int, isLight: Boolean) {
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, color), isLight)
    }

    /**
     * 设置状态栏透明
     *
     * @param tran true:透明
     */
    fun setStatusBarTran(tran: Boolean) {
        StatusBarCompat.setTranslucent(window, tran)
    }
}
