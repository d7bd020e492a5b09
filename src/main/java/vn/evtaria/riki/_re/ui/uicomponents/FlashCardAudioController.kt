/*
 * Drives the MediaPlayer held in FlashCardView's shared mediaPlayer field for IAudioController
 * callers. setDataSource must come first: on a background coroutine it creates the player if
 * needed, wires its prepared and completion events to the callbacks registered through
 * listenerWhenPrepared and listenerWhenCompleted, and starts asynchronous loading. play and pause
 * act on whatever player the view holds and report the new playing state through the state-change
 * callback. release tears the player down under the same lock on the view that setDataSource
 * takes.
 */
package vn.evtaria.riki._re.ui.uicomponents

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import vn.evtaria.riki._re.base.common.IAudioController

class FlashCardAudioController(private val flashCardView: FlashCardView) : IAudioController {
    //Playing control
    override fun play() {
        flashCardView.mediaPlayer?.start()

        // The state callback fires even when there is no player, because the safe call above is
        // then skipped.
        callbackPlayerStateChange(true)
    }

    override fun pause() {
        flashCardView.mediaPlayer?.pause()

        callbackPlayerStateChange(false)
    }

    override fun seekTo(position: Int) {
        flashCardView.mediaPlayer?.seekTo(position)
    }

    //Others
    override fun getDuration(): Int = flashCardView.mediaPlayer?.duration ?: 0

    override fun getPosition(): Int = flashCardView.mediaPlayer?.currentPosition ?: 0

    override fun isPlaying(): Boolean = flashCardView.mediaPlayer?.isPlaying ?: false

    //Handle player state
    override fun release() {
        synchronized(flashCardView) {
            // Going through pause() means the state listener hears false before the player is
            // dropped.
            pause()
            flashCardView.mediaPlayer?.release()
            // Clearing the field makes the next setDataSource build a new player and attach its
            // listeners again.
            flashCardView.mediaPlayer = null
        }
    }

    override fun setDataSource(data: String) {
        // Each call gets its own scope and runs off the main thread; the lock keeps calls made
        // close together, and release(), from interleaving on the shared player.
        CoroutineScope(Dispatchers.Default + Job()).launch {
            // One call at a time creates, resets or releases the shared player.
            synchronized(flashCardView) {
                if (flashCardView.mediaPlayer == null) {
                    flashCardView.mediaPlayer = MediaPlayer()
                    flashCardView.mediaPlayer!!.setOnPreparedListener {
                        // The duration is read from the shared field, so the callback gets the
                        // length of the source that just finished preparing.
                        callbackPrepared(flashCardView.mediaPlayer!!.duration)
                    }
                    flashCardView.mediaPlayer!!.setOnCompletionListener {
                        callbackCompleted()
                    }
                }

                // Stop and reset bring a reused player back to its idle state so a new source can
                // be set.
                flashCardView.mediaPlayer?.stop()
                flashCardView.mediaPlayer?.reset()

                try {
                    flashCardView.mediaPlayer?.setDataSource(data)
                    flashCardView.mediaPlayer?.setAudioAttributes(AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build())
                    // Returns at once; callbackPrepared fires when loading ends, so callers should
                    // wait for it before play().
                    flashCardView.mediaPlayer?.prepareAsync()
                } catch (e: Exception) {
                    // Errors are only logged, and the prepared callback is then not invoked.
                    e.printStackTrace()
                }
            }

            // Cancels this call's own scope once the work is done so its Job does not stay active.
            cancel()
        }
    }

    //Call when media prepared
    var callbackPrepared: ((Int) -> Unit) = {}
    /**
     * Each listener setter replaces the earlier callback; only one is kept per event.
     */
    override fun listenerWhenPrepared(callback: (durationOfAudio: Int) -> Unit) {
        callbackPrepared = callback
    }

    //Call when media completed
    var callbackCompleted: (() -> Unit) = {}
    override fun listenerWhenCompleted(callback: () -> Unit) {
        callbackCompleted = callback
    }

    //State change
    private var callbackPlayerStateChange: ((Boolean) -> Unit) = {}
    override fun listenerStateChange(callback: (Boolean) -> Unit) {
        callbackPlayerStateChange = callback
    }
}
