/*
 * Hosts a camera preview with a hold-to-record button and a progress ring. A take longer than
 * three seconds, or one still running when the ring ends, is stopped with videoPathListener, which
 * opens RecordPreviewActivity for a result. A shorter take is stopped one second later and its
 * file deleted. The preview's answer either deletes the file for a retake or returns the intent to
 * the caller after a media scan. isRecording is shared by the button's stop callback and the
 * ring's end callback, so only the first of them to fire ends the take.
 */
package com.app.conversation.media

import android.Manifest
import android.app.Activity
import android.app.Service
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.os.Vibrator
import android.view.View
import com.app.conversation.R
import com.app.conversation.base.BaseActivity
import com.app.conversation.constant.ParamsKey
import com.app.conversation.media.record.FilePathListener
import com.app.conversation.utils.FileUtils
import com.app.conversation.utils.PermissionUtils
import com.zenverio.vz.pro.utils.AudioFocusHelper
import kotlinx.android.synthetic.main.activity_record.*

class RecordActivity : BaseActivity(), AudioManager.OnAudioFocusChangeListener {
    // Set by startRecord and cleared by whichever of stopRecord or onProgressEnd runs first, which
    // makes the later one a no-op.
    var isRecording = false
    // The delayed stop of a too-short take; a new take runs it first, so it cannot stop the new one.
    private var discardShortTake: Runnable? = null

    override fun onAudioFocusChange(focusChange: Int) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record)
        PermissionUtils.requestPermissions(this, object : PermissionUtils.PermissionSuccessCallback {
            override fun callback() = initView()

        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        initView()
    }

    override fun onStart() {
        super.onStart()
        // Paired with abandonAudioFocus in onStop, so focus is held only while the activity is
        // visible.
        AudioFocusHelper.requestAudioFocus(this, this)

    }

    override fun onStop() {
        super.onStop()
        AudioFocusHelper.abandonAudioFocus(this, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            // A missing action_type defaults to RESULT_RETAKE, so an OK result without it deletes
            // the file. A null data gives a null type, which matches neither branch.
            val type = data?.getIntExtra(ParamsKey.action_type, RecordPreviewActivity.RESULT_RETAKE)
            if (type == RecordPreviewActivity.RESULT_RETAKE) {
                // Retake: the recorded file is removed and the camera screen stays open for a new
                // take.
                camera_view.deleteFile()
            } else if (type == RecordPreviewActivity.RESULT_FINISH) {
                this.setResult(Activity.RESULT_OK, data)
                // data is non-null here because only a non-null intent can produce RESULT_FINISH
                // as its type.
                FileUtils.sendFileScanner(data!!.getStringExtra(ParamsKey.file_path))
                this.finish()
            }
        }
    }

    // Receives the path of a kept take and opens the preview with request code 1; onActivityResult
    // does not check the request code.
    internal val videoPathListener: FilePathListener = object : FilePathListener {
        override fun getPath(path: String) {
            this@RecordActivity.startActivityForResult(RecordPreviewActivity.getIntent(this@RecordActivity, path), 1)
        }
    }

    private fun initView() {
        // initView can run from both the permission callback and onCreate, so the camera is
        // started only if it is not already open.
        if (!camera_view.isCameraOpened) {
            camera_view.start()
        }
        btn_record.recordListener = object : RecordButton.RecordListener {
            override fun startRecord() {
                // Runs a still-pending discard at once, so the previous short take is stopped and
                // deleted before the new take starts.
                discardShortTake?.let { camera_view.removeCallbacks(it); it.run() }
                this@RecordActivity.isRecording = true

                (getSystemService(Service.VIBRATOR_SERVICE) as Vibrator).vibrate(500)
                ib_close.visibility = View.GONE
                progress_view.start()
                camera_view.startRecord()
            }

            override fun stopRecord(time: Long) {
                if (this@RecordActivity.isRecording) {
                    this@RecordActivity.isRecording = false
                    ib_close.visibility = View.VISIBLE
                    progress_view.cancel()
                    // Only a time above 3000 is kept; for example, 3000 itself goes to the discard
                    // branch.
                    if (time > 3 * 1000) {
                        camera_view.stopRecord(videoPathListener)
                    } else {
                        // Too short: stop after a delay and discard the file
                        camera_view.postDelayed(object : Runnable {
                            override fun run() {
                                discardShortTake = null
                                camera_view.stopRecord(null)
                                camera_view.deleteFile()
                            }
                        }.also { discardShortTake = it }, 1000L)
                    }
                }

            }
        }
        progress_view.setProgressListener(object : CircleProgressView.ProgressListener {
            override fun onProgressEnd() {
                // Reaching the end of the ring stops and keeps the take, unless a release has
                // already ended it.
                if (this@RecordActivity.isRecording) {
                    this@RecordActivity.isRecording = false
                    ib_close.visibility = View.VISIBLE
                    progress_view.cancel()
                    camera_view.stopRecord(videoPathListener)
                }
            }
        })
        ib_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        // The recording tip hides itself three seconds after setup.
        tips_record.postDelayed(object : Runnable {
            override fun run() {
                tips_record.visibility = View.GONE
            }
        }, 3 * 1000)
    }

}
