/*
 * Loops the video whose path arrives through getIntent and answers the caller with RESULT_OK plus
 * an intent holding the same path and an action type, RESULT_RETAKE or RESULT_FINISH. On API N and
 * above the file is played through a FileProvider content URI with authority packageName +
 * ".fileprovider"; older versions use the raw path. The playback position and playing state are
 * saved in onPause and restored in onResume.
 */
package com.app.conversation.media

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.app.conversation.R
import com.app.conversation.base.BaseActivity
import com.app.conversation.base.BaseApplication
import com.app.conversation.constant.ParamsKey
import kotlinx.android.synthetic.main.activity_record_preview.*
import java.io.File

class RecordPreviewActivity : BaseActivity() {

    private var currentPosition: Int = 0
    private var isPlaying: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record_preview)
        initView()
    }

    private fun initView() {
        // Defaults to an empty string when the extra is absent, and in that case nothing is
        // played.
        val path = this@RecordPreviewActivity.intent?.extras?.getString(ParamsKey.file_path, "")
        if (!TextUtils.isEmpty(path)) {
            playVideo(path!!)
        }
        video_view.setOnPreparedListener {
            var lp = video_view.layoutParams
            // Scales the height to the screen width while keeping the aspect ratio. For example,
            // 720x1280 on a 1080 px screen gives 1280 / (720 / 1080) = 1920.
            lp.height = (it.videoHeight / (it.videoWidth.toFloat() / BaseApplication.mScreenWidth)).toInt()
        }
        // Replays the file from the start on completion, which makes the preview loop.
        video_view.setOnCompletionListener {
            playVideo(path!!)
        }
        btn_retake.setOnClickListener {
            val intent = Intent()
            // The path is echoed back because RecordActivity reads file_path from the result on
            // finish.
            intent.putExtra(ParamsKey.file_path, this@RecordPreviewActivity.intent?.extras?.getString(ParamsKey.file_path, ""))
            intent.putExtra(ParamsKey.action_type, RecordPreviewActivity.RESULT_RETAKE)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        btn_finish.setOnClickListener {
            val intent = Intent()
            intent.putExtra(ParamsKey.file_path, this@RecordPreviewActivity.intent?.extras?.getString(ParamsKey.file_path, ""))
            intent.putExtra(ParamsKey.action_type, RecordPreviewActivity.RESULT_FINISH)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun playVideo(path: String) {
        val file = File(path)
        if (file.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val contentUri = FileProvider.getUriForFile(this,
                        this.packageName + ".fileprovider",
                        file)
                video_view.setVideoURI(contentUri)
            } else {
                video_view.setVideoPath(file.absolutePath)
            }
            video_view.start()
            // Seeking to 0 after start makes each play, including the loop replays, begin at the
            // start.
            video_view.seekTo(0)
        }
    }

    override fun onPause() {
        super.onPause()
        currentPosition = video_view.currentPosition
        isPlaying = video_view.isPlaying
    }

    override fun onResume() {
        super.onResume()
        // A saved position of 0 is treated as nothing saved, so the view is left untouched.
        if (currentPosition != 0) {
            video_view.seekTo(currentPosition)
            if (isPlaying) {
                video_view.start()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        video_view?.stopPlayback()
    }

    companion object {
        /**
         * Compared against action_type in RecordActivity.onActivityResult.
         */
        val RESULT_RETAKE: Int = 0b100001001
        val RESULT_FINISH: Int = 0b100010000

        /**
         * Puts the path under ParamsKey.file_path, where initView reads it.
         */
        fun getIntent(context: Context, path: String): Intent {
            val intent = Intent(context, RecordPreviewActivity::class.java)
            val bundle = Bundle()
            bundle.putString(ParamsKey.file_path, path)
            intent.putExtras(bundle)
            return intent
        }
    }
}
