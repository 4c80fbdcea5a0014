package com.app.conversation.image

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.app.conversation.utils.FileUtils
import java.io.File

/**
 * 拍照：captureFromCamera 打开系统相机，照片写入新的图片路径；结果以 REQUEST_CAMERA (10) 回到
 * 调用方的 onActivityResult，再由 onCameraCaptureResult 取得该文件。
 */
class VZCameraUtil private constructor() {

    private var captureFile: File? = null

    fun captureFromCamera(activity: Activity?) {
        activity ?: return
        val file = File(FileUtils.getImageFileSavePath())
        captureFile = file
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // From API 24 a file:// Uri can't leave the app: the camera gets a content Uri from the
        // FileProvider declared in the manifest.
        val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        @Suppress("DEPRECATION")
        activity.startActivityForResult(intent, REQUEST_CAMERA)
    }

    /**
     * The file the last capture was written to.
     */
    fun onCameraCaptureResult(): File {
        return captureFile ?: throw IllegalStateException("captureFromCamera was not called")
    }

    companion object {
        const val REQUEST_CAMERA = 10

        private val cameraUtil: VZCameraUtil by lazy { VZCameraUtil() }

        @JvmStatic
        fun getInstance(): VZCameraUtil = cameraUtil
    }
}
