package com.app.conversation.utils

import android.graphics.BitmapFactory

/**
 * 图片类型判断，供大图浏览选择显示方式
 */
object ImageUtil {

    /** 普通图片 */
    const val TYPE_NORMAL = 0
    /** 动图 */
    const val TYPE_GIF = 1
    /** 长图或超大图，分块显示 */
    const val TYPE_LARGE = 2
    /** 无法解码 */
    const val TYPE_FAILED = 3

    // Larger than the usual maximum texture side: a plain ImageView can't draw it in one piece.
    private const val MAX_SIDE = 4096

    @JvmStatic
    fun getImageType(path: String): Int {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        val width = options.outWidth
        val height = options.outHeight
        if (width <= 0 || height <= 0) {
            return TYPE_FAILED
        }
        if ("image/gif" == options.outMimeType) {
            return TYPE_GIF
        }
        // A long picture: more than three times as tall as wide, or as wide as tall.
        if (width > MAX_SIDE || height > MAX_SIDE || height > width * 3 || width > height * 3) {
            return TYPE_LARGE
        }
        return TYPE_NORMAL
    }
}
