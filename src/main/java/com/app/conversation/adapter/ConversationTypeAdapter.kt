/*
 * Binds each conversation type into a row of the given layout by copying its icon resource, name
 * and description into the matching views.
 */
package com.app.conversation.adapter

import com.app.conversation.R
import com.app.conversation.bean.OpenConversationTypeBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ConversationTypeAdapter(layout: Int) :
    BaseQuickAdapter<OpenConversationTypeBean, BaseViewHolder>(layout) {

    override fun convert(helper: BaseViewHolder, item: OpenConversationTypeBean) {
        helper.apply {
            setImageResource(R.id.icon, item.icon)
            setText(R.id.text_name, item.name)
            setText(R.id.text_desc, item.desc)
        }
    }

}
