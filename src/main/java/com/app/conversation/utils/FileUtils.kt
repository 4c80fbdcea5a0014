package com.app.conversation.utils

import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Environment
import android.webkit.MimeTypeMap
import com.app.conversation.base.BaseApplication
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 文件工具
 */
object FileUtils {

    /**
     * MIME type of a file suffix such as "jpg" (with or without the dot); application/octet-stream
     * when unknown.
     */
    @JvmStatic
    fun getFileContentType(suffix: String): String {
        val ext = suffix.removePrefix(".").lowercase(Locale.ROOT)
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "application/octet-stream"
    }

    /**
     * 文件大小（字节），文件不存在时为 0
     */
    @JvmStatic
    fun getFileSize(path: String): Long = File(path).length()

    /**
     * 文件后缀，不含点："a/b.JPG" 得 "JPG"；没有后缀得 ""
     */
    @JvmStatic
    fun getFileSuffix(path: String): String {
        val name = path.substringAfterLast('/')
        val index = name.lastIndexOf('.')
        return if (index < 0) "" else name.substring(index + 1)
    }

    /**
     * A new, unused path for a jpg in the app's pictures folder (external files, or internal files
     * when no external storage), which the FileProvider shares.
     */
    @JvmStatic
    fun getImageFileSavePath(): String {
        val context = BaseApplication.appContext
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            ?: File(context.filesDir, Environment.DIRECTORY_PICTURES)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val time = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date())
        return File(dir, "IMG_$time.jpg").absolutePath
    }

    /**
     * 视频播放缓存目录
     */
    @JvmStatic
    fun getMediaCacheFile(): File {
        val dir = File(BaseApplication.appContext.cacheDir, "media")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    @JvmStatic
    fun saveBitmapToFile(bitmap: Bitmap, path: String) {
        val file = File(path)
        file.parentFile?.mkdirs()
        FileOutputStream(file).use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            it.flush()
        }
    }

    /**
     * 通知媒体库扫描该文件，使其出现在相册中
     */
    @JvmStatic
    fun sendFileScanner(path: String?) {
        if (path.isNullOrEmpty()) return
        MediaScannerConnection.scanFile(BaseApplication.appContext, arrayOf(path), null, null)
    }
}
