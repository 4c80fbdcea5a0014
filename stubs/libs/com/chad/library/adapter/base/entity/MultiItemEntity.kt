// Stand-in for BaseRecyclerViewAdapterHelper's MultiItemEntity (not served at v2 here): an item that
// tells BaseMultiItemQuickAdapter which of its layouts to use.
package com.chad.library.adapter.base.entity

interface MultiItemEntity {
    val itemType: Int
}
