/*
 * Binds the paged conversation list to rows: the paging library hands each GroupWithLastMsg to
 * onBindViewHolder, which passes it to GroupViewHolder.bindTo to fill the avatar, name,
 * last-message text, time and unread badge. diffCallback treats two rows as the same conversation
 * when their gid matches, and rebinds only when the objects are unequal. Row taps and the delete
 * button both go to the one listener stored by setOnItemClickListener. The handlers read that
 * field when tapped, so a listener set after binding still receives them.
 */
package com.app.conversation.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import com.app.conversation.R
import com.app.conversation.bean.GroupWithLastMsg
import com.app.conversation.bean.msg
import com.app.conversation.utils.ChatTimeUtil
import com.app.conversation.utils.ChatUtils
import com.app.conversation.utils.loadUserAvatar

/**
 * The conversation list: each group with its last message, time and unread count. A click opens
 * the conversation, its delete action removes it.
 */
class GroupAdapter : PagingDataAdapter<GroupWithLastMsg, GroupAdapter.GroupViewHolder>(diffCallback) {
    /**
     * Null until setOnItemClickListener runs; taps before then do nothing.
     */
    private var onItemClickListener: OnItemClickListener<GroupWithLastMsg>? = null

    fun setOnItemClickListener(listener: OnItemClickListener<GroupWithLastMsg>) {
        onItemClickListener = listener
    }

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<GroupWithLastMsg>() {
            override fun areItemsTheSame(old: GroupWithLastMsg, new: GroupWithLastMsg) = old.groupBean.gid == new.groupBean.gid
            override fun areContentsTheSame(old: GroupWithLastMsg, new: GroupWithLastMsg) = old == new
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = GroupViewHolder(parent)

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        // getItem can return null for an item not yet loaded, so bindTo must accept null and show
        // empty fields.
        holder.bindTo(getItem(position))
    }

    inner class GroupViewHolder(parent: ViewGroup) : MyViewHolder<GroupWithLastMsg>(parent, R.layout.item_group) {
        override fun bindTo(data: GroupWithLastMsg?) {
            val group = data?.groupBean
            val lastMsg = data?.msg()
            itemView.findViewById<ImageView>(R.id.iv_avatar).loadUserAvatar(group?.avatar)
            itemView.findViewById<TextView>(R.id.text_group_name).text = group?.showName()
            // Prefers the text of msg(); when that is null, the group's stored lastMsg is shown
            // instead.
            itemView.findViewById<TextView>(R.id.text_msg).text = ChatUtils.getLastMsgText(lastMsg ?: group?.lastMsg)
            itemView.findViewById<TextView>(R.id.text_time).text =
                ChatTimeUtil.groupLastMsgTimeFormat(lastMsg?.createdTime ?: group?.lasMsgTime ?: 0L)
            itemView.findViewById<TextView>(R.id.text_unread).apply {
                val unread = group?.unReadNum ?: 0
                // Caps the badge: 7 shows "7" and 150 shows "99+"; a count of zero, or a null
                // group, hides it.
                text = if (unread > 99) "99+" else unread.toString()
                visibility = if (unread > 0) View.VISIBLE else View.GONE
            }
            itemView.findViewById<View>(R.id.layout_root).setOnClickListener { data?.let { onItemClickListener?.onItemClick(it) } }
            itemView.findViewById<View>(R.id.btn_delete).setOnClickListener { data?.let { onItemClickListener?.onDelete(it) } }
        }
    }
}
