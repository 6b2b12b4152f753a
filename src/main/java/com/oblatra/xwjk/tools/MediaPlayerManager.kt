/*
 * Wraps one lazily created MediaPlayer in a singleton that loads a URL, plays, pauses, stops and
 * releases it, and pushes formatted position, duration and a progress fraction to registered
 * callbacks. playMp3 creates the player on demand, then resets and prepares it synchronously. play
 * starts a self-rescheduling Handler loop that reports every 300 ms until pause, stop or
 * completion clears it. Completion releases the player, so the next playMp3 builds a new one.
 */
package com.oblatra.xwjk.tools

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Message

import com.blankj.utilcode.util.TimeUtils

object MediaPlayerManager {
    var sourse: String? = null
    private var mediaPlayer: MediaPlayer? = null
    private var progress: ((Triple<String, String, Float>) -> Unit)? = null
    private var playStatusListener: ((Boolean) -> Unit)? = null
    var playStatus: Status = Status.IDIL

    // Reports playback progress every 300 ms while playing
    val handler =
        object : Handler() {
            override fun handleMessage(msg: Message) {
                // Clearing queued messages before rescheduling keeps exactly one tick pending, so
                // ticks never pile up.
                removeCallbacksAndMessages(null)
                mediaPlayer?.apply {
                    // For example, a position of 30000 ms in a 120000 ms track gives 0.25.
                    val p = currentPosition / duration.toDouble()
                    progress?.invoke(
                        Triple(
                            TimeUtils.millis2String(currentPosition.toLong()),
                            TimeUtils.millis2String(duration.toLong()),
                            p.toFloat()
                        )
                    )
                }
                sendMessageDelayed(obtainMessage(), 300)
            }
        }

    private fun initMediaPlayer() {
        mediaPlayer =
            MediaPlayer().apply {
                playStatus = Status.INIT
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                        .build()
                )
                // Reports the loaded duration with a zero fraction once preparation completes,
                // before playback starts.
                setOnPreparedListener { progress?.invoke(Triple(TimeUtils.millis2String(currentPosition.toLong()), TimeUtils.millis2String(duration.toLong()), 0f)) }
                setOnCompletionListener {
                    handler.removeCallbacksAndMessages(null)
                    progress?.invoke(Triple(TimeUtils.millis2String(duration.toLong()), TimeUtils.millis2String(duration.toLong()), 1f))
                    playStatus = Status.STOP
                    playStatusListener?.invoke(false)
                    // Releasing nulls the player and the source, so play does nothing until
                    // playMp3 loads again.
                    releaseAll()
                }
            }
    }

    fun stop() {
        handler.removeCallbacksAndMessages(null)
        // Only a playing player is stopped, so a paused one keeps its PAUSE status.
        if (mediaPlayer?.isPlaying == true) {
            mediaPlayer!!.stop()
            playStatus = Status.STOP
            playStatusListener?.invoke(false)
        }
    }

    fun play() {
        mediaPlayer?.apply {
            // Returning early while playing avoids starting a second tick loop.
            if (isPlaying) return@apply
            start()
            handler.sendMessageDelayed(handler.obtainMessage(), 300)
            playStatus = Status.PLAY
            playStatusListener?.invoke(true)
        }
    }

    fun pause() {
        handler.removeCallbacksAndMessages(null)
        mediaPlayer?.apply {
            if (isPlaying) pause()
            // Status becomes PAUSE even if the player was not playing.
            playStatus = Status.PAUSE
            playStatusListener?.invoke(false)
        }
    }

    fun releasePlayer() {
        stop()
        mediaPlayer?.release()
        mediaPlayer = null
        playStatus = Status.RELEASE
        sourse = null
    }

    fun playStartStatusListener(palyStatus: ((Boolean) -> Unit)? = null) {
        playStatusListener = palyStatus
    }


    fun progressListener(pro: ((Triple<String, String, Float>) -> Unit)? = null) {
        progress = pro
    }

    private fun releaseAll() {
        releasePlayer()
    }

    fun playMp3(url: String?, autoPlay: Boolean = false) {
        if (url == null) return
        sourse = url
        if (mediaPlayer == null) initMediaPlayer()
        // Ends any current playback and its tick loop before the player is reset for the new
        // source.
        stop()
        mediaPlayer?.let {
            it.reset()
            it.setDataSource(url)
            // prepare blocks the calling thread until the source loads, and any failure is thrown
            // to the caller.
            it.prepare()
            if (autoPlay) play()
        }
    }

    enum class Status {
        IDIL,
        INIT,
        PLAY,
        PAUSE,
        STOP,
        RELEASE
    }
}
