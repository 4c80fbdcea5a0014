package com.app.conversation.bean

/**
 * 消息列表实体
 */
class MessageListEntity(
    /**
     * 消息列表
     * 包含多条消息记录
     */
    val comments: List<MessageBean>
)
