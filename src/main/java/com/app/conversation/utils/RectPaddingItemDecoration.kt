/*
 * Staggers item insets: every item gets a top inset of padding, and its left inset steps down by
 * quarters across each group of four positions.
 */
package com.app.conversation.utils

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * 不等边距的间距获取
 */
class RectPaddingItemDecoration(val padding: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position: Int? = parent.layoutManager?.getPosition(view)

        // With padding 40, positions 0 to 3 get left insets of 40, 30, 20 and 10.
        when (position?.rem(4)) {
            0 -> outRect.set(padding, padding, 0, 0)
            1 -> outRect.set((padding * 0.75).toInt(), padding, 0, 0)
            2 -> outRect.set((padding * 0.5).toInt(), padding, 0, 0)
            3 -> outRect.set((padding * 0.25).toInt(), padding, 0, 0)
        }
    }
}
