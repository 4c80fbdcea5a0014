// Stand-in for BaseRecyclerViewAdapterHelper's MultiItemEntity (not served at v2 here): an item that
// tells BaseMultiItemQuickAdapter which of its layouts to use. The type is a property, the form in
// which ImageBean and VideoBean override it.
package com.chad.library.adapter.base.entity

interface MultiItemEntity {
    val itemType: Int
}
