/*
 * Shows a deck of flash cards as a stack of at most three recycled card views in a FrameLayout.
 * The child with the highest elevation is the one the user taps to flip and swipes off to either
 * side. setData inflates the stack and binds the first cards. Each swipe animation ends in
 * handleFlashCard, which rotates the views so the swiped one goes to the bottom and is rebound to
 * the next card, and then in checkToShowResult, which replaces the empty stack with a summary
 * card. Swipes left and right sort cards of the first deck into two lists that the summary counts
 * and can replay, while touch, audio and flip completion are handed to helper objects that receive
 * this view.
 */
package vn.evtaria.riki._re.ui.uicomponents

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.util.Size
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.view.GestureDetectorCompat

import com.bumptech.glide.Glide

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.RikiApplication
import vn.evtaria.riki._re.base.extensions.bouncingAnimation
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.flashcard.FlashCard

/**
 * Callers must register setCallbackProgress and setConfigCompleted before setData, because both
 * callbacks are lateinit and setData invokes them. The first setData after construction or
 * clearResource fixes the origin deck and screen size.
 */
@Suppress("EXPERIMENTAL_API_USAGE")
class FlashCardView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    /**
     * AMOUNT_VIEW_DEFAULT caps how many card views are inflated. The two modes choose which face
     * of a card bindDataToFlashCard shows first and which face setupSettings turns to.
     */
    companion object {
        const val AMOUNT_VIEW_DEFAULT = 3
        const val MODE_KANJI = 0x40
        const val MODE_VN = 0x41
    }

    /**
     * This is the resting position of the top card; handleFlashCard puts each swiped view back
     * here before recycling it under the stack.
     */
    internal var oldX = 0f
    internal var oldY = 0f
    internal var dX = 0f
    internal var dY = 0f
    internal var autoPlayAudio = false

    /**
     * This counts the cards of listFlashcardsCurrent already bound to a view, so it is also the
     * index of the next card to bind. It can run past the deck size, because handleFlashCard
     * increments it even when no card is left.
     */
    private var countingFlashcard: Int = 0 // index
    /**
     * This counts swipes in the current deck and is reported with the deck size through
     * callbackProgress, from 0 in setData up to the deck size.
     */
    private var countingSwiped: Int = 0 // index
    /**
     * It receives the card width and the height of the whole stack: one card plus one margin per
     * card. It is invoked once per setData, and only for a non-empty deck.
     */
    private lateinit var callbackConfig: (width: Int, height: Int) -> Unit
    private lateinit var callbackProgress: (position: Int, amount: Int) -> Unit
    /**
     * This is the deck passed to the first setData after construction or clearResource. Review
     * rounds leave it in place, so totals and the replay of all cards refer to it.
     */
    private var listFlashcardsOrigin: List<FlashCard>? = null
    /**
     * The views are held in stacking order. Index i has elevation i, and the last index is the top
     * card with no top margin; each lower card is pushed down one more margin.
     */
    private lateinit var arrayFlashCardView: Array<View>
    internal lateinit var listFlashcardsCurrent: List<FlashCard>
    /**
     * These hold the cards swiped left and right. Each swipe moves a card between the two lists,
     * so a card sits in at most one and holds its latest verdict; the lists persist through review
     * rounds.
     */
    private val listFlashcardsLeft = arrayListOf<FlashCard>()
    private val listFlashcardsRight = arrayListOf<FlashCard>()
    internal val numberBouncingX = resources.getDimensionPixelSize(R.dimen.default_margin_normal)
    internal val numberBouncingY = resources.getDimensionPixelSize(R.dimen.default_margin_small)
    private var currentMode: Int = MODE_KANJI
    /**
     * The card size in pixels is captured from the first card ever inflated and is not reset by
     * clearResource. bindDataToFlashCard uses its height to place the description.
     */
    private var sizeFlashcard: Size = Size(0, 0)
    /**
     * This is true while the summary card is shown; setupSettings skips audio and flips then.
     */
    private var isShowingResult = false
    internal lateinit var screenSize: Size
    internal var mediaPlayer: MediaPlayer? = null

    // Values for FlipAnimation
    private var cameraDistanceFC = 0f // Camera distance applied to views while flipping

    fun setCallbackProgress(callback: (position: Int, amount: Int) -> Unit) {
        callbackProgress = callback
    }

    fun setConfigCompleted(callback: (width: Int, height: Int) -> Unit): FlashCardView {
        callbackConfig = callback
        return this
    }

    fun setupSettings(currentMode: Int, isAutoPlayAudio: Boolean): FlashCardView {
        // Audio plays only when the Kanji face is requested, judged by the new mode rather than
        // the stored one.
        if (isAutoPlayAudio && !isShowingResult && currentMode == MODE_KANJI) {
            audioController.play()
        }
        autoPlayAudio = isAutoPlayAudio
        // Only cards whose requested face is hidden are flipped, so a card already showing it is
        // left alone. Example: switching to MODE_VN flips each child whose Sino-Vietnamese text is
        // invisible.
        if (this.currentMode != currentMode && !isShowingResult) {
            for (index in 0 until childCount) {
                val view = getChildAt(index)
                if (currentMode == MODE_KANJI) {
                    if (view.findViewById<RikiTextView>(R.id.textKanji).visibility == View.INVISIBLE) {
                        flipView(view)
                    }
                }

                if (currentMode == MODE_VN) {
                    if (view.findViewById<RikiTextView>(R.id.textSinoVN).visibility == View.INVISIBLE) {
                        flipView(view)
                    }
                }
            }
        }
        this.currentMode = currentMode

        return this
    }

    fun setData(flashcards: List<FlashCard>, screenSize: Size) {
            // Only the first deck becomes the origin. Review decks passed in from the summary card
            // keep the original deck and screen size.
            if (listFlashcardsOrigin == null) {
                listFlashcardsOrigin = flashcards
                this.screenSize = screenSize
            }
        countingFlashcard = 0
        countingSwiped = 0
        callbackProgress.invoke(countingSwiped, flashcards.size)
        listFlashcardsCurrent = flashcards
        // At most three views are built. A deck of 2 gets 2 views, and an empty deck gets none, so
        // no config callback, touch action or audio is set up.
        val amount =
            if (listFlashcardsCurrent.size >= AMOUNT_VIEW_DEFAULT) AMOUNT_VIEW_DEFAULT else listFlashcardsCurrent.size
        arrayFlashCardView = Array(amount) { index ->
            val view = LayoutInflater.from(context).inflate(R.layout.item_flash_card, this, false)
            // Default for FrameLayout
            view.id = index
            view.elevation = index.toFloat()
            val params = (view.layoutParams as FrameLayout.LayoutParams).apply {
                // Example: a screen 1080 px wide gives a card 810 px wide and 1215 px tall.
                this.width = (screenSize.width * 0.75).toInt()
                this.height = (this.width * 1.5).toInt()
                this.gravity = Gravity.CENTER
                // Lower cards get larger margins so their edges peek out below the top card. With
                // 3 cards, index 0 is pushed down two margins and index 2 none.
                this.topMargin = (amount - 1 - index) * resources.getDimensionPixelSize(R.dimen.default_margin_normal)
            }
            view.layoutParams = params
            val imageView = view.findViewById<ImageView>(R.id.imageFlashCard)
            imageView.clipToOutline = true
            // Default for Flashcard
            if (sizeFlashcard.width == 0) {
                sizeFlashcard = Size(params.width, params.height)
            }

            // Cards are bound in reverse view order. The top view (last index) shows card 0, and
            // index 0 shows card amount-1.
            bindDataToFlashCard(view, listFlashcardsCurrent[amount - 1 - index])
            countingFlashcard++

            addView(view)
            // Animation for View
            if ((10 + index) % 2 == 0) {
                val slideIn = AnimationUtils.loadAnimation(context, R.anim.from_left)
                slideIn.interpolator = DecelerateInterpolator()
                slideIn.duration = 300L
                view.startAnimation(slideIn)
            } else {
                val slideIn = AnimationUtils.loadAnimation(context, R.anim.from_right)
                slideIn.interpolator = DecelerateInterpolator()
                slideIn.duration = 300L
                view.startAnimation(slideIn)
            }

            // Only the top view, which is built last, gets touch and audio. The config height adds
            // one margin per card for the peeking cards, so a full stack reports 1215 px plus 3
            // margins.
            if (index == amount - 1) {
                callbackConfig.invoke(
                    params.width,
                    params.height + resources.getDimensionPixelSize(R.dimen.default_margin_normal) * amount
                )
                setAudioForFlashCard(view)
                setActionForFlashCard(view)
                // The position saver is posted to the view's message queue, so it runs after this
                // setup has finished.
                view.post(SaveFlashCardPosition(view, this, screenSize, amount))
            }
            view
        }
    }

    /**
    * Stop audio
    **/
    fun pauseAudio() {
        audioController.pause()
    }

    /**
    * Get flashcard first
    **/
    fun getData(): List<FlashCard>? = listFlashcardsOrigin

    /**
     * Clearing the origin lets the next setData store a new origin and screen size. The swipe
     * results and the result flag of the old set are cleared with it.
     */
    fun clearResource() {
        listFlashcardsOrigin = null
        listFlashcardsLeft.clear()
        listFlashcardsRight.clear()
        isShowingResult = false
        removeAllViews()
    }

    fun getSizeFlashcard() = sizeFlashcard

    /**
    * Bind data to view
    **/
    private fun bindDataToFlashCard(view: View, itemFlashCard: FlashCard) {
        // Set ExtraData
        view.tag = itemFlashCard
        // Show all TextViews
        val textKanji = view.findViewById<RikiTextView>(R.id.textKanji)
        textKanji.text = itemFlashCard.name
        val textFurigana = view.findViewById<RikiTextView>(R.id.textFurigana)
        textFurigana.text = itemFlashCard.furigana
        val textSinoVN = view.findViewById<RikiTextView>(R.id.textSinoVN)
        textSinoVN.text = itemFlashCard.sinoVn
        val textView = view.findViewById<RikiTextView>(R.id.textDescriptions)
        textView.text = itemFlashCard.description
        // Update constraints
        if (itemFlashCard.image.isNullOrEmpty()) {
            val textDescription = view.findViewById<RikiTextView>(R.id.textDescriptions)
            val params = textDescription.layoutParams as RelativeLayout.LayoutParams
            params.topMargin = sizeFlashcard.height / 3
            view.findViewById<RikiTextView>(R.id.textDescriptions).layoutParams = params
        } else {
            val imageView = view.findViewById<ImageView>(R.id.imageFlashCard)
            Glide.with(context).load(itemFlashCard.image).into(imageView)
            val textDescription = view.findViewById<RikiTextView>(R.id.textDescriptions)
            val params = textDescription.layoutParams as RelativeLayout.LayoutParams
            params.topMargin = resources.getDimensionPixelSize(R.dimen.default_margin_small)
            view.findViewById<RikiTextView>(R.id.textDescriptions).layoutParams = params
        }

        // Update if Mode was set
        if (currentMode == MODE_KANJI) {
            // Default 1st
            view.findViewById<RikiTextView>(R.id.textKanji).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.iconAudio).visibility = View.VISIBLE
            view.findViewById<RikiTextView>(R.id.textFurigana).visibility = View.INVISIBLE
            view.findViewById<RikiTextView>(R.id.textSinoVN).visibility = View.INVISIBLE
            view.findViewById<RikiTextView>(R.id.textDescriptions).visibility = View.INVISIBLE
            // A missing image is GONE so it takes no space. An image on the hidden face is only
            // INVISIBLE, which keeps its space.
            if (itemFlashCard.image.isNullOrEmpty()) {
                view.findViewById<ImageView>(R.id.imageFlashCard).visibility = View.GONE
            } else {
                view.findViewById<ImageView>(R.id.imageFlashCard).visibility = View.INVISIBLE
            }
        } else {
            view.findViewById<RikiTextView>(R.id.textKanji).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.iconAudio).visibility = View.INVISIBLE
            view.findViewById<RikiTextView>(R.id.textFurigana).visibility = View.VISIBLE
            view.findViewById<RikiTextView>(R.id.textSinoVN).visibility = View.VISIBLE
            view.findViewById<RikiTextView>(R.id.textDescriptions).visibility = View.VISIBLE
            if (itemFlashCard.image.isNullOrEmpty()) {
                view.findViewById<ImageView>(R.id.imageFlashCard).visibility = View.GONE
            } else {
                view.findViewById<ImageView>(R.id.imageFlashCard).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Add item flashcard to the left list and move the card off screen to the left
     */
    internal fun animateRemoveViewToLeft(view: View) {
        // Cards are matched by name against the view's Kanji text, so every origin card with that
        // name is moved. Nothing is recorded for a card whose name is null or not in the origin
        // deck.
        listFlashcardsOrigin?.forEach { flashCard ->
            val name = flashCard.name
            if (name != null && name.contentEquals(view.findViewById<RikiTextView>(R.id.textKanji).text)) {
                if (!listFlashcardsLeft.contains(flashCard)) {
                    listFlashcardsLeft.add(flashCard)
                }

                if (listFlashcardsRight.contains(flashCard)) {
                    listFlashcardsRight.remove(flashCard)
                }
            }
        }

        // The card slides to 10% of its width beyond the left edge. The end action runs only after
        // the slide has finished.
        view.animate()
            .x(-view.width * 1.1f)
            .setDuration(300L)
            .withEndAction {
                handleFlashCard(view)
                checkToShowResult()
            }.start()
    }

    /**
     * Add item flashcard to the right list and move the card off screen to the right
     */
    internal fun animateRemoveViewToRight(view: View) {
        listFlashcardsOrigin?.forEach { flashCard ->
            val name = flashCard.name
            if (name != null && name.contentEquals(view.findViewById<RikiTextView>(R.id.textKanji).text)) {
                if (!listFlashcardsRight.contains(flashCard)) {
                    listFlashcardsRight.add(flashCard)
                }

                if (listFlashcardsLeft.contains(flashCard)) {
                    listFlashcardsLeft.remove(flashCard)
                }
            }
        }

        // The right slide targets the app-wide screen width, not this view's stored screenSize.
        view.animate()
            .x(RikiApplication.SCREEN_SIZE.width * 1.1f)
            .setDuration(300L)
            .withEndAction {
                handleFlashCard(view)
                checkToShowResult()
            }.start()
    }

    /**
    * Handle Swiped
    **/
    private fun handleFlashCard(view: View) {
        // The swiped view's audio icon is silenced and its swipe badges hidden before the view is
        // reused or dropped.
        view.findViewById<ImageView>(R.id.iconAudio).setOnSingleClickListener(callback = NoOpClickAction)
        view.findViewById<ImageView>(R.id.iconNope).alpha = 0f
        view.findViewById<ImageView>(R.id.iconLike).alpha = 0f
        // Remove view and take a break
        if (arrayFlashCardView.size < AMOUNT_VIEW_DEFAULT) {
            // A deck smaller than three never recycles views: each swipe removes one for good and
            // enables index 0. With two cards, the first swipe removes index 1 and enables index
            // 0; the second removes index 0 and leaves no children.
            view.isEnabled = false
            view.setOnTouchListener(null)
            removeView(view)
            // Update progress
            callbackProgress.invoke(++countingSwiped, listFlashcardsCurrent.size)
            setActionForFlashCard(arrayFlashCardView[0])
            // Audio is loaded only while a card remains.
            if (childCount != 0) {
                setAudioForFlashCard(arrayFlashCardView[0])
            }
            return
        }

        // Remove top view
        removeView(arrayFlashCardView[2])
        // Update progress
        callbackProgress.invoke(++countingSwiped, listFlashcardsCurrent.size)
        // Reset properties for front view
        arrayFlashCardView[2].let {
            // The swiped view returns to the saved resting position, unrotated, so it can come
            // back as the bottom card.
            it.x = oldX
            it.y = oldY
            it.rotation = 0f
        }
        // Switch views
        val topView = arrayFlashCardView[2]
        val midView = arrayFlashCardView[1]
        val bottomView = arrayFlashCardView[0]
        // The views rotate: the old top becomes index 0 (the bottom), and the two cards below it
        // move up one place each.
        arrayFlashCardView[2] = midView
        arrayFlashCardView[1] = bottomView
        arrayFlashCardView[0] = topView
        // Set default for views
        arrayFlashCardView.forEachIndexed { index, view ->
            view.isEnabled = false
            // Every view loses touch handling; only the new top gets it back at the end of this
            // method.
            view.setOnTouchListener(null)
            // With FrameLayout
            view.elevation = index.toFloat() // we need to update elevation
            val params = view.layoutParams as FrameLayout.LayoutParams
            // The margins follow the new indices, so each remaining card moves up one step.
            params.topMargin = (arrayFlashCardView.size - 1 - index) * resources.getDimensionPixelSize(
                R.dimen.default_margin_normal
            )
            view.layoutParams = params
        }
        // Add next view into testing
        if (countingFlashcard++ < listFlashcardsCurrent.size) {
            // The post-increment compares before counting up, so the card bound is
            // countingFlashcard-1. With 5 cards, the first two swipes bind cards 3 and 4. The
            // third finds 5 < 5 false and leaves the recycled view detached, so childCount then
            // falls by one per swipe until it reaches 0 and the summary shows.
            bindDataToFlashCard(arrayFlashCardView[0], listFlashcardsCurrent[countingFlashcard - 1])
            addView(arrayFlashCardView[0])
            val scaleIn =
                AnimationUtils.loadAnimation(context, R.anim.item_animation_from_bottom_scale)
            scaleIn.duration = 400L
            arrayFlashCardView[0].startAnimation(scaleIn)
        }

        /**
         * Need to call both
         */
        if (childCount != 0) {
            // This is skipped once the stack is empty.
            setAudioForFlashCard(arrayFlashCardView[2])
        }
        // The call is posted to the message queue, so touch is enabled on the new top only after
        // this end action returns.
        this.post { setActionForFlashCard(arrayFlashCardView[2]) }
    }

    /**
     * This makes a view the interactive top card: it is enabled, driven by the shared touch
     * listener, and its audio icon bounces and plays.
     */
    private fun setActionForFlashCard(view: View) {
        view.isEnabled = true
        view.setOnTouchListener(onTouchListener)
        view.findViewById<ImageView>(R.id.iconAudio).setOnSingleClickListener {
            it.bouncingAnimation(true)
            audioController.play()
        }
    }

    /**
    * Get Top view/TopDrawable
    **/
    private fun getViewOnTop(): View {
        // It picks the child with the highest elevation. On a tie the earlier child wins, because
        // the comparison is strict.
        var foregroundView = getChildAt(0)
        for (index in 0 until childCount) {
            val next = getChildAt(index)
            if (next.elevation > foregroundView.elevation) {
                foregroundView = getChildAt(index)
            }
        }
        return foregroundView
    }

    /**
    * Flip View is like Flashcard :-P
    **/
    private fun flipView(view: View) {
        // The tripled camera distance is taken from the first view ever flipped and reused for all
        // later flips.
        if (cameraDistanceFC == 0f) {
            cameraDistanceFC = 3 * view.cameraDistance
        }
        view.cameraDistance = cameraDistanceFC
        // Only the first half of the turn runs here: the card rotates edge-on to 90 degrees, drawn
        // on a hardware layer, and shrinks vertically. What follows is left to the FlipRunnable
        // end action, which receives this view and the card.
        view.animate().withLayer()
            .rotationY(90f)
            .scaleY(0.85f)
            .setDuration(300L)
            .setInterpolator(DecelerateInterpolator())
            .withStartAction(ShowOverlayRunnable(view))
            .withEndAction(FlipRunnable(this, view)).start()
    }

    /**
     * It swaps the visible face, using the Kanji text's visibility as the current state and the
     * same view sets as bindDataToFlashCard. The image state comes from the FlashCard in the tag,
     * and a missing tag counts as no image.
     */
    internal fun changeViewWhenFlip(view: View) {
        if (view.findViewById<RikiTextView>(R.id.textKanji).visibility == View.VISIBLE) {
            view.findViewById<RikiTextView>(R.id.textKanji).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.iconAudio).visibility = View.INVISIBLE
            view.findViewById<RikiTextView>(R.id.textFurigana).visibility = View.VISIBLE
            view.findViewById<RikiTextView>(R.id.textSinoVN).visibility = View.VISIBLE
            view.findViewById<RikiTextView>(R.id.textDescriptions).visibility = View.VISIBLE

            if ((view.tag as? FlashCard)?.image.isNullOrEmpty()) {
                view.findViewById<ImageView>(R.id.imageFlashCard).visibility = View.GONE
            } else {
                view.findViewById<ImageView>(R.id.imageFlashCard).visibility = View.VISIBLE
            }
        } else {
            view.findViewById<RikiTextView>(R.id.textKanji).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.iconAudio).visibility = View.VISIBLE
            if ((view.tag as? FlashCard)?.image.isNullOrEmpty()) {
                view.findViewById<ImageView>(R.id.imageFlashCard).visibility = View.GONE
            } else {
                view.findViewById<ImageView>(R.id.imageFlashCard).visibility = View.INVISIBLE
            }
            view.findViewById<RikiTextView>(R.id.textFurigana).visibility = View.INVISIBLE
            view.findViewById<RikiTextView>(R.id.textSinoVN).visibility = View.INVISIBLE
            view.findViewById<RikiTextView>(R.id.textDescriptions).visibility = View.INVISIBLE
        }
    }

    private fun checkToShowResult() {
        // This runs after every swipe animation but acts only once the last card view is gone. It
        // then releases audio and builds a summary card the same size as a card.
        if (childCount == 0) {
            audioController.release()
            // Show result
            isShowingResult = true
            val view =
                LayoutInflater.from(context).inflate(R.layout.item_flash_card_result, this, false)
            val params = (view.layoutParams as FrameLayout.LayoutParams).apply {
                this.width = (screenSize.width * 0.75).toInt()
                this.height = (this.width * 1.5).toInt()
                this.gravity = Gravity.CENTER
            }
            view.layoutParams = params
            addView(view)
            view.alpha = 0f
            view.animate().alpha(1f).setDuration(300L).start()
            view.findViewById<RikiTextView>(R.id.textResultLeft).text =
                listFlashcardsLeft.size.toString()
            view.findViewById<RikiTextView>(R.id.textResultRight).text =
                listFlashcardsRight.size.toString()
            view.findViewById<RikiTextView>(R.id.textAmountAllFC).text =
                listFlashcardsOrigin?.size.toString()
            view.findViewById<ImageView>(R.id.reviewLeft).setOnSingleClickListener {
                if (listFlashcardsLeft.size != 0) {
                    removeAllViews()
                    // A copy is passed because swipes in the review round add to and remove from
                    // listFlashcardsLeft, which would otherwise be the deck being shown. The swipe
                    // lists are not cleared, so each card keeps its last verdict.
                    setData(listFlashcardsLeft.clone() as ArrayList<FlashCard>, screenSize)
                    isShowingResult = false
                } else {
                    Toast.makeText(context, "Bạn không có thẻ nào chưa thuộc.", Toast.LENGTH_SHORT)
                        .show()
                }
            }
            view.findViewById<ImageView>(R.id.reviewAll).setOnSingleClickListener {
                // This replays the whole origin deck; the left and right lists carry over.
                listFlashcardsOrigin?.let {
                    removeAllViews()
                    setData(it, screenSize)
                }
                isShowingResult = false
            }
        }
    }
    /**
    * Audio async method
    **/
    private fun setAudioForFlashCard(view: View) {
        // Each call launches on the Default dispatcher in a fresh scope that is not kept. The
        // overloaded helper receives that scope, this view and the card view.
        CoroutineScope(Dispatchers.Default + Job()).launch {
            setAudioForFlashCard(this, this@FlashCardView, view)
        }
    }
    // Gesture listener: a single tap flips the top card
    private val gestureListener = object : GestureDetector.OnGestureListener {
        /**
        * This method is called when a single tap ends with MotionEvent.ACTION_UP
        **/
        override fun onSingleTapUp(ev: MotionEvent?): Boolean {
            // Tap on the view to flip
            val view = getViewOnTop()
            // The flip targets the highest-elevation child rather than the view that was touched.
            flipView(view)
            return false
        }

        override fun onShowPress(e: MotionEvent?) {
        }

        // The remaining callbacks do nothing and report the event as unhandled.
        override fun onDown(e: MotionEvent?): Boolean {
            return false
        }

        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent?,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            return false
        }

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent?,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            return false
        }

        override fun onLongPress(e: MotionEvent?) {
        }
    }

    /**
     * Property initializers run in declaration order. The detector and touch listener must follow
     * gestureListener, or they would see it uninitialized.
     */
    @Suppress("JoinDeclarationAndAssignment")
    internal var detector = GestureDetectorCompat(context, gestureListener)
        internal set
    /**
     * Both helpers get this view so they can reach its internal state. audioController is declared
     * last, so no code run earlier in construction may use it.
     */
    private val onTouchListener: OnTouchListener = FlashCardTouchListener(this)
    internal val audioController = FlashCardAudioController(this)
}
