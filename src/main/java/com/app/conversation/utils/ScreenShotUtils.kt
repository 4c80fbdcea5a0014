/*
 * Turns the activity window or a single view into a Bitmap. The View overload of viewToBitmap
 * checks the runtime type and routes ScrollView, ListView, WebView and RecyclerView to overloads
 * that size the bitmap to the full content height rather than the visible area. Any other view
 * falls back to its drawing cache. The list and recycler versions build and measure every item
 * off-screen, then stack the item bitmaps from top to bottom.
 */
package com.app.conversation.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.os.Handler
import android.view.PixelCopy
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.ScrollView

import androidx.collection.LruCache
import androidx.recyclerview.widget.RecyclerView

import com.app.conversation.base.BaseApplication

object ScreenShotUtils {
    /**
     * 截屏
     */
    fun screenShot(activity: Activity, block: (Bitmap?) -> Unit) {
        // The bitmap uses the screen size stored in BaseApplication. block runs on the main looper
        // and only when the copy succeeds, so on failure it is never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val bitmap =
                Bitmap.createBitmap(
                    BaseApplication.mScreenWidth,
                    BaseApplication.mScreenHeight,
                    Bitmap.Config.ARGB_8888
                )
            PixelCopy.request(
                activity.window, bitmap, { code ->
                    if (code == PixelCopy.SUCCESS) {
                        block.invoke(bitmap)
                    }
                }, Handler(activity.mainLooper)
            )
        } else {
            // decorView has static type View, so this call resolves to the generic overload.
            val decorView = activity.window.decorView
            block.invoke(viewToBitmap(decorView))
        }
    }

    /**
     * 特殊的View：ScrollView、ListView、RecyclerView、WebView 截屏转Bitmap
     */
    fun viewToBitmap(scrollView: ScrollView): Bitmap {
        // Summing the children's heights gives the full scrollable height. With no children, h
        // stays 0 and createBitmap throws.
        var h = 0
        for (i in 0 until scrollView.childCount) {
            val child = scrollView.getChildAt(i)
            h += child.height
        }
        val bitmap = Bitmap.createBitmap(scrollView.width, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        scrollView.draw(canvas)
        return bitmap
    }

    /*
     * 获取listView的快照
     * @param listView
     * @return
     */
    fun viewToBitmap(listView: ListView): Bitmap {
        val w = listView.width
        val itemAdapter = listView.adapter
        val itemscount = itemAdapter.count
        val itemViews = ArrayList<View>(itemscount)
        var totalHeight = 0 // 所有子项的累计高度

        // getView receives a null convertView, so each row is a new view. Its width is forced to
        // the list's width and its height is left unspecified, so it measures its natural height.
        for (i in 0 until itemscount) {
            val childView = itemAdapter.getView(i, null, listView)
            childView.measure(
                View.MeasureSpec.makeMeasureSpec(
                    w, View.MeasureSpec.EXACTLY
                ), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            itemViews.add(childView)
            totalHeight += childView.measuredHeight
        }
        // 绘制
        val bitmap = Bitmap.createBitmap(
            w, totalHeight, Bitmap.Config.ARGB_8888
        )
        val canvas: Canvas? = Canvas(bitmap)
        var top = 0
        for (childView in itemViews) {
            val childHeight = childView.measuredHeight
            // If a row's bitmap comes back null, the row is skipped, but top still advances by its
            // height and leaves a blank band.
            val layoutResult = viewToBitmap(childView, w, childHeight)
            layoutResult?.let { canvas?.drawBitmap(it, 0f, top.toFloat(), null) }

            top += childHeight
        }
        canvas?.save()
        canvas?.restore()
        return bitmap
    }

    /*
     * 按指定宽高布局view并返回其绘制缓存
     */
    private fun viewToBitmap(view: View, viewWidth: Int, viewHeight: Int): Bitmap? {
        view.layout(0, 0, viewWidth, viewHeight)
        view.buildDrawingCache()
        return view.drawingCache
    }

    /*
     * 获取recycleView的快照
     * @param view
     * @return
     */
    fun viewToBitmap(view: RecyclerView): Bitmap? {
        val adapter = view.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>?

        adapter ?: return null
        val itemcount = adapter.itemCount

        val paint = Paint()
        // maxMemory in KB divided by eight; for example, 256 MB gives 262144 / 8 = 32768. The
        // default sizeOf counts each entry as 1, so this caps the number of cached item bitmaps.
        val allCacheSize = (Runtime.getRuntime().maxMemory() / 1024).toInt()
        val cacheSize = allCacheSize / 8
        val lruCache = LruCache<String, Bitmap>(cacheSize)

        var totalHeight = 0 // 所有子项的累计高度
        for (i in 0 until itemcount) {
            // Each position gets a new holder that is created and bound directly through the
            // adapter, outside the RecyclerView's own recycling.
            val viewHolder = adapter.createViewHolder(view, adapter.getItemViewType(i))
            adapter.onBindViewHolder(viewHolder, i)
            viewHolder.itemView.measure(
                View.MeasureSpec.makeMeasureSpec(
                    view.width, View.MeasureSpec.EXACTLY
                ), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            viewHolder.itemView.layout(
                0,
                0,
                viewHolder.itemView.measuredWidth,
                viewHolder.itemView.measuredHeight
            )
            viewHolder.itemView.isDrawingCacheEnabled = true
            viewHolder.itemView.buildDrawingCache()
            val drawingCache = viewHolder.itemView.drawingCache
            drawingCache?.let { lruCache.put("$i", it) }

            totalHeight += viewHolder.itemView.measuredHeight
        }

        // Returning here stops createBitmap from getting a zero width or height, such as before
        // the list is measured.
        if (view.measuredWidth == 0 || totalHeight == 0) {
            return null
        }

        val totalBitmap = Bitmap.createBitmap(
            view.measuredWidth, totalHeight, Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(totalBitmap)
        canvas.drawColor(Color.WHITE)

        var top = 0
        for (i in 0 until itemcount) {
            // remove both fetches the entry and drops it. A position that is missing, because it
            // was evicted or had no cache, is skipped and does not advance top.
            val bitmap = lruCache.remove("$i")

            bitmap ?: continue

            canvas.drawBitmap(bitmap, 0f, top.toFloat(), paint)
            top += bitmap.height
        }
        return totalBitmap
    }

    /*
     * 获取webview的快照
     * @param webView
     * @return
     */
    fun viewToBitmap(webView: WebView): Bitmap? {
        try {
            val scale = webView.scale
            // Content height is scaled and rounded: 1000 at scale 1.5 gives 1500.5, so 1500.
            val webHeight = (webView.contentHeight * scale + 0.5).toInt()
            val bitmap = Bitmap.createBitmap(webView.width, webHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            webView.draw(canvas)
            return bitmap
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    /**
     * Overloads are chosen by static type, so callers holding a plain View land here. Each
     * branch's smart cast then selects the specific overload.
     */
    fun viewToBitmap(view: View): Bitmap? {
        return when (view) {
            is ScrollView -> {
                viewToBitmap(view)
            }
            is ListView -> {
                viewToBitmap(view)
            }
            is WebView -> {
                viewToBitmap(view)
            }
            is RecyclerView -> {
                viewToBitmap(view)
            }
            else -> {
                view.isDrawingCacheEnabled = true
                // The bitmap is taken from the cache before the cache is disabled, because turning
                // it off discards the cache.
                Bitmap.createBitmap(view.drawingCache).also {
                    view.isDrawingCacheEnabled = false
                }
            }
        }
    }
}
