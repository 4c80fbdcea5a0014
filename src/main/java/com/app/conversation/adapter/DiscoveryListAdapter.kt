/*
 * Shows paged groups in a list. The paging library supplies each GroupBean through getItem, and
 * gid decides row identity in diffCallback. Each holder fills the group name, last-message time,
 * last-message text and avatar, and it forwards row taps to an optional listener set from outside.
 */
package com.app.conversation.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import com.app.conversation.R
import com.app.conversation.bean.GroupBean
import com.app.conversation.utils.ChatTimeUtil
import com.app.conversation.utils.ChatUtils
import com.app.conversation.utils.loadUserAvatar

class DiscoveryListAdapter : PagingDataAdapter<GroupBean, DiscoveryListAdapter.DiscoveryViewHolder>(diffCallback) {
    /**
     * The listener is null until it is set, and while it is null row taps do nothing.
     */
    private var onItemClickListener : OnItemClickListener<GroupBean>? = null
    fun setOnItemClickListener(listener: OnItemClickListener<GroupBean>?) { onItemClickListener = listener }

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<GroupBean>() {
            override fun areItemsTheSame(old: GroupBean, new: GroupBean) = old.gid == new.gid
            override fun areContentsTheSame(old: GroupBean, new: GroupBean) = old == new
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscoveryViewHolder {
        return DiscoveryViewHolder(parent)
    }

    override fun onBindViewHolder(holder: DiscoveryViewHolder, position: Int) {
        holder.bindTo(getItem(position))
    }

    inner class DiscoveryViewHolder(parent: ViewGroup) : MyViewHolder<GroupBean>(parent, R.layout.item_discovery) {

        override fun bindTo(data: GroupBean?) {
            itemView.apply {
                // The adapter's listener field is read when the tap happens, so a listener set
                // after binding still receives taps on rows already shown.
                findViewById<View>(R.id.layout_root).setOnClickListener {
                    // A placeholder row has no data, so its tap is ignored instead of passing null
                    // to the listener.
                    data?.let { group -> onItemClickListener?.onItemClick(group) }

                }
                findViewById<TextView>(R.id.text_group_name)?.text = data?.gname
                findViewById<TextView>(R.id.text_time)?.text =
                    ChatTimeUtil.groupLastMsgTimeFormat(data?.lasMsgTime ?: 0L)
                findViewById<TextView>(R.id.text_msg)?.text = ChatUtils.getLastMsgText(data?.lastMsg)
                findViewById<ImageView>(R.id.iv_avatar)?.loadUserAvatar(data?.avatar)
            }
        }
    }
}
