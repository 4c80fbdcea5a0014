/*
 * Carries a list of MessageBean items as one event object.
 */
package com.app.conversation.bean.event

import com.app.conversation.bean.MessageBean

class MessageListEvent(val list: List<MessageBean>)
