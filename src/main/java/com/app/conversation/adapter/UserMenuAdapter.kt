/*
 * Fills each menu row with the title, subtitle and icon of a UserMenuBean.
 */
package com.app.conversation.adapter

import android.widget.ImageView
import com.app.conversation.R
import com.app.conversation.bean.UserMenuBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class UserMenuAdapter(resId: Int) : BaseQuickAdapter<UserMenuBean, BaseViewHolder>(resId) {

    override fun convert(helper: BaseViewHolder?, item: UserMenuBean?) {
        helper?.setText(R.id.text_menu, item?.title)
        helper?.setText(R.id.text_sub_title, item?.subTitle)
        // A null item or iconRes falls back to 0, which leaves the ImageView with no drawable.
        helper?.getView<ImageView>(R.id.icon_menu)?.setImageResource(item?.iconRes ?: 0)
    }
}
