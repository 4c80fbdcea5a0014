/*
 * Binds image beans to list rows, each showing a selectable background and a picture loaded with a
 * rounded shape. Selection and removal find beans by comparing each bean's url with the given
 * path. setSelectItem sets each bean's select flag and refreshes changed rows, and convert then
 * draws each row from that flag.
 */
package com.zenverio.vz.pro.adapter

import android.view.View
import android.widget.ImageView
import com.app.conversation.bean.ImageSelectBean
import com.app.conversation.image.TransformInfo
import com.app.conversation.utils.ImageTransformUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.app.conversation.R

class ImageSelectAdapter(resId: Int, dataList: ArrayList<ImageSelectBean>)
    : BaseQuickAdapter<ImageSelectBean, BaseViewHolder>(resId, dataList) {


    override fun convert(helper: BaseViewHolder?, item: ImageSelectBean?) {
        val iv_image = helper?.getView<ImageView>(R.id.iv_image)

        helper?.getView<View>(R.id.image_bg)?.apply {
            // The background's selected state follows the bean's select flag, so a
            // notifyItemChanged after changing select redraws it.
            isSelected = item!!.select
        }
        val reqOption = TransformInfo.Builder().createRoundShape(2)
        ImageTransformUtil.loadImage(reqOption, iv_image!!, item!!.url, R.drawable.ic_default_loading)
    }

    fun containsImage(path: String) : Boolean {
        for (bean in data){
            if (bean.url == path) {
                return true
            }
        }
        return false
    }

    /**
     * Selects every bean whose url equals path and clears all others, notifying only rows whose
     * flag changed; returns the last newly selected index, or 0 if none changed, so a match that
     * was already selected also yields 0.
     */
    fun setSelectItem(path: String) : Int{
        var position = 0
        data.forEachIndexed { index, bean ->
            if (bean.url == path && !bean.select){
                bean.select = true
                notifyItemChanged(index)
                position = index
            }
            if (bean.url != path && bean.select){
                bean.select = false
                notifyItemChanged(index)
            }
        }
        return position
    }

    fun removeSelect(path: String){
        data.forEachIndexed { index, bean ->
            if (bean.url == path){
                // Removes only the first bean with a matching url; returning here stops the loop
                // once the list has shifted.
                remove(index)
                return
            }
        }
    }
}
