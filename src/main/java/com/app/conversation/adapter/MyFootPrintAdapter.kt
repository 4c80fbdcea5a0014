/*
 * Shows paged footprint entries, each row with a group name, an avatar and an info line, and
 * passes taps to a listener. PagingDataAdapter feeds items through onBindViewHolder into the inner
 * FootPrintViewHolder, and diffCallback decides which rows change when a new page list arrives.
 * The click lambdas read onItemClickListener when tapped, not when bound, so a listener set or
 * replaced after rows are shown takes effect at once.
 */
package com.app.conversation.adapter

import android.text.TextUtils
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import com.app.conversation.R
import com.app.conversation.bean.FootPrintBean
import com.app.conversation.utils.loadUserAvatar

class MyFootPrintAdapter : PagingDataAdapter<FootPrintBean, MyFootPrintAdapter.FootPrintViewHolder>(
    diffCallback = diffCallback
) {
    /**
     * While null, taps on the delete button and on the row do nothing.
     */
    private var onItemClickListener: OnItemClickListener<FootPrintBean>? = null
    fun setOnItemClickListener(listener: OnItemClickListener<FootPrintBean>?) { onItemClickListener = listener }

    override fun onBindViewHolder(holder: FootPrintViewHolder, position: Int) {
        // getItem returns null for a position whose page is not loaded yet, so bindTo must accept
        // null.
        holder.bindTo(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FootPrintViewHolder {
        return FootPrintViewHolder(parent)
    }

    companion object {

        /**
         * Rows match by gid, so an entry whose other fields change is redrawn in place rather than
         * removed and inserted; areContentsTheSame uses equals to decide whether that rebinding is
         * needed.
         */
        private val diffCallback = object : DiffUtil.ItemCallback<FootPrintBean>() {
            override fun areItemsTheSame(
                oldItem: FootPrintBean,
                newItem: FootPrintBean
            ): Boolean = oldItem.gid == newItem.gid


            override fun areContentsTheSame(
                oldItem: FootPrintBean,
                newItem: FootPrintBean
            ): Boolean = oldItem == newItem
        }
    }

    /**
     * Inner so that the click handlers can reach the adapter's listener field.
     */
    inner class FootPrintViewHolder(parent: ViewGroup) :
        MyViewHolder<FootPrintBean>(parent, R.layout.list_item_my_footprint) {
        override fun bindTo(data: FootPrintBean?) {
            itemView.findViewById<TextView>(R.id.text_group_name)
                .text = data?.gname
            itemView.findViewById<ImageView>(R.id.iv_avatar)
                .loadUserAvatar(data?.avatar)
            // Null or empty info shows the tips_no_desc text instead, so this field is never left
            // blank.
            itemView.findViewById<TextView>(R.id.text_address).text =
                if (TextUtils.isEmpty(
                        data?.info
                    )
                ) itemView.context.getString(R.string.tips_no_desc) else data?.info

            itemView.findViewById<Button>(R.id.btn_delete).setOnClickListener {
                // A row bound to null (its page not loaded yet) ignores the tap.
                data?.let { onItemClickListener?.onDelete(it) }
            }
            itemView.findViewById<ConstraintLayout>(R.id.layout_root)
                .setOnClickListener {
                    data?.let { onItemClickListener?.onItemClick(it) }
                }
        }
    }


}
