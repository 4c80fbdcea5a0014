package com.app.conversation.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.app.conversation.bean.GroupInfo

/**
 * Draws a section header (the group's name, e.g. a pinyin initial) above the first row of each
 * group, and keeps the current group's header stuck to the top while its rows scroll under it.
 */
class StickySectionDecoration(context: Context?, private val callback: GroupInfoCallback) : RecyclerView.ItemDecoration() {
    interface GroupInfoCallback {
        fun getGroupInfo(position: Int): GroupInfo?
    }

    private val density = context?.resources?.displayMetrics?.density ?: 1f
    private val headerHeight = (24 * density).toInt()
    private val background = Paint().apply { color = Color.parseColor("#F2F2F2") }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textSize = 13 * density
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val info = callback.getGroupInfo(parent.getChildAdapterPosition(view).takeIf { it >= 0 } ?: return)
        if (info != null && info.position == 0) outRect.top = headerHeight
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val view = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(view)
            if (position < 0) continue
            val info = callback.getGroupInfo(position) ?: continue
            if (i != 0 && info.position != 0) continue
            var bottom = maxOf(headerHeight, view.top)
            if (i == 0 && info.position == info.groupLength - 1) bottom = minOf(bottom, view.bottom)
            c.drawRect(parent.paddingLeft.toFloat(), (bottom - headerHeight).toFloat(), (parent.width - parent.paddingRight).toFloat(), bottom.toFloat(), background)
            c.drawText(info.name ?: "", parent.paddingLeft + 16 * density, bottom - (headerHeight - textPaint.textSize) / 2 - textPaint.descent(), textPaint)
        }
    }
}
