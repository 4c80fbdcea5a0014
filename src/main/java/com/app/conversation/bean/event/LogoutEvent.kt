package com.app.conversation.bean.event

/**
 * EventBus：已退出登录或注销账号。
 */
class LogoutEvent
