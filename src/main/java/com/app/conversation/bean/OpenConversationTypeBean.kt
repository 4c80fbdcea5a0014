package com.app.conversation.bean

/**
 * comment 会话页面打开方式
 */
data class OpenConversationTypeBean(
    val value: Int,
    val icon:Int,
    val name: String,
    val desc: String
)
