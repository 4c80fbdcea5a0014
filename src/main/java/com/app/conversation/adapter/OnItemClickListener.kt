/*
 * Adapters call these with the tapped row's item; SimpleOnItemClickListener lets a caller override
 * only the callbacks it needs.
 */
package com.app.conversation.adapter

/**
 * Click and delete callbacks of a list row, handed the row's data.
 */
interface OnItemClickListener<T> {
    fun onItemClick(data: T)
    fun onDelete(data: T)
}

/**
 * An [OnItemClickListener] whose callbacks do nothing until overridden.
 */
open class SimpleOnItemClickListener<T> : OnItemClickListener<T> {
    override fun onItemClick(data: T) {}
    override fun onDelete(data: T) {}
}
