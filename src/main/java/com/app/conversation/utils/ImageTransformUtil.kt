/*
 * Maps a TransformInfo shape to a Glide bitmap transformation and hands it to ImageClient with
 * placeholder and error drawables. loadImage chooses a circle, a uniform round or a per-corner
 * round, and converts the radius from dp to px. displayImage then always crops to the center
 * first, so the shape is cut from a filled frame.
 */
package com.app.conversation.utils

import android.widget.ImageView
import com.app.conversation.base.BaseApplication
import com.app.conversation.image.GlideCircleTransform
import com.app.conversation.image.GlideRoundTransform
import com.app.conversation.image.ImageClient
import com.app.conversation.image.TransformInfo
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop

object ImageTransformUtil {
    fun loadImage(info: TransformInfo, imageView: ImageView, url: Any?, loadingResId: Int, errorResId:Int = 0){
        // A type that matches none of the three branches loads nothing into the view.
        when (info.type) {
            TransformInfo.CIRCLE ->  // 圆形图片
                displayImage(GlideCircleTransform(), imageView, url, loadingResId, errorResId)
            TransformInfo.ROUND ->  // 圆角图片
                displayImage(GlideRoundTransform(PixelUtil.dp2px(BaseApplication.appContext, info.radius),true,true,true,true), imageView, url, loadingResId, errorResId)
            TransformInfo.PARTIAL_ROUND ->  // 部分圆角
                displayImage(GlideRoundTransform(
                    PixelUtil.dp2px(BaseApplication.appContext, info.radius),
                    info.isTopLeft,
                    info.isTopRight,
                    info.isBottomLeft,
                    info.isBottomRight), imageView, url, loadingResId, errorResId)
        }
    }
    private fun displayImage(transform: BitmapTransformation, imageView: ImageView, url: Any?, loadingResId: Int, errorResId:Int) {
        // CenterCrop runs before the shape transform, so the corners are cut on the cropped bitmap
        // rather than the source.
        val transformations = arrayOf<BitmapTransformation>(CenterCrop(),transform)
        ImageClient.with(imageView.context)
            .placeholder(loadingResId)
            .error(if (errorResId!=0) errorResId else loadingResId)
            .setTransformations(*transformations)
            .showImage(url, imageView)
    }
}
