/*
 * List item whose itemType is 0 when path is an Int, else 1; select stays mutable.
 */
package com.app.conversation.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class ImageBean(val path: Any, val folderName: String, var select: Boolean) : MultiItemEntity {
    override val itemType: Int
        get() = if (path is Int) {
            0
        } else {
            1
        }
}
