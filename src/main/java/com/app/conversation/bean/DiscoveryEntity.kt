/*
 * Holds a mutable list of GroupBean items as one object.
 */
package com.app.conversation.bean

data class DiscoveryEntity(val list: MutableList<GroupBean>)
