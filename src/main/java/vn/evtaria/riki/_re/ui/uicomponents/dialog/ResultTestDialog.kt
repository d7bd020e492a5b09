/*
 * Shows a test result: it animates a counter and progress bar up to a score, then sets a title,
 * message and colour for the outcome. Callers chain setData and the callback setters, and initView
 * reads the stored Triple when it runs. initView reports pass or fail through resultCallback, then
 * either sets the final state at once or ticks a flow in coroutineScopeMain until the counter
 * reaches the score. Each of the three buttons dismisses the dialog before running its own
 * callback.
 */
package vn.evtaria.riki._re.ui.uicomponents.dialog

import android.os.Bundle
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.BaseDialogFragment
import vn.evtaria.riki._re.base.extensions.interval
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView

class ResultTestDialog : BaseDialogFragment() {

    /**
     * first is compared with third to decide a pass, and second is the denominator for both the
     * counter and the bar. The default (0,0,0) takes the zero branch and shows "0/0" with the
     * "Tốt" text, because 0 >= 0.
     */
    private var result = Triple(0, 0, 0)

    /**
     * Each callback defaults to an empty lambda, so any one left unset does nothing when
     * triggered.
     */
    private var resultCallback : (Boolean) -> Unit = {}
    private var reviewCallback: () -> Unit = {}
    private var retryCallback: () -> Unit = {}
    private var closeCallback: () -> Unit = {}

    override fun initData(argument: Bundle?) {}

