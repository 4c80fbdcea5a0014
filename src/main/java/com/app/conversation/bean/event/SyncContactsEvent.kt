package com.app.conversation.bean.event

/**
 * EventBus：好友关系有变，需要同步好友列表到本地。
 */
class SyncContactsEvent
