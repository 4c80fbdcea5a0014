/*
 * Plays one video from an http(s) URL or a local file path with ExoPlayer, and in select mode
 * hands the chosen path back to the caller. getIntent packs the path and a mode into extras, and
 * initView reads them on create. It binds one lazily created player to both the player view and
 * the separate control view, starts playback, then sets up the action button for the mode. onPause
 * and onResume pause and resume playback through resumePlay, and onDestroy releases the player.
 */
package com.app.conversation.media

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.core.content.FileProvider

import com.app.conversation.R
import com.app.conversation.base.BaseActivity
import com.app.conversation.base.BaseApplication
import com.app.conversation.constant.ParamsKey
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.util.Util
import kotlinx.android.synthetic.main.activity_video_play.*

import java.io.File

class VideoPlayActivity : BaseActivity() {

    private val player: SimpleExoPlayer by lazy { ExoPlayerFactory.newSimpleInstance(this) }

    /**
     * Set only when onPause stopped a player that was playing, so onResume restarts playback the
     * user had not paused.
     */
    private var resumePlay: Boolean = false

    companion object {
        val TYPE_SELECT = 17
        val TYPE_DELETE = 18
        val TYPE_PLAY = 19
        val TYPE_SAVE = 20

        fun getIntent(context: Context, path: String, type: Int): Intent {
            val bundle = Bundle()
            bundle.putString(ParamsKey.file_path, path)
            bundle.putInt(ParamsKey.video_type, type)
            val intent = Intent(context, VideoPlayActivity::class.java)
            intent.putExtras(bundle)
            return intent
        }
    }

    private var saveFile: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_play)
        initView()
    }

    private fun initView() {
        val playerView = findViewById<PlayerView>(R.id.player_view)
        playerView.setPlayer(player)
        val controlView = findViewById<PlayerControlView>(R.id.player_control_view)
        controlView.setPlayer(player)

        // A missing key yields "" and missing extras yield null; isEmpty rejects both, which
        // guards the !! below.
        val filePath = intent?.extras?.getString(ParamsKey.file_path, "")
        if (!TextUtils.isEmpty(filePath)) {
            playVideo(filePath!!)
        }

        // A missing key gives TYPE_PLAY, missing extras give null, and any value other than the
        // two handled leaves the button as the layout defines it.
        val type = intent?.extras?.getInt(ParamsKey.video_type, TYPE_PLAY)
        when (type) {
            TYPE_PLAY -> {
                btn_action.visibility = View.GONE
            }
            TYPE_SELECT -> {
                btn_action.text = getString(R.string.text_select)
                btn_action.setOnClickListener {
                    // Returns the incoming intent, so the caller gets back the same file_path and
                    // video_type extras.
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    private fun playVideo(path: String) {
        var videoUri: Uri? = null
        // The prefix check also matches https, and everything else is treated as a file path; a
        // file that doesn't exist leaves videoUri null and nothing plays.
        if (path.startsWith("http")) {
            videoUri = Uri.parse(path)
        } else {
            val videoFile = File(path)
            if (videoFile.exists()) {
                // From API 24 a content URI is built through FileProvider, whose authority must be
                // declared as the package name plus ".fileprovider"; older versions use a plain
                // file URI.
                videoUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(
                            this, "$packageName.fileprovider",
                            videoFile
                    )
                } else {
                    Uri.fromFile(videoFile)
                }
            }
        }
        if (videoUri != null) {
            val dataSourceFactory = DefaultDataSourceFactory(
                    this,
                    Util.getUserAgent(this, getString(R.string.app_name))
            )

            // With a shared cache available, reads go through CacheDataSourceFactory wrapping the
            // default factory so fetched data can be served from the cache.
            val cache = BaseApplication.getSimpleCache()
            if (cache != null) {
                val mediaSourceFactory =
                        CacheDataSourceFactory(
                                cache,
                                dataSourceFactory
                        )
                val videoSource = ProgressiveMediaSource.Factory(mediaSourceFactory)
                        .createMediaSource(videoUri)
                player.prepare(videoSource)
            } else {
                val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(videoUri)
                player.prepare(videoSource)
            }
            // The true flag makes the player handle audio focus itself.
            player.setAudioAttributes(AudioAttributes.DEFAULT, true)
            player.playWhenReady = true
            player.addListener(object : Player.EventListener {
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {

                }

                // Errors are only printed, and the player stays in its failed state.
                override fun onPlayerError(error: ExoPlaybackException) {
                    error?.printStackTrace()
                }
            })
        }
    }

    override fun onPause() {
        super.onPause()
        if (player.playWhenReady) {
            player.playWhenReady = false
            resumePlay = true
        }
    }

    override fun onResume() {
        super.onResume()
        if (resumePlay) {
            player.playWhenReady = true
            resumePlay = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the player's resources; it cannot be used after this.
        player.release()
    }
}
