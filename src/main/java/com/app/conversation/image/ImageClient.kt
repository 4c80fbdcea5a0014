package com.app.conversation.image

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.request.RequestOptions

/**
 * 图片加载（Glide）：ImageClient.with(context).placeholder(..).error(..).resize(w, h)
 * .setTransformations(..).showImage(url, imageView)
 */
object ImageClient {

    @JvmStatic
    fun with(context: Context): Request = Request(context)

    class Request internal constructor(private val context: Context) {
        private var placeholderResId = 0
        private var errorResId = 0
        private var width = 0
        private var height = 0
        private var transformations: Array<out BitmapTransformation> = emptyArray()

        fun placeholder(resId: Int): Request = apply { placeholderResId = resId }

        fun error(resId: Int): Request = apply { errorResId = resId }

        fun resize(width: Int, height: Int): Request = apply {
            this.width = width
            this.height = height
        }

        /**
         * Applied in order: CenterCrop then a shape cuts the shape out of the cropped picture.
         */
        fun setTransformations(vararg transformations: BitmapTransformation): Request = apply {
            this.transformations = transformations
        }

        /**
         * [url] is anything Glide loads: an http address, a file path, a Uri, a File or a
         * resource id. A null view does nothing; a null url shows the placeholder.
         */
        fun showImage(url: Any?, imageView: ImageView?) {
            imageView ?: return
            var options = RequestOptions()
            if (placeholderResId != 0) options = options.placeholder(placeholderResId)
            if (errorResId != 0) options = options.error(errorResId)
            if (width > 0 && height > 0) options = options.override(width, height)
            if (transformations.isNotEmpty()) options = options.transform(*transformations)
            Glide.with(context).load(url).apply(options).into(imageView)
        }
    }
}
