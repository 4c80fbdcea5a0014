/*
 * Derives conversation-list preview text from a MessageBean and classifies group status codes.
 */
package com.app.conversation.utils

import com.app.conversation.R
import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.MessageBean
import com.app.conversation.constant.ConstantValue

object ChatUtils {
    /**
     * 获取会话列表中最后一条消息的展示文本
     */
    fun getLastMsgText(msg: MessageBean?) = when (msg?.ctype) {
        MessageBean.TEXT_MESSAGE -> {
            // Text previews read "nick:text". A null text shows as "null" in either form, while
            // unknown types and a null message fall back to the text or an empty string.
            msg.nickName?.let { "$it:${msg.data?.text}" } ?: msg.data?.text.toString()
        }

        MessageBean.IMAGE_MESSAGE -> {
            "${msg.nickName?.let { "$it:" } ?: ""}${BaseApplication.appContext.getString(R.string.text_image_message)}"
        }

        MessageBean.VIDEO_MESSAGE -> {
            "${msg.nickName?.let { "$it:" } ?: ""}${BaseApplication.appContext.getString(R.string.text_video_message)}"
        }

        else -> {
            msg?.data?.text ?: ""
        }
    }

    fun isLocalGroup(status: Int): Boolean {
        // True only for the follow and join statuses.
        return status == ConstantValue.STATUS_FOLLOW || status == ConstantValue.STATUS_JOIN
    }
}
