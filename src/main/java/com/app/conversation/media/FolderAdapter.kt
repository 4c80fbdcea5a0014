/*
 * Binds folder rows in a list, showing each folder's cover, name and item count. Each row's
 * background reflects its select flag, and setItemSelected keeps at most one flag true before
 * redrawing every row.
 */
package com.app.conversation.media

import androidx.core.content.ContextCompat
import com.app.conversation.R
import com.app.conversation.bean.FolderBean
import com.app.conversation.image.TransformInfo
import com.app.conversation.utils.ImageTransformUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class FolderAdapter(resId: Int, dataList: MutableList<FolderBean>) : BaseQuickAdapter<FolderBean, BaseViewHolder>(resId, dataList) {
    override fun convert(holder: BaseViewHolder, item: FolderBean) {
        val info =
            TransformInfo.Builder().createRoundShape(5)
        ImageTransformUtil.loadImage(info, holder.getView(R.id.iv_cover), item.cover, R.drawable.ic_default_loading)
        holder.setText(R.id.text_name, item.name)
        holder.setText(R.id.text_count, item.count.toString())

        // Both branches set a colour, so a recycled row never keeps the highlight from a previous
        // item.
        if (item.select) {
            holder.setBackgroundColor(R.id.layout_folder, ContextCompat.getColor(mContext, R.color.bg_selected))
        } else {
            holder.setBackgroundColor(R.id.layout_folder, ContextCompat.getColor(mContext, R.color.white))
        }
    }

    fun setItemSelected(position: Int) {
        // Only the given index becomes selected. An out-of-range position leaves no row selected.
        data.forEachIndexed { index, folderBean ->
            folderBean.select = index == position
        }
        notifyDataSetChanged()
    }
}
