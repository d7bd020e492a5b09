/*
 * Drives one audio track's play and pause buttons, seek bar, position and duration texts and
 * loading spinner. It runs in one of two modes: setDataForVerticalMode loads a url into this
 * view's own MediaPlayer on the first play tap, and prepareData hands playback to an
 * IAudioController and redraws from its prepared, completed and state callbacks. Each mode
 * replaces the other's button and seek bar listeners, so the most recent call decides which one
 * drives the view. Both modes share coroutineScope, which runs a loop that copies the playback
 * position into the seek bar and position text while audio plays. That loop is cancelled on pause,
 * on completion and on detach.
 */
package vn.evtaria.riki._re.ui.uicomponents

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.Utils
import vn.evtaria.riki._re.base.common.IAudioController
import vn.evtaria.riki._re.base.extensions.interval
import vn.evtaria.riki._re.base.extensions.rotateAnimation
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener

class AudioControllerView(
    context: Context, attrs: AttributeSet
) : FrameLayout(context, attrs) {
    init {
        // Inflating into this view is what lets every findViewById below find the layout's
        // children, so this must run before any method touches them.
        inflate(context, R.layout.layout_controll_audio, this)
    }

    /**
     * Created on the first play tap in setDataForVerticalMode and reused for later loads;
     * onDetachedFromWindow releases it and sets it to null.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Non-null only while a polling loop may be running. After a cancel it is set to null, because
     * a cancelled scope cancels any new work launched into it at once, so the next start needs a
     * new scope.
     */
    private var coroutineScope: CoroutineScope? = null
    /**
     * Kept between prepareData calls so a later call with null reuses it; onDetachedFromWindow
     * pauses it.
     */
    private var audioController: IAudioController? = null
    /**
     * Becomes true when a play tap starts loading, not when preparation finishes. It picks the
     * resume path on the next play tap.
     */
    var isPrepared: Boolean = false

    /**
     * Nothing is fetched here: the url is only loaded on the first play tap. audioPlayingCallback
     * runs on every play tap, before either resuming or loading.
     */
    fun setDataForVerticalMode(
        url: String,
        audioPlayingCallback: () -> Unit,
    ) {
        // A rebind stops a track still playing from the previous binding, and its polling.
        if (mediaPlayer?.isPlaying == true) maybePauseAudio()
        // Clears isPrepared, so the next play tap loads the url again into the existing player.
        setupDefault()
        // Bộ lắng nghe sự kiện khi nhấn vào nút pause
        findViewById<ImageView>(R.id.pauseAudio).setOnSingleClickListener {
            mediaPlayer?.pause()
            stateChange(false)
        }

        // Bộ lắng nghe sự kiện khi nhấn vào nút play
        findViewById<ImageView>(R.id.playAudio).setOnSingleClickListener {
            audioPlayingCallback()
            if (isPrepared) {
                mediaPlayer?.start()
                stateChange(true)
            } else {
                // Set before the load starts so the catch below can undo it. While the load runs,
                // both buttons are hidden, so no second tap reaches this branch.
                isPrepared = true
                if (mediaPlayer == null) {
                    // The listeners are attached only when the player is created, and they stay on
                    // that instance for every later reload.
                    mediaPlayer = MediaPlayer().apply {
                        setOnPreparedListener {
                            // The seek bar range is in milliseconds, the same unit seekTo and
                            // currentPosition use. For example, a 185000 ms track gives max
                            // 185000, and a drag to 92500 seeks to the midpoint.
                            findViewById<SeekBar>(R.id.seekBarAudio).max = it.duration
                            findViewById<RikiTextView>(R.id.textTimeDuration).text =
                                Utils.convertMillisecondsToHMS(it.duration.toLong())
                            findViewById<SeekBar>(R.id.seekBarAudio).setEnabled(true)
                            findViewById<RelativeLayout>(R.id.audioContainer).setEnabled(true)

                            findViewById<ImageView>(R.id.playAudio).setVisibility(View.VISIBLE)
                            findViewById<ImageView>(R.id.pauseAudio).setVisibility(View.INVISIBLE)
                            findViewById<ImageView>(R.id.iconLoadingAudio).clearAnimation()
                            findViewById<ImageView>(R.id.iconLoadingAudio).setVisibility(
                                View.INVISIBLE
                            )
                            // Playback starts as soon as preparation ends, without a second tap,
                            // and stateChange then swaps the buttons.
                            mediaPlayer?.start()

                            stateChange(true)
                        }
                        setOnCompletionListener {
                            // Polling stops here without going through stateChange. The bar and
                            // text are then set to max, so they end full even if the last poll ran
                            // up to a second before the end.
                            coroutineScope?.cancel()
                            coroutineScope = null
                            findViewById<RikiTextView>(R.id.textTimePosition).text =
                                Utils.convertMillisecondsToHMS(
                                    findViewById<SeekBar>(R.id.seekBarAudio).max.toLong()
                                )
                            findViewById<SeekBar>(R.id.seekBarAudio).progress =
                                findViewById<SeekBar>(R.id.seekBarAudio).max

                            findViewById<ImageView>(R.id.pauseAudio).setVisibility(View.INVISIBLE)
                            findViewById<ImageView>(R.id.playAudio).setVisibility(View.VISIBLE)
                            findViewById<ImageView>(R.id.iconLoadingAudio).clearAnimation()
                            findViewById<ImageView>(R.id.iconLoadingAudio).setVisibility(
                                View.INVISIBLE
                            )
                        }
                    }
                }
                // stop and reset return a player that may still hold an earlier source to the idle
                // state, where setDataSource can accept the url.
                mediaPlayer?.stop()
                mediaPlayer?.reset()
                try {
                    mediaPlayer?.setDataSource(url)
                    // The legacy music stream type ties playback to the media volume. It has to be
                    // set before preparation begins.
                    mediaPlayer?.setAudioAttributes(AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build())
                    // prepareAsync returns at once and the prepared listener finishes the job;
                    // until then only the spinner shows.
                    mediaPlayer?.prepareAsync()

                    findViewById<ImageView>(R.id.pauseAudio).setVisibility(View.INVISIBLE)
                    findViewById<ImageView>(R.id.playAudio).setVisibility(View.INVISIBLE)
                    findViewById<ImageView>(R.id.iconLoadingAudio).setVisibility(View.VISIBLE)
                    findViewById<ImageView>(R.id.iconLoadingAudio).rotateAnimation()
                } catch (e: Exception) {
                    // If setDataSource throws, the lines that hide the buttons and show the
                    // spinner never ran, so the play button stays usable.
                    e.printStackTrace()
                    // The url was not taken, so the next play tap loads it again.
                    isPrepared = false
                }
            }
        }

        // Bộ lắng nghe sự kiện khi người dùng kéo thanh playbar
        findViewById<SeekBar>(R.id.seekBarAudio).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, isFromTouch: Boolean) {
                // The polling loop also sets progress, which calls this method with isFromTouch
                // false. Without this check, every poll would seek the player to where it already
                // is.
                if (isFromTouch) {
                    findViewById<RikiTextView>(R.id.textTimePosition).text =
                        Utils.convertMillisecondsToHMS(progress.toLong())
                    mediaPlayer?.seekTo(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /**
     * Even with no player, stateChange(false) still stops polling and shows the play button.
     */
    fun maybePauseAudio() {
        mediaPlayer?.pause()
        stateChange(false)
    }

    // Hàm này được gọi khi trạng thái audio thay đổi
    private fun stateChange(isPlaying: Boolean) {
        if (isPlaying) {
            // A scope left from an earlier start is reused; a new one is made only after a cancel
            // has cleared it.
            if (coroutineScope == null) coroutineScope = CoroutineScope(Dispatchers.Main)
            coroutineScope?.interval(1000L)?.onEach {
                try {
                    // The position is written only while the player reports playing.
                    if (mediaPlayer?.isPlaying == true) {
                        val current = mediaPlayer?.currentPosition ?: 0
                        findViewById<RikiTextView>(R.id.textTimePosition).text =
                            Utils.convertMillisecondsToHMS(current.toLong())
                        findViewById<SeekBar>(R.id.seekBarAudio).progress = current
                    }
                } catch (e: Exception) {
                    // Catching inside onEach means one failed read does not end the collection.
                    e.printStackTrace()
                }
            }?.launchIn(coroutineScope!!)
            findViewById<ImageView>(R.id.playAudio).setVisibility(View.INVISIBLE)
            findViewById<ImageView>(R.id.pauseAudio).setVisibility(View.VISIBLE)
        } else {
            // Cancelling stops the loop and makes the scope unusable, which is why it is set to
            // null next.
            coroutineScope?.cancel()
            coroutineScope = null

            findViewById<ImageView>(R.id.pauseAudio).setVisibility(View.INVISIBLE)
            findViewById<ImageView>(R.id.playAudio).setVisibility(View.VISIBLE)
        }
    }

    /**
     * Returns the view to idle with zero times. Unlike prepareData it shows the play button,
     * because the local player loads only when tapped.
     */
    private fun setupDefault() {
        findViewById<SeekBar>(R.id.seekBarAudio).progress = 0
        findViewById<ImageView>(R.id.playAudio).setVisibility(View.VISIBLE)
        findViewById<ImageView>(R.id.pauseAudio).setVisibility(View.INVISIBLE)
        findViewById<ImageView>(R.id.iconLoadingAudio).clearAnimation()
        findViewById<ImageView>(R.id.iconLoadingAudio).setVisibility(View.INVISIBLE)
        findViewById<RikiTextView>(R.id.textTimePosition).text =
            Utils.convertMillisecondsToHMS(0L)
        findViewById<RikiTextView>(R.id.textTimeDuration).text =
            Utils.convertMillisecondsToHMS(0L)
        isPrepared = false
    }

    /**
     * Switches the view to the external controller. It shows the spinner and disables seeking
     * until the controller reports it is prepared, and it replaces any listeners set by
     * setDataForVerticalMode.
     */
    fun prepareData(audioController: IAudioController?) {
        // A null argument keeps the controller already stored, and the handlers below use it.
        if (audioController != null) this.audioController = audioController
        val audioController = this.audioController

        findViewById<ImageView>(R.id.playAudio).setVisibility(View.INVISIBLE)
        findViewById<ImageView>(R.id.pauseAudio).setVisibility(View.INVISIBLE)
        findViewById<ImageView>(R.id.iconLoadingAudio).setVisibility(View.VISIBLE)
        findViewById<ImageView>(R.id.iconLoadingAudio).rotateAnimation()
        findViewById<SeekBar>(R.id.seekBarAudio).progress = 0
        findViewById<RikiTextView>(R.id.textTimePosition).text =
            Utils.convertMillisecondsToHMS(0L)
        findViewById<RikiTextView>(R.id.textTimeDuration).text =
            Utils.convertMillisecondsToHMS(0L)
        // Seeking stays off until the prepared handler below turns it back on.
        findViewById<SeekBar>(R.id.seekBarAudio).isEnabled = false
        findViewById<RelativeLayout>(R.id.audioContainer).isEnabled = false
        // Bộ lắng nghe sự kiện khi nhấn vào nút play
        findViewById<ImageView>(R.id.playAudio).setOnSingleClickListener {
            // These taps only forward to the controller. The buttons swap only when the controller
            // calls the listenerStateChange handler below.
            audioController?.play()
        }
        findViewById<ImageView>(R.id.pauseAudio).setOnSingleClickListener {
            audioController?.pause()
        }
        findViewById<SeekBar>(R.id.seekBarAudio).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, isFromTouch: Boolean) {
                if (isFromTouch) {
                    findViewById<RikiTextView>(R.id.textTimePosition).text =
                        Utils.convertMillisecondsToHMS(progress.toLong())
                    // The same touch check as in the local mode; progress is in the units of the
                    // max taken from the prepared value.
                    audioController?.seekTo(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // it is the track length the controller reports. It becomes the seek bar max and the
        // duration text, and unlike the local mode nothing starts playing here.
        audioController?.listenerWhenPrepared {
            findViewById<SeekBar>(R.id.seekBarAudio).max = it
            findViewById<RikiTextView>(R.id.textTimeDuration).text =
                Utils.convertMillisecondsToHMS(it.toLong())
            findViewById<SeekBar>(R.id.seekBarAudio).setEnabled(true)
            findViewById<RelativeLayout>(R.id.audioContainer).setEnabled(true)

            findViewById<ImageView>(R.id.playAudio).setVisibility(View.VISIBLE)
            findViewById<ImageView>(R.id.pauseAudio).setVisibility(View.INVISIBLE)
            findViewById<ImageView>(R.id.iconLoadingAudio).clearAnimation()
            findViewById<ImageView>(R.id.iconLoadingAudio).setVisibility(View.INVISIBLE)
        }

        // Does the same as the local completion handler: stops polling and pins the bar and text
        // at max.
        audioController?.listenerWhenCompleted {
            coroutineScope?.cancel()
            coroutineScope = null
            findViewById<RikiTextView>(R.id.textTimePosition).text =
                Utils.convertMillisecondsToHMS(findViewById<SeekBar>(R.id.seekBarAudio).max.toLong())
            findViewById<SeekBar>(R.id.seekBarAudio).progress =
                findViewById<SeekBar>(R.id.seekBarAudio).max

            findViewById<ImageView>(R.id.pauseAudio).setVisibility(View.INVISIBLE)
            findViewById<ImageView>(R.id.playAudio).setVisibility(View.VISIBLE)
            findViewById<ImageView>(R.id.iconLoadingAudio).clearAnimation()
            findViewById<ImageView>(R.id.iconLoadingAudio).setVisibility(View.INVISIBLE)
        }

        // it tells whether the controller is now playing. The branches match stateChange, but the
        // position comes from the controller.
        audioController?.listenerStateChange {
            if (it) {
                if (coroutineScope == null) coroutineScope = CoroutineScope(Dispatchers.Main)
                coroutineScope?.interval(1000L)?.onEach {
                    try {
                        // This is the controller taken when prepareData ran, not the stored field.
                        if (audioController.isPlaying()) {
                            // One reading feeds both the text and the bar, so the two always show
                            // the same position.
                            val current = audioController.getPosition()
                            findViewById<RikiTextView>(R.id.textTimePosition).text =
                                Utils.convertMillisecondsToHMS(current.toLong())
                            findViewById<SeekBar>(R.id.seekBarAudio).progress = current
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }?.launchIn(coroutineScope!!)
                findViewById<ImageView>(R.id.playAudio).setVisibility(View.INVISIBLE)
                findViewById<ImageView>(R.id.pauseAudio).setVisibility(View.VISIBLE)
            } else {
                coroutineScope?.cancel()
                coroutineScope = null

                findViewById<ImageView>(R.id.pauseAudio).setVisibility(View.INVISIBLE)
                findViewById<ImageView>(R.id.playAudio).setVisibility(View.VISIBLE)
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Posted rather than called directly, so the reset runs later, in another message, not
        // during detach.
        this.post { setupDefault() }
        // The controller is paused but kept, so a later prepareData(null) can still use it.
        audioController?.pause()
        coroutineScope?.cancel()
        coroutineScope = null
        // After release the player is set to null, so the next load makes a new player and
        // attaches its listeners again.
        mediaPlayer?.release()
        mediaPlayer = null
        super.onDetachedFromWindow()
    }
}
