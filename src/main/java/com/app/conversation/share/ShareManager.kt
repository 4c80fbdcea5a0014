/*
 * Sets up the Umeng SDK and its share platforms, then opens a share panel for an image. init
 * should run first so the platform keys are set before openShareBoard builds a ShareAction. The
 * panel offers only Weibo and QQ and shares a fixed text together with the bitmap.
 */
package com.app.conversation.share

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage

object ShareManager {

    const val share_a = "share_a"
    fun init(context: Context) {
        UMConfigure.init(
            context,
            "YOUR_UMENG_APP_KEY",
            "umeng",
            UMConfigure.DEVICE_TYPE_PHONE,
            ""
        );

        // SDK logging is switched on in every build.
        UMConfigure.setLogEnabled(true)
//配置微博
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "http://sns.whalecloud.com")
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY")
    }

    fun openShareBoard(
        activity: Activity,
        bitmap: Bitmap
    ) {
        ShareAction(activity)
            .withText("hello")
            .withMedia(UMImage(activity, bitmap).apply {
                // Shrinks the image by lowering its quality instead of scaling it down.
                compressStyle = UMImage.CompressStyle.QUALITY
            }).setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ)
            .setCallback(object : UMShareListener {
                // All four callbacks are empty, so start, success, error and cancel are ignored.
                override fun onStart(platform: SHARE_MEDIA?) {

                }

                override fun onResult(platform: SHARE_MEDIA?) {

                }

                override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {

                }

                override fun onCancel(platform: SHARE_MEDIA?) {

                }

            }).open()
    }
}
