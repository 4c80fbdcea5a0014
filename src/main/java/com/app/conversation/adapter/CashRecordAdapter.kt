/*
 * Binds paged cash records into list rows. The paging library supplies items through getItem, and
 * diffCallback tells it which rows moved (same id) and which rows changed (unequal records). Each
 * row's holder fills an avatar, a formatted time, a message with the nickname styled in place, and
 * an amount whose format string and text color depend on ftype.
 */
package com.app.conversation.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import com.app.conversation.R
import com.app.conversation.bean.CashRecord
import com.app.conversation.utils.DateUtil
import com.app.conversation.utils.loadUserAvatar
import com.app.conversation.utils.secondToMills
import com.app.conversation.utils.toMoneyFormat

class CashRecordAdapter : PagingDataAdapter<CashRecord, CashRecordAdapter.CashRecordViewHolder>(diffCallback) {

    companion object {
        /**
         * Identity is the id alone, so a record whose other fields change is handled as the same
         * row being updated rather than a removal plus an insert.
         */
        private val diffCallback = object : DiffUtil.ItemCallback<CashRecord>() {
            override fun areItemsTheSame(old: CashRecord, new: CashRecord) = old.id == new.id
            override fun areContentsTheSame(old: CashRecord, new: CashRecord) = old == new
        }
    }

    /**
     * The holder is built from the parent alone and its layout is fixed inside
     * CashRecordViewHolder, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CashRecordViewHolder {
        return CashRecordViewHolder(parent)

    }

    override fun onBindViewHolder(holder: CashRecordViewHolder, position: Int) {
        // getItem can return null for a placeholder that has not loaded yet, so bindTo takes a
        // nullable record.
        holder.bindTo(getItem(position))
    }

    inner class CashRecordViewHolder(parent: ViewGroup) : MyViewHolder<CashRecord>(parent, R.layout.list_itemt_cash_record) {

        override fun bindTo(data: CashRecord?) {
            itemView.apply {
                findViewById<ImageView>(R.id.iv_avatar).loadUserAvatar(data?.avatar)
                // A missing record or time falls back to 0 before formatting.
                findViewById<TextView>(R.id.text_time).text = DateUtil.format(data?.time?.secondToMills() ?: 0)
                // msg is a template with one %s slot for the nickname; with no template the
                // message is just the nickname. For example, msg "%s sent" with nickname "Amy"
                // gives "Amy sent".
                val tempMsg = data?.msg ?: "%s"
                val msg = String.format(tempMsg, data?.nickname)
                // Only the first occurrence of the nickname in the formatted message is styled.
                val startIdx = msg.indexOf(data?.nickname ?: "")
                val builder = SpannableString(msg)
                val nickLength = data?.nickname?.length
                // Highlight the nickname inside the message when it is present and non-empty
                if (startIdx < 0 || (nickLength != null && nickLength == 0)) {
                    findViewById<TextView>(R.id.text_action).text = msg
                } else {
                    // In the example above, startIdx 0 plus length 3 gives endIdx 3, which covers
                    // "Amy".
                    val endIdx = startIdx + (nickLength ?: 0)
                    builder.setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(context, R.color.personInfoTextColor)
                        ),
                        startIdx, endIdx, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    // The size is 15 in density-independent pixels because the second argument is
                    // true.
                    builder.setSpan(
                        AbsoluteSizeSpan(15, true),
                        startIdx,
                        endIdx,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    findViewById<TextView>(R.id.text_action).text = builder
                }
                // ftype 1 uses the reduce format and one color; every other value, including a
                // null record, uses the add format and the other color.
                if (data?.ftype == 1) {
                    findViewById<TextView>(R.id.text_money).text = String.format(context.getString(R.string.format_reduce_money),data?.amount?.toMoneyFormat())
                    findViewById<TextView>(R.id.text_money).setTextColor(Color.parseColor("#D7442A"))
                } else {
                    findViewById<TextView>(R.id.text_money).text = String.format(context.getString(R.string.format_add_money),data?.amount?.toMoneyFormat())
                    findViewById<TextView>(R.id.text_money).setTextColor(Color.parseColor("#09922C"))
                }

            }
        }
    }
}
