/*
 * Binds friend-request rows, choosing which side's avatar and name to show by comparing
 * BaseApplication.userId with the request's cuid. convert sets the avatar, name, text, time and an
 * optional amount, then picks a status label from cstatus and the viewer's role. Only a waiting
 * request where the current user is not the sender gets a highlighted status view whose tap calls
 * listener.agree with the request id.
 */
package com.app.conversation.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.NewFriendInfo
import com.app.conversation.constant.ConstantValue
import com.app.conversation.utils.ChatTimeUtil
import com.app.conversation.utils.loadUserAvatar
import com.app.conversation.utils.secondToMills
import com.app.conversation.utils.toMoneyFormat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.app.conversation.R

class NewFriendListAdapter(res: Int, val listener: ActionClickListener) :
    BaseQuickAdapter<NewFriendInfo, BaseViewHolder>(res) {

    interface ActionClickListener {
        fun agree(id: String)
    }


    override fun convert(helper: BaseViewHolder?, item: NewFriendInfo?) {
        // true when the current user sent the request
        val isSender = BaseApplication.userId == item?.cuid
        // The sender sees avatar and nickname; anyone else sees cavatar and cnikename.
        val avatar = if (isSender) item?.avatar else item?.cavatar
        val nickname = if (isSender) item?.nickname else item?.cnikename
        helper?.getView<ImageView>(R.id.iv_avatar)?.loadUserAvatar(avatar)
        helper?.setText(R.id.text_name, nickname)
        helper?.setText(R.id.text_desc, item?.cc)
        // A null item gives time 0, which still goes through secondToMills before formatting.
        helper?.setText(R.id.text_time, getTimeFormat(item?.created_time ?: 0))
        helper?.addOnClickListener(R.id.text_status)
        val moneyText = helper?.getView<TextView>(R.id.text_money)
        // A null item, or an amount of 0 or below, hides the amount. For example, amount 0 gives
        // GONE, while amount 5 fills format_money with the toMoneyFormat of 5 and shows it.
        if ((item?.amount ?: 0) <= 0) {
            moneyText?.visibility = View.GONE
        } else {
            moneyText?.text = mContext.getString(
                R.string.format_money,
                item?.let { it.amount.toMoneyFormat() })
            moneyText?.visibility = View.VISIBLE
        }
        val status = item?.cstatus
        var statusTxtRes = 0
        val statusTxt = helper?.getView<TextView>(R.id.text_status)
        // Rows are recycled, so the colour and background are reset here, and only the waiting
        // case changes them again. Without this reset, a row reused from a waiting request would
        // keep the accent colour and the bg_contacts_add background.
        statusTxt?.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent))
        statusTxt?.setTextColor(
            ContextCompat.getColor(mContext, R.color.black_alpha85)
        )
        helper?.getView<TextView>(R.id.label_request)?.visibility =
            if (isSender) View.VISIBLE else View.GONE
        when (status) {
            ConstantValue.FRIEND_STATUS_WAITING -> {
                if (isSender) {
                    statusTxtRes = R.string.text_waiting
                } else {
                    statusTxtRes = R.string.text_accept
                }
                statusTxt?.setTextColor(
                    ContextCompat.getColor(mContext, R.color.colorAccent)
                )
                if (!isSender) {
                    statusTxt?.setBackgroundResource(R.drawable.bg_contacts_add)
                    statusTxt?.setOnClickListener {
                        listener.agree(item!!.id)
                    }
                }
            }
            ConstantValue.FRIEND_STATUS_REFUSED -> {
                if (isSender) {
                    statusTxtRes = R.string.text_already_rejected
                } else {
                    statusTxtRes = R.string.text_already_refused
                }
            }
            ConstantValue.FRIEND_STATUS_RECEIVED -> {
                if (isSender) {
                    statusTxtRes = R.string.text_already_received
                } else {
                    statusTxtRes = R.string.text_already_agree
                }
            }
            // An outdated request shows the same text to the sender and the receiver.
            ConstantValue.FRIEND_STATUS_OUTDATE -> {
                statusTxtRes = R.string.text_out_date
            }
        }
        statusTxt?.setText(statusTxtRes)
    }

    private fun getTimeFormat(time: Long): String? {
        return ChatTimeUtil.groupLastMsgTimeFormat(time.secondToMills())
    }


}
