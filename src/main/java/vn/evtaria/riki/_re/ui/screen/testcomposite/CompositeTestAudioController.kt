/*
 * Adapts the fragment's shared MediaPlayer to IAudioController. Playback calls go straight to that
 * player, and reads return 0 or false while no player exists yet. setDataSource creates the player
 * on first use and routes its prepared and completion events to callbacks stored by the listener
 * methods. Those callbacks are read only when an event fires, so they may be registered before or
 * after setDataSource. release and setDataSource both lock on the fragment.
 */
package vn.evtaria.riki._re.ui.screen.testcomposite

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import vn.evtaria.riki._re.base.common.IAudioController

class CompositeTestAudioController(private val fragment: CompositeTestFragment) : IAudioController {
    /**
     * The no-op defaults mean any event that fires before a listener is registered is dropped
     * without error.
     */
    private var callbackPrepared: (Int) -> Unit = {}
    private var callbackCompleted: () -> Unit = {}
    private var callbackPlayerStateChange: (Boolean) -> Unit = {}

    override fun play() {
        fragment.mediaPlayer?.start()
        // The state callback runs even when no player exists, so play always reports true and
        // pause always reports false.
        callbackPlayerStateChange.invoke(true)
    }

    override fun pause() {
        fragment.mediaPlayer?.pause()

        callbackPlayerStateChange.invoke(false)
    }

    override fun seekTo(position: Int) {
        fragment.mediaPlayer?.seekTo(position)
    }

    override fun getDuration(): Int {
        // Duration and position both read 0 until the first setDataSource call has created a
        // player.
        return fragment.mediaPlayer?.duration ?: 0
    }

    override fun getPosition(): Int {
        return fragment.mediaPlayer?.currentPosition ?: 0
    }

    override fun listenerWhenPrepared(callback: (Int) -> Unit) {
        callbackPrepared = callback
    }

    override fun listenerWhenCompleted(callback: () -> Unit) {
        callbackCompleted = callback
    }

    override fun listenerStateChange(callback: (Boolean) -> Unit) {
        callbackPlayerStateChange = callback
    }

    override fun isPlaying(): Boolean {
        return fragment.mediaPlayer?.isPlaying ?: false
    }

    override fun release() {
        synchronized(fragment) {
            fragment.mediaPlayer?.release()
        }
    }

    override fun setDataSource(data: String) {
        // Runs on a new background scope on each call. The player is created here on first use,
        // and its listeners are attached only at creation. Calls in quick succession take turns
        // on the fragment, so one player is made and a reset never meets another call's source.
        CoroutineScope(Dispatchers.Default + Job()).launch {
            synchronized(fragment) {
                if (fragment.mediaPlayer == null) {
                    fragment.mediaPlayer = MediaPlayer()
                    fragment.mediaPlayer!!.setOnPreparedListener {
                        // This reads the callback field when the player finishes preparing, so the
                        // most recently registered callback receives the duration in milliseconds.
                        callbackPrepared.invoke(fragment.mediaPlayer!!.duration)
                    }

                    fragment.mediaPlayer!!.setOnCompletionListener {
                        callbackCompleted.invoke()
                    }
                }

                fragment.mediaPlayer?.stop()
                // reset puts the player back in the idle state, which setDataSource needs before
                // it accepts a new source.
                fragment.mediaPlayer?.reset()
                try {
                    fragment.mediaPlayer?.setDataSource(data)
                    fragment.mediaPlayer?.setAudioAttributes(
                        AudioAttributes.Builder()
                            .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                            .build()
                    )
                    // This returns at once, and the duration arrives later through the prepared
                    // listener.
                    fragment.mediaPlayer?.prepareAsync()
                } catch (e: Exception) {
                    // If the source fails here, the error is only printed and the prepared
                    // callback never fires for that source.
                    e.printStackTrace()
                }
            }


            // This ends the one-off scope's job once the locked work is done.
            cancel()
        }
    }
}
