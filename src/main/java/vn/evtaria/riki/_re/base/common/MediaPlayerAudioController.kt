/*
 * Drives a MediaPlayer that lives in another object's property, reached through a property
 * reference, so creating or clearing the player here also changes that property. setDataSource
 * builds the player on first use on a background coroutine, resets it and starts asynchronous
 * preparation; release takes the same lock and clears the property. The three listener setters
 * only store callbacks, which the player's events and play or pause read when they fire, so they
 * may be set before or after a source.
 */
package vn.evtaria.riki._re.base.common

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import kotlin.reflect.KMutableProperty0
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Plays audio through a screen's one MediaPlayer, kept in the screen's own property and created on
 * first use.
 */
open class MediaPlayerAudioController(player: KMutableProperty0<MediaPlayer?>) : IAudioController {
    /**
     * Reads and writes pass straight through to the screen's property.
     */
    private var mediaPlayer: MediaPlayer? by player
    private var callbackPrepared: (Int) -> Unit = {}
    private var callbackCompleted: () -> Unit = {}
    private var callbackPlayerStateChange: (Boolean) -> Unit = {}

    override fun play() {
        mediaPlayer?.start()
        // Fires whether or not a player exists.
        callbackPlayerStateChange.invoke(true)
    }

    override fun pause() {
        mediaPlayer?.pause()
        callbackPlayerStateChange.invoke(false)
    }

    override fun seekTo(position: Int) {
        mediaPlayer?.seekTo(position)
    }

    override fun getDuration(): Int = mediaPlayer?.duration ?: 0

    override fun getPosition(): Int = mediaPlayer?.currentPosition ?: 0

    override fun listenerWhenPrepared(callback: (Int) -> Unit) {
        callbackPrepared = callback
    }

    override fun listenerWhenCompleted(callback: () -> Unit) {
        callbackCompleted = callback
    }

    override fun listenerStateChange(callback: (Boolean) -> Unit) {
        callbackPlayerStateChange = callback
    }

    override fun isPlaying(): Boolean = mediaPlayer?.isPlaying ?: false

    override fun release() {
        synchronized(this) {
            mediaPlayer?.release()
            // A later setDataSource builds a new player.
            mediaPlayer = null
        }
    }

    override fun setDataSource(data: String) {
        // Calls in quick succession take turns on this controller, so one player is made and a
        // reset or release never meets another call's source.
        CoroutineScope(Dispatchers.Default + Job()).launch {
            synchronized(this@MediaPlayerAudioController) {
                if (mediaPlayer == null) {
                    mediaPlayer = MediaPlayer()
                    // The player is created on a Default-dispatcher thread, which has no Looper,
                    // so it delivers these events on the main Looper.
                    mediaPlayer!!.setOnPreparedListener {
                        callbackPrepared.invoke(mediaPlayer!!.duration)
                    }
                    mediaPlayer!!.setOnCompletionListener {
                        callbackCompleted.invoke()
                    }
                }
                mediaPlayer?.stop()
                // Returns a reused player to the idle state, where setDataSource is allowed.
                mediaPlayer?.reset()
                try {
                    mediaPlayer?.setDataSource(data)
                    mediaPlayer?.setAudioAttributes(
                        AudioAttributes.Builder()
                            .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                            .build()
                    )
                    mediaPlayer?.prepareAsync()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Ends this one-off coroutine once the source has been handed over.
            cancel()
        }
    }
}
