/*
 * Binds image-grid cells with two registered layouts: type 0 uses list_item_photo and type 1 uses
 * list_item_select_image. An item whose path is an Int only has its root sized to a square cell.
 * Any other item loads its image at that size, shows its select state and reports taps on the
 * select button through SelectListener with the holder's current position. setItemUnSelected
 * clears selection by matching the path text.
 */
package com.app.conversation.media

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import com.app.conversation.R
import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.ImageBean
import com.app.conversation.image.ImageClient
import com.app.conversation.utils.PixelUtil
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SelectImageAdapter(
        dataList: MutableList<ImageBean>) : BaseMultiItemQuickAdapter<ImageBean, BaseViewHolder>(dataList) {
    /**
     * Computed once: a quarter of the screen width minus 25 dp. For example, a 1080 px screen
     * where 25 dp is 75 px gives (1080 - 75) / 4 = 251.
     */
    val size: Int by lazy {
        ((BaseApplication.mScreenWidth - PixelUtil.dp2px(mContext, 25)) / 4F).toInt()
    }
    private var listener: SelectListener? = null
    fun setListener(listener: SelectListener?) { this.listener = listener }

    init {
        addItemType(0, R.layout.list_item_photo)
        addItemType(1, R.layout.list_item_select_image)
    }

    override fun convert(helper: BaseViewHolder?, item: ImageBean?) {
        if (item?.path is Int) {
            helper?.getView<View>(R.id.layout_root)?.layoutParams?.width = size
            helper?.getView<View>(R.id.layout_root)?.layoutParams?.height = size
        } else {
            val imageView: ImageView? = helper?.getView<ImageView>(R.id.iv_image)
            imageView?.scaleType = ImageView.ScaleType.CENTER_CROP
            ImageClient.with(mContext).resize(size, size).showImage(item?.path, imageView)
            // item is non-null here because a null item takes the Int check's else branch only
            // when it is not null.
            helper?.getView<ImageButton>(R.id.ib_select)?.isSelected = item!!.select
            helper?.addOnClickListener(R.id.ib_select)
            // layoutPosition is read at click time, so it stays correct after items move.
            helper?.getView<ImageButton>(R.id.ib_select)?.setOnClickListener { listener?.onSelectedChangeListener(helper.layoutPosition) }
        }
    }

    fun setItemUnSelected(path: String) {
        // Every item whose path string matches is cleared and refreshed, not only the first.
        data.forEachIndexed { index, bean ->
            if (bean.path.toString() == path) {
                bean.select = false
                notifyItemChanged(index)
            }
        }
    }

    interface SelectListener {
        fun onSelectedChangeListener(position: Int)
    }
}
