package com.app.conversation.bean.event

/**
 * EventBus：登录失效（错误码 8/9/11），需要重新登录。
 */
class TokenInvalidEvent
