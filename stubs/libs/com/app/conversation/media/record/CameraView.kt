/*
 * start opens nothing and only sets isCameraOpened. startRecord only names the cache file that
 * stopRecord fills by copying, so nothing is ever captured.
 */
package com.app.conversation.media.record

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import java.io.File

/**
 * Stand-in for the device camera behind RecordActivity's camera_view: the camera is a device and is
 * not rebuilt here. It shows a dark preview, and a recording is the video file that the run
 * provides through the system property `app.camera.video` (copied to the cache directory, so that
 * deleteFile() can remove it).
 */
class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var isCameraOpened = false
        private set
    private var recording: File? = null

    init {
        setBackgroundColor(Color.DKGRAY)
    }

    fun start() {
        isCameraOpened = true
    }

    fun startRecord() {
        recording = File(context.cacheDir, "record_${System.currentTimeMillis()}.mp4")
    }

    fun stopRecord(listener: FilePathListener?) {
        val file = recording ?: return
        System.getProperty("app.camera.video")?.let { File(it) }?.takeIf { it.exists() }?.copyTo(file, true)
        if (file.exists()) listener?.getPath(file.absolutePath)
    }

    fun deleteFile() {
        recording?.delete()
        recording = null
    }
}
