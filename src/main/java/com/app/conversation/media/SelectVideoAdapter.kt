/*
 * Binds a grid of video picker tiles, registering one layout for item type 0 and another for type
 * 1. Items whose path is an Int only have their root view sized to a square cell. Every other item
 * loads a thumbnail, fills in a missing file size and shows its duration. Such an item is half
 * transparent when it is too short or too large.
 */
package com.app.conversation.media

import android.widget.ImageView
import android.view.View

import com.app.conversation.R
import com.app.conversation.base.BaseApplication
import com.app.conversation.image.ImageClient
import com.app.conversation.utils.FileUtils
import com.app.conversation.utils.PixelUtil
import com.app.conversation.utils.timeToStr
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SelectVideoAdapter(dataList: MutableList<VideoBean>) : BaseMultiItemQuickAdapter<VideoBean, BaseViewHolder>(dataList) {

    /**
     * Computed once on first use as a quarter of the screen width minus 25dp. For example, on a
     * 1080px screen at 3x density: (1080 - 75) / 4 = 251.25, truncated to 251.
     */
    val size by lazy {
        ((BaseApplication.mScreenWidth - PixelUtil.dp2px(mContext, 25)) / 4f).toInt()
    }

    init {
        addItemType(0, R.layout.list_item_record)
        addItemType(1, R.layout.list_item_select_video)
    }

    override fun convert(helper: BaseViewHolder?, item: VideoBean?) {

        // Any other path, including null, goes to the thumbnail branch.
        if (item?.path is Int) {
            helper?.getView<View>(R.id.layout_root)?.apply {
                this.layoutParams?.width = size
                this.layoutParams?.height = size
            }

        } else {
            val iv = helper?.getView<ImageView>(R.id.iv_thumbnail)
            iv?.scaleType = ImageView.ScaleType.CENTER_CROP
            iv?.layoutParams?.height = size
            iv?.layoutParams?.width = size

            ImageClient.with(mContext)
                    .placeholder(R.drawable.ic_default_loading)
                    .error(R.drawable.ic_default_loading_failed)
                    .showImage(item?.path, iv)

            // Views are recycled, so alpha is reset first. Otherwise a holder dimmed for an
            // earlier item would stay dimmed.
            iv?.let {
                it.alpha = 1f
            }
            // A size of 0 means unknown. It is read from the file once and stored on the item, so
            // later binds reuse it.
            if (item != null && item.size == 0L) {
                item.size = FileUtils.getFileSize(item.path.toString())
            }
            // A zero duration clears the label and skips the dimming check.
            if (item?.duration == 0L) {
                helper?.setText(R.id.text_duration, "")
                return
            }
            helper?.setText(R.id.text_duration, item?.duration?.timeToStr())
            // Dim videos shorter than 3 seconds or larger than 40 MB
            if (item!!.duration < 3000 || item.size > 40 * 1024 * 1024) {
                iv?.let {
                    it.alpha = 0.5f
                }
            }
        }
    }
}
