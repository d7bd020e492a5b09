/*
 * Shows one numbered question group with furigana text, an optional image and optional audio,
 * filled in by setData from an ItemUnitTest. Glide loads the image at full size and keeps it, so
 * the image click callback can pass it on. Audio goes through audioGroupController, which both
 * loads sources and drives questionGroupAudioControllerView. All audio calls share one MediaPlayer
 * that is created on first use, guarded by a lock on this view, and released on detach.
 * setBottomSheetCallback turns swiping of the surrounding sheet on or off from touches on the
 * header and the scroll content.
 */
package vn.evtaria.riki._re.ui.uicomponents

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import com.bumptech.glide.request.transition.Transition

import kotlinx.android.synthetic.main.layout_question_group.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.common.IAudioController
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.testunit.ItemUnitTest
import vn.evtaria.riki._re.domain.entities.testunit.Question
import vn.evtaria.riki._re.ui.uicomponents.bottomsheet.BottomSheetCallbacks

class QuestionGroupView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    init {
        inflate(context, R.layout.layout_question_group, this)
    }

    /**
     * Stays null until the first setDataSource, and goes back to null after release or detach.
     * Only create, reset and release hold the lock on this view; play, pause, seek and queries use
     * whatever player is current.
     */
    internal var mediaPlayer: MediaPlayer? = null
    /**
     * Holds the last bitmap Glide delivered, and stays null until the first load finishes.
     */
    private var bitmap: Bitmap? = null


    override fun onDetachedFromWindow() {
        // Uses the same lock as setDataSource, so release cannot run in the middle of a background
        // reset and prepare.
        synchronized(this) {
            mediaPlayer?.release()
            // A reattached view builds a new player on its next setDataSource.
            mediaPlayer = null
        }
        super.onDetachedFromWindow()
    }

    fun setData(itemUnitTest: ItemUnitTest<Question, String>?, position: Int) {
        // The position is zero-based, so position 0 shows the header text followed by 1.
        textHeader.text = context.resources.getString(R.string.test_screen_text_header_bottom_sheet) + " " + (position + 1)
        tvFuriganaQuestionGroupContent.setHtmlText(itemUnitTest?.question?.textGroup ?: "")
        // The image is loaded at its own size (SIZE_ORIGINAL) rather than the view's size. A group
        // with no image has its image view set to GONE.
        itemUnitTest?.question?.imageGroup?.let {
            imageQuestionGroup.visibility = View.VISIBLE
            Glide.with(context)
                    .asBitmap()
                    .load(itemUnitTest.question?.imageGroup)
                    .override(SIZE_ORIGINAL)
                    .into(object : CustomTarget<Bitmap>() {
                        // Stored so a later click hands out this same bitmap.
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            bitmap = resource
                            imageQuestionGroup.setImageBitmap(bitmap)
                        }

                        // Nothing is cleared here, so bitmap keeps the last loaded image.
                        override fun onLoadCleared(placeholder: Drawable?) { }
                    })
        } ?: apply { imageQuestionGroup.visibility = GONE }

        itemUnitTest?.question?.audioGroup?.let {
            questionGroupAudioControllerView.visibility = View.VISIBLE
            // The control view is bound to the controller before the new source starts loading.
            questionGroupAudioControllerView.prepareData(audioGroupController)
            audioGroupController.setDataSource(itemUnitTest.question?.audioGroup!!)
        } ?: apply {
            // INVISIBLE keeps the layout space. Pausing stops audio left over from the previous
            // group, but the player itself is kept.
            questionGroupAudioControllerView.visibility = View.INVISIBLE
            audioGroupController.pause()
        }
    }

    fun setImageClickCallback(callback: (Bitmap) -> Unit) {
        imageQuestionGroup.setOnSingleClickListener {
            // A click before the image has loaded, or when no image was ever loaded, does nothing.
            bitmap?.let { nonNullBitmap ->
                callback.invoke(nonNullBitmap)
            }
        }
    }

    fun setBottomSheetCallback(bottomSheetCallbacks: BottomSheetCallbacks){
        // Touching the header always allows the sheet to be swiped
        headerQuestionGroup.setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN ) {
                    bottomSheetCallbacks.enableSwipe(true)
                }
                // Returning true consumes the whole header gesture, and every press re-enables
                // swiping.
                return true
            }
        })

        // While scrolling the content, swiping is disabled until the finger is lifted
        scrollView.setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP) {
                    bottomSheetCallbacks.enableSwipe(true)
                } else {
                    bottomSheetCallbacks.enableSwipe(false)
                }
                // Returning false leaves scrolling to the scroll view; every event other than
                // ACTION_UP disables swiping.
                return false
            }
        })
    }

    /**
     * The callbacks start as no-ops, so play or pause can run before any listener is registered.
     * The state callback fires even when no player exists.
     */
    private val audioGroupController = object : IAudioController{
        private var callbackPrepared: (Int) -> Unit = {}
        private var callbackCompleted: () -> Unit = {}
        private var callbackPlayerStateChange: (Boolean) -> Unit = {}

        override fun play() {
            mediaPlayer?.start()
            callbackPlayerStateChange.invoke(true)
        }

        override fun pause() {
            mediaPlayer?.pause()
            callbackPlayerStateChange.invoke(false)
        }

        override fun seekTo(position: Int) {
            mediaPlayer?.seekTo(position)
        }

        override fun getDuration(): Int {
            // Returns 0 when no player exists, and likewise for getPosition.
            return mediaPlayer?.duration ?: 0
        }

        override fun getPosition(): Int {
            return mediaPlayer?.currentPosition ?: 0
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
            return mediaPlayer?.isPlaying ?: false
        }

        override fun release() {
            synchronized(this@QuestionGroupView) {
                mediaPlayer?.release()
                mediaPlayer = null
            }
        }

        override fun setDataSource(data: String) {
            // Runs off the main thread. The player is built once, with listeners that read the
            // callback fields when each event fires, so listeners registered later still take
            // effect. Each call resets the player, loads the source and returns before preparing
            // ends; the prepared callback then receives the duration in milliseconds.
            CoroutineScope(Dispatchers.Default + Job()).launch {
                // One call at a time creates, resets or releases the shared player.
                synchronized(this@QuestionGroupView) {
                    if (mediaPlayer == null) {
                        mediaPlayer = MediaPlayer()
                        mediaPlayer!!.apply {
                            setOnPreparedListener {
                                callbackPrepared.invoke(mediaPlayer!!.duration)
                            }
                            setOnCompletionListener {
                                callbackCompleted.invoke()
                            }
                        }
                    }

                    mediaPlayer?.apply {
                        stop()
                        // Returns the player to the idle state, the only state in which
                        // setDataSource is allowed.
                        reset()
                        try {
                            setDataSource(data)
                            setAudioAttributes(
                                    AudioAttributes.Builder()
                                            .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                                            .build()
                            )
                            prepareAsync()
                        } catch (e: Exception) {
                            // On failure the error is only printed, the player stays reset, and no
                            // prepared callback follows.
                            e.printStackTrace()
                        }
                    }
                }
                // Ends this one-off scope once the work is done.
                cancel()
            }
        }

    }
    fun getAudioOfGroup() : IAudioController {
        return audioGroupController
    }
}