    override fun initView() {
        requireView().findViewById<RikiTextView>(R.id.buttonReviewTestDialog).isSelected = true
        requireView().findViewById<RikiTextView>(R.id.buttonRetryTestDialog).isActivated = true

        // Runs before any animation, with true when first >= third. For example, (6,10,7) reports
        // false.
        resultCallback.invoke(result.first >= result.third)

        val total = result.second
        // A zero score skips the animation and sets the final texts directly.
        if (result.first != 0) {
            // The pass mark is a whole percent of second, truncated: third 7 of second 10 gives
            // 70, and 2 of 3 gives 66.
            val percentToPass = (result.third.toFloat() / result.second.toFloat() * 100).toInt()
            /**
             * Khởi tạo animation cho progress.
             */
            var count = 0
            // If coroutineScopeMain or the flow from interval is null, nothing ticks, and the
            // counter, bar and titles keep their layout values.
            coroutineScopeMain?.let { scope ->
                interval(scope, 20)?.onEach {
                    // Each tick raises count by one, so the text climbs 1/total, 2/total and so on
                    // until count equals result.first.
                    count++
                    requireView().findViewById<RikiTextView>(R.id.textResult).text = "$count/$total"
                    // The bar percent is truncated the same way as percentToPass, so the two
                    // compare on one scale. For example, count 6 of total 10 gives 60.
                    requireView().findViewById<ProgressBar>(R.id.progressResultDialog).progress =
                        ((count.toFloat() / total) * 100).toInt()

                    // Chuyển màu bar cho phù hợp.
                    if (requireView().findViewById<ProgressBar>(R.id.progressResultDialog).progress >= percentToPass) {
                        // At or above the pass mark, the bar turns from activated to selected.
                        // Within 20 points below the mark it only becomes activated, and lower
                        // than that it keeps its starting state.
                        requireView().findViewById<ProgressBar>(R.id.progressResultDialog).isActivated =
                            false
                        requireView().findViewById<ProgressBar>(R.id.progressResultDialog).isSelected =
                            true
                    } else if (requireView().findViewById<ProgressBar>(R.id.progressResultDialog).progress >= percentToPass - 20) {
                        requireView().findViewById<ProgressBar>(R.id.progressResultDialog).isActivated =
                            true
                    }

                    // The animation stops at the score, not at total.
                    if (count == result.first) {
                        // Cancelling the scope stops further ticks. The rest of this tick still
                        // runs, since nothing after this line suspends.
                        coroutineScopeMain?.cancel()
                        // Chuyển TextView cho phù hợp.
                        when (requireView().findViewById<ProgressBar>(R.id.progressResultDialog).progress) {
                            in 0 until percentToPass - 20 -> {
                                // The bands use the final truncated percent. With a pass mark of
                                // 70, below 50 is "Chưa tốt" in red, 50 to 69 is "Khá" in pink,
                                // and 70 or more is "Tốt". (6,10,7) ends at 60 and gets "Khá".
                                requireView().findViewById<RikiTextView>(R.id.tvResultTitle).text =
                                    "Chưa tốt"
                                requireView().findViewById<RikiTextView>(R.id.tvResultContent).text =
                                    "Bạn cần cố gắng hơn nữa nhé!"
                                requireView().findViewById<RikiTextView>(R.id.tvResultTitle)
                                    .setTextColor(
                                        ContextCompat.getColor(
                                            context!!,
                                            R.color.app_red_color
                                        )
                                    )

                            }
                            in percentToPass - 20 until percentToPass -> {
                                requireView().findViewById<RikiTextView>(R.id.tvResultTitle).text =
                                    "Khá"
                                requireView().findViewById<RikiTextView>(R.id.tvResultContent).text =
                                    "Cố lên! Còn chút nữa thôi!"

                                requireView().findViewById<RikiTextView>(R.id.tvResultTitle)
                                    .setTextColor(
                                        ContextCompat.getColor(
                                            context!!,
                                            R.color.app_pink_color
                                        )
                                    )
                            }
                            else -> {
                                requireView().findViewById<RikiTextView>(R.id.tvResultTitle).text =
                                    "Tốt"
                                requireView().findViewById<RikiTextView>(R.id.tvResultContent).text =
                                    "Bạn hãy tiếp tục phát huy nhé!"
                                requireView().findViewById<RikiTextView>(R.id.tvResultTitle)
                                    .setTextColor(
                                        ContextCompat.getColor(
                                            context!!,
                                            R.color.app_main_color
                                        )
                                    )

                            }
                        }
                    }
                }?.launchIn(coroutineScopeMain!!)
            }

        } else {
            // With first at zero, the counter shows 0 over second and the bar is empty.
            requireView().findViewById<RikiTextView>(R.id.textResult).text =
                "0/${result.second}"
            requireView().findViewById<ProgressBar>(R.id.progressResultDialog).progress = 0
            // Chuyển TextView cho phù hợp.
            if (result.first >= result.third) {
                // Reached only when third is zero or negative, since first is 0 here.
                requireView().findViewById<RikiTextView>(R.id.tvResultTitle).text =
                    "Tốt"
                requireView().findViewById<RikiTextView>(R.id.tvResultContent).text =
                    "Bạn hãy tiếp tục phát huy nhé!"
                requireView().findViewById<RikiTextView>(R.id.tvResultTitle)
                    .setTextColor(
                        ContextCompat.getColor(
                            context!!,
                            R.color.app_main_color
                        )
                    )
            } else {
                requireView().findViewById<RikiTextView>(R.id.tvResultTitle).text =
                    "Chưa tốt"
                requireView().findViewById<RikiTextView>(R.id.tvResultContent).text =
                    "Bạn cần cố gắng hơn nữa nhé!"
                requireView().findViewById<RikiTextView>(R.id.tvResultTitle)
                    .setTextColor(
                        ContextCompat.getColor(
                            context!!,
                            R.color.app_red_color
                        )
                    )
            }
        }


        // Each button dismisses the dialog first and then runs its callback, so the callback
        // starts after the dismiss request.
        requireView().findViewById<RikiTextView>(R.id.buttonReviewTestDialog).setOnSingleClickListener {
            dismiss()
            reviewCallback.invoke()
        }

        requireView().findViewById<RikiTextView>(R.id.buttonRetryTestDialog).setOnSingleClickListener {
            dismiss()
            retryCallback.invoke()
        }

        requireView().findViewById<RikiTextView>(R.id.buttonCloseTestDialog).setOnSingleClickListener {
            dismiss()
            closeCallback.invoke()
        }
    }

    /**
     * Each setter stores its value and returns this so calls chain. initView reads these fields
     * when it runs, so values set afterwards do not change what it has already shown or reported.
     */
    fun setData(result: Triple<Int, Int, Int>): ResultTestDialog {
        this.result = result
        return this
    }

    fun setResultCallback(resultCallback : (Boolean) -> Unit): ResultTestDialog {
        this.resultCallback = resultCallback
        return this
    }

    fun setReviewCallback(reviewCallback: () -> Unit) : ResultTestDialog {
        this.reviewCallback = reviewCallback
        return this
    }

    fun setRetryCallback(retryCallback: () -> Unit) : ResultTestDialog {
        this.retryCallback = retryCallback
        return this
    }

    fun setCloseCallback(closeCallback: () -> Unit) : ResultTestDialog {
        this.closeCallback = closeCallback
        return this
    }

    /**
     * Supplies the layout whose views initView looks up by id.
     */
    override fun getLayoutResId() = R.layout.dialog_result_test
}
