/*
 * Shows paged group members: the paging library supplies each GroupMemberBean, and
 * MemberViewHolder.bindTo fills in the avatar and nickname. A tap on the whole row calls the
 * listener's onItemClick. diffCallback keeps a row for the same uid and rebinds it only when the
 * beans are unequal. Nothing here ever calls onDelete.
 */
package com.app.conversation.adapter

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import com.app.conversation.R
import com.app.conversation.bean.GroupMemberBean
import com.app.conversation.utils.loadUserAvatar

/**
 * Paged grid of a group's members, followers or footprints: avatar and name; a click opens the user.
 */
class GroupMemberAdapter : PagingDataAdapter<GroupMemberBean, GroupMemberAdapter.MemberViewHolder>(diffCallback) {
    private var onItemClickListener: OnItemClickListener<GroupMemberBean>? = null

    fun setOnItemClickListener(listener: OnItemClickListener<GroupMemberBean>) {
        onItemClickListener = listener
    }

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<GroupMemberBean>() {
            // Matching on uid lets a member whose nickname or avatar changed update in place,
            // rather than being removed and added again.
            override fun areItemsTheSame(old: GroupMemberBean, new: GroupMemberBean) = old.uid == new.uid
            override fun areContentsTheSame(old: GroupMemberBean, new: GroupMemberBean) = old == new
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MemberViewHolder(parent)

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        holder.bindTo(getItem(position))
    }

    inner class MemberViewHolder(parent: ViewGroup) : MyViewHolder<GroupMemberBean>(parent, R.layout.item_group_member) {
        override fun bindTo(data: GroupMemberBean?) {
            itemView.findViewById<ImageView>(R.id.iv_avatar).loadUserAvatar(data?.avatar)
            itemView.findViewById<TextView>(R.id.text_name).text = data?.nickname
            // A null item or a missing listener makes the tap a no-op.
            itemView.setOnClickListener { data?.let { onItemClickListener?.onItemClick(it) } }
        }
    }
}
