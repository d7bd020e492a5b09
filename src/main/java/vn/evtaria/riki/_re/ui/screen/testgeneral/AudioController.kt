package vn.evtaria.riki._re.ui.screen.testgeneral

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import vn.evtaria.riki._re.base.common.IAudioController

/**
 * Plays the part audio and the question audio of the general test through the fragment's one
 * MediaPlayer, which is created on first use.
 */
class AudioController(private val fragment: TestGeneralFragment) : IAudioController {
    private var callbackPrepared: (Int) -> Unit = {}
    private var callbackCompleted: () -> Unit = {}
    private var callbackPlayerStateChange: (Boolean) -> Unit = {}

    override fun play() {
        fragment.mediaPlayer?.start()
        callbackPlayerStateChange.invoke(true)
    }

    override fun pause() {
        fragment.mediaPlayer?.pause()
        callbackPlayerStateChange.invoke(false)
    }

    override fun seekTo(position: Int) {
        fragment.mediaPlayer?.seekTo(position)
    }

    override fun getDuration(): Int = fragment.mediaPlayer?.duration ?: 0

    override fun getPosition(): Int = fragment.mediaPlayer?.currentPosition ?: 0

    override fun listenerWhenPrepared(callback: (Int) -> Unit) {
        callbackPrepared = callback
    }

    override fun listenerWhenCompleted(callback: () -> Unit) {
        callbackCompleted = callback
    }

    override fun listenerStateChange(callback: (Boolean) -> Unit) {
        callbackPlayerStateChange = callback
    }

    override fun isPlaying(): Boolean = fragment.mediaPlayer?.isPlaying ?: false

    override fun release() {
        fragment.mediaPlayer?.release()
        // A later setDataSource builds a new player.
        fragment.mediaPlayer = null
    }

    override fun setDataSource(data: String) {
        CoroutineScope(Dispatchers.Default + Job()).launch {
            if (fragment.mediaPlayer == null) {
                fragment.mediaPlayer = MediaPlayer()
                fragment.mediaPlayer!!.setOnPreparedListener {
                    callbackPrepared.invoke(fragment.mediaPlayer!!.duration)
                }
                fragment.mediaPlayer!!.setOnCompletionListener {
                    callbackCompleted.invoke()
                }
            }
            // reset puts a reused player back into the idle state, which setDataSource requires.
            fragment.mediaPlayer?.stop()
            fragment.mediaPlayer?.reset()
            try {
                fragment.mediaPlayer?.setDataSource(data)
                fragment.mediaPlayer?.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                        .build()
                )
                fragment.mediaPlayer?.prepareAsync()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            cancel()
        }
    }
}
