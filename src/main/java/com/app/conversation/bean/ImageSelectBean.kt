package com.app.conversation.bean

/**
 * isSelect is var so an item's selection can be toggled in place.
 */
data class ImageSelectBean(
    val url: String,
    var isSelect: Boolean
)
