package com.app.conversation.bean.event

/**
 * EventBus：登录成功。
 */
class LoginSuccessEvent
