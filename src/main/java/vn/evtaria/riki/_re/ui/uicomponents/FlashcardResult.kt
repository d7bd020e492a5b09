package vn.evtaria.riki._re.ui.uicomponents

import android.content.Context
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.core.content.ContextCompat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.extensions.interval
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener

class FlashcardResult(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    init {
        inflate(context, R.layout.layout_result_flashcard, this)
    }

    private var flashcardResultScope: CoroutineScope? = null
    fun setData(amountCorrect: Int, total: Int, wasPassed: Boolean): FlashcardResult {

        // The percentage is truncated, so 7 of 9 gives 77.7 and then 77. A total of zero gives
        // NaN, which converts to 0, so no animation runs.
        val percentCaught = (amountCorrect.toFloat() / total.toFloat() * 100).toInt()
        // Total animation time depends on the score band: under 20 percent gives 100 ms, under 50
        // percent gives 250 ms, and anything higher gives 400 ms.
        val itemTiming: Long = when {
            percentCaught < 20 -> 100L
            percentCaught < 50 -> 250L
            else -> 400L
        }

        val progressBar = findViewById<ProgressBar>(R.id.progressResultFlashcard)

        progressBar.progress = 0
        if (percentCaught != 0) {

            var count = 0

            // A scope left over from an earlier animation that has not finished is reused rather
            // than replaced.
            if (flashcardResultScope == null) {
                flashcardResultScope = CoroutineScope(Dispatchers.Main + Job())
            }

            // Animate the progress bar one percent per tick until the result percentage is reached
            interval(flashcardResultScope!!, itemTiming / percentCaught)
                ?.onEach {
                    count += 1
                    findViewById<ProgressBar>(R.id.progressResultFlashcard).progress = count
                    // For example, 77 percent in the 400 ms band gives ticks of 400/77 = 5 ms.
                    // After the 77th tick the scope is cancelled and cleared, so the next setData
                    // builds a fresh one.
                    if (count >= percentCaught) {
                        flashcardResultScope?.cancel()
                        flashcardResultScope = null
                    }
                }?.launchIn(flashcardResultScope!!)
        }

        // The span ends of 3 and 8 below match the lengths of the pass and fail labels, so only
        // the label is enlarged and coloured, not the score on the next line.
        val displayText = if(wasPassed) "Đạt \n$amountCorrect/$total" else "Chưa Đạt \n $amountCorrect/$total"

        val styledResult = SpannableString(displayText)
        if(wasPassed) {
            styledResult.setSpan(RelativeSizeSpan(2.5f), 0, 3, 0)
            styledResult.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.app_main_color)), 0, 3, 0)
        } else {
            styledResult.setSpan(RelativeSizeSpan(1.5f), 0, 8, 0)
            styledResult.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.app_pink_color)), 0, 8, 0)
        }
        findViewById<RikiTextView>(R.id.textResultFlashcard).text = styledResult

        return this
    }

    fun setReTestingListener(callback: () -> Unit) : FlashcardResult {

        with(findViewById<RikiTextView>(R.id.buttonReTestResult)) {
            setOnSingleClickListener {
                // The whole result view is hidden before the callback runs.
                this@FlashcardResult.visibility = View.GONE
                callback.invoke()
            }
        }

        return this
    }

    fun setReStudyListener(callback: () -> Unit): FlashcardResult{

        with(findViewById<RikiTextView>(R.id.textReStudy)) {
            setOnSingleClickListener {
                this@FlashcardResult.visibility = View.GONE
                callback.invoke()
            }
        }
        return this
    }

    /**
     * Cancelling here stops any running progress animation from updating a view that has been
     * detached.
     */
    override fun onDetachedFromWindow() {
        flashcardResultScope?.cancel()
        flashcardResultScope = null
        super.onDetachedFromWindow()
    }


}
