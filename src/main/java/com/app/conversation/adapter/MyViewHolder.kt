/*
 * Base holder that inflates the given layout against the parent without attaching it, because
 * RecyclerView attaches the view itself. Subclasses fill the row in bindTo, which may receive
 * null.
 */
package com.app.conversation.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseViewHolder

abstract class MyViewHolder<T>(parent: ViewGroup, @LayoutRes layoutResId: Int) :
    BaseViewHolder(LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)) {
    abstract fun bindTo(data: T?)
}
