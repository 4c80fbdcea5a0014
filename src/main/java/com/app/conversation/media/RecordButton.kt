package com.app.conversation.media

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

/**
 * Hold to record: pressing starts a recording, lifting stops it and reports how long it was held.
 */
class RecordButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    interface RecordListener {
        fun startRecord()
        fun stopRecord(time: Long)
    }

    var recordListener: RecordListener? = null
    private var downTime = 0L

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downTime = System.currentTimeMillis()
                isPressed = true
                recordListener?.startRecord()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isPressed = false
                recordListener?.stopRecord(System.currentTimeMillis() - downTime)
            }
        }
        return true
    }
}
