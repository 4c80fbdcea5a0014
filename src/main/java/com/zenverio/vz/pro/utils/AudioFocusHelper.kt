/*
 * Requests and releases lasting audio focus for media playback. On Android O and later it builds
 * an AudioFocusRequest that accepts delayed gain; before that it uses the stream-based call. The
 * result code from AudioManager goes back to the caller unchanged.
 */
package com.zenverio.vz.pro.utils

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build

/**
 * 焦点请求工具类
 */
object AudioFocusHelper {
    fun requestAudioFocus(context: Context, listener: AudioManager.OnAudioFocusChangeListener): Int {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // 音频类型
        val stream = AudioManager.STREAM_MUSIC
        // 焦点的类型
        val durationHint = AudioManager.AUDIOFOCUS_GAIN
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //兼容8.0
            val attributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            // Because delayed gain is accepted, the request can return AUDIOFOCUS_REQUEST_DELAYED,
            // and the listener gets the gain later.
            val focusRequest = AudioFocusRequest.Builder(durationHint).
            setAudioAttributes(attributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(listener)
                    .build()
            audioManager.requestAudioFocus(focusRequest)
        } else {
            audioManager.requestAudioFocus(listener, stream, durationHint)
        }
    }

    fun abandonAudioFocus(context: Context, listener: AudioManager.OnAudioFocusChangeListener) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Releases focus by listener, so the listener passed here must be the same instance given
        // to requestAudioFocus.
        audioManager.abandonAudioFocus(listener)
    }
}
