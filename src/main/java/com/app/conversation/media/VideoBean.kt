/*
 * Holds one video list entry whose item type is 0 for an Int path, otherwise 1.
 */
package com.app.conversation.media

import com.chad.library.adapter.base.entity.MultiItemEntity

data class VideoBean(val path: Any, var duration: Long, val parentName: String) : MultiItemEntity {
    override val itemType: Int
        get() = if (path is Int) {
            0
        }else {
            1
        }

    var size = 0L
}
