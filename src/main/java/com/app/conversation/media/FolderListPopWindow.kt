/*
 * Builds a full-width popup holding a RecyclerView of folders backed by FolderAdapter. Callers
 * fill the public adapter with data. Tapping a row passes that folder to listener, highlights the
 * row and dismisses the popup.
 */
package com.app.conversation.media

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.conversation.R
import com.app.conversation.bean.FolderBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import android.view.View

class FolderListPopWindow(val context: Context, val listener: FolderChooseListener): PopupWindow(context) {
    /**
     * Lazy, but first touched in init when it is attached to the RecyclerView, so it exists as
     * soon as the popup is constructed.
     */
    val adapter: FolderAdapter by lazy {
        FolderAdapter(
            R.layout.list_item_folder,
            ArrayList()
        )
    }

    init {
        // The layout is inflated without a parent, so its root layout params are ignored; the
        // popup's width and height below decide the size.
        val recyclerView = LayoutInflater.from(context).inflate(R.layout.popwindow_list, null) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        recyclerView.addOnItemTouchListener(object : OnItemClickListener(){
            override fun onSimpleItemClick(
                baseQuickAdapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // The listener receives the folder before the highlight changes and the window
                // closes. getItem can yield null, hence the nullable parameter.
                listener.chooseFolder(adapter.getItem(position))
                adapter.setItemSelected(position)
                dismiss()
            }
        })

        contentView = recyclerView
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Being focusable and outside-touchable, together with a non-null background drawable,
        // lets a touch outside the popup dismiss it.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(BitmapDrawable())
    }

    interface FolderChooseListener {
        fun chooseFolder(data: FolderBean?)
    }
}
