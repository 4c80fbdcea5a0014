/*
 * Shows each user as an avatar image; an entry with a null or empty uid shows the ic_group_add
 * icon instead.
 */
package com.app.conversation.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.app.conversation.R
import com.app.conversation.bean.UserInfoBean
import com.app.conversation.utils.loadUserAvatar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class UserAvatarAdapter(resId: Int) : BaseQuickAdapter<UserInfoBean, BaseViewHolder>(resId) {
    override fun convert(helper: BaseViewHolder?, item: UserInfoBean?) {
        // The row layout's root view must be an ImageView, otherwise this cast throws.
        val view = helper?.itemView as ImageView
        item?.let { info ->
            if (TextUtils.isEmpty(info.uid)) {
                view.setImageResource(R.drawable.ic_group_add)
            } else {
                view.loadUserAvatar(info.avatar ?: "")
            }
        }
    }
}
