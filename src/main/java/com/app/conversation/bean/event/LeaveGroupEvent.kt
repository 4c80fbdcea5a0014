package com.app.conversation.bean.event

/**
 * EventBus：已退出某个会话（粘性事件），聊天页收到后关闭。
 */
class LeaveGroupEvent
