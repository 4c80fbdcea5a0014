package com.app.conversation.bean

/**
 * select is var so an item's selection can be toggled in place.
 */
data class ImageSelectBean(
    val url: String,
    var select: Boolean
)
