package com.app.conversation.image

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * 圆角：radius 以像素计，四个布尔值决定哪些角是圆的，其余保持直角。
 */
class GlideRoundTransform(
    private val radius: Int,
    private val topLeft: Boolean,
    private val topRight: Boolean,
    private val bottomLeft: Boolean,
    private val bottomRight: Boolean
) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        result.setHasAlpha(true)
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val w = width.toFloat()
        val h = height.toFloat()
        val r = radius.toFloat()
        canvas.drawRoundRect(RectF(0f, 0f, w, h), r, r, paint)
        // Square corners are painted back over the rounded ones that should stay square.
        if (!topLeft) canvas.drawRect(0f, 0f, r, r, paint)
        if (!topRight) canvas.drawRect(w - r, 0f, w, r, paint)
        if (!bottomLeft) canvas.drawRect(0f, h - r, r, h, paint)
        if (!bottomRight) canvas.drawRect(w - r, h - r, w, h, paint)
        return result
    }

    private fun corners(): Int {
        return (if (topLeft) 8 else 0) or (if (topRight) 4 else 0) or
                (if (bottomLeft) 2 else 0) or (if (bottomRight) 1 else 0)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
        messageDigest.update(ByteBuffer.allocate(8).putInt(radius).putInt(corners()).array())
    }

    override fun equals(other: Any?): Boolean {
        return other is GlideRoundTransform && other.radius == radius && other.corners() == corners()
    }

    override fun hashCode(): Int = ID.hashCode() * 31 * 31 + radius * 31 + corners()

    companion object {
        private const val ID = "com.app.conversation.image.GlideRoundTransform"
        private val ID_BYTES = ID.toByteArray(Key.CHARSET)
    }
}
