/*
 * Shows the system settings screen with the size of the image_manager_disk_cache folder and a row
 * that clears Glide's disk cache. The size is computed once at start by recursively summing file
 * lengths, and shown in whole megabytes. Clearing runs in an IO coroutine tied to the activity
 * lifecycle, behind a loading dialog. After a one-second wait it returns to the main thread, hides
 * the dialog and sets the label to 0M.
 */
package com.app.conversation.index

import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.app.conversation.R
import com.app.conversation.base.BaseActivity
import com.app.conversation.view.loadingdialog.LoadingDialog
import com.bumptech.glide.Glide
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 设置
 */
class SettingActivity : BaseActivity() {

    /**
     * Built on the first click only, then reused for every later clear.
     */
    val loadingDialog by lazy {
        LoadingDialog(this).apply {
            setMessage(getString(R.string.text_clearing))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.text_title).text = getString(R.string.title_system_setting)
        findViewById<TextView>(R.id.text_size).text = getCacheSize()
        findViewById<RelativeLayout>(R.id.layout_clear_cache).setOnClickListener {
            loadingDialog.show()
            // Glide requires clearDiskCache to run on a background thread, hence the IO
            // dispatcher.
            lifecycleScope.launch(Dispatchers.IO) {
                Glide.get(this@SettingActivity).clearDiskCache()
                // Keeps the dialog visible for about a second even when clearing finishes at once.
                delay(1000)
                withContext(Dispatchers.Main) {
                    loadingDialog.dismiss()
                    // Set directly rather than measured again with getCacheSize.
                    findViewById<TextView>(R.id.text_size).text = "0M"
                }
            }
        }
    }

    private fun getCacheSize(): String {
        val file = File(cacheDir.toString() + "/image_manager_disk_cache")
        if (file.exists()) {
            val size = getFolderSize(file)
            // Integer division truncates: 1,572,864 bytes gives 1M, and anything under 1,048,576
            // bytes gives 0M.
            return (size / (1024 * 1024)).toInt().toString() + "M"
        }
        return "0M"
    }

    @Throws(Exception::class)
    private fun getFolderSize(file: File): Long {
        var size: Long = 0
        try {
            val fileList = file.listFiles()
            for (i in fileList.indices) {
                if (fileList[i].isDirectory) {
                    // Recurses so files in nested folders count toward the total.
                    size = size + getFolderSize(fileList[i])
                } else {
                    size += fileList[i].length()
                }
            }
        } catch (e: Exception) {
            // Errors are printed and the partial sum gathered so far is returned.
            e.printStackTrace()
        }
        return size
    }
}
