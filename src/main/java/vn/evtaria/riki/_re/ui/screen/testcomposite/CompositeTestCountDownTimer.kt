/*
 * Drives the countdown for one part of a composite test. Each tick writes the remaining time,
 * formatted by Utils.convertMillisecondsToHMS, into the fragment's countdown text and may raise a
 * ten-minute warning once. On finish it asks the view model what comes next. isNotify is a mutable
 * holder passed in, so the warned flag outlives single ticks and stays visible to whoever created
 * it.
 */
package vn.evtaria.riki._re.ui.screen.testcomposite

import android.os.CountDownTimer
import kotlin.jvm.internal.Ref
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.Utils
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView

internal class CompositeTestCountDownTimer(
    private val fragment: CompositeTestFragment,
    private val timeBreak: Int?,
    private val namePartOfExam: String?,
    private val duration: Int?,
    private val isNotify: Ref.BooleanRef,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(
    millisInFuture,
    countDownInterval
) {

    override fun onFinish() {
        // The callback's flag picks the branch: true submits the whole exam, false shows the
        // time-finished dialog, with a null break treated as 0 and a null name as empty.
        fragment.viewModel.requestNextActionWhenTimeFinished { isDone: Boolean ->
            if (isDone) {
                fragment.submitExam()
            } else {
                fragment.showDialogNotifyTimeFinished(timeBreak ?: 0, namePartOfExam ?: "")
            }
        }
    }

    override fun onTick(millisUntilFinished: Long) {
        // requireView throws when the fragment has no view, so ticks must stop before the view is
        // destroyed.
        fragment.requireView().findViewById<RikiTextView>(R.id.compositeTestTextCountDownTimer)
            ?.also { textView ->
                textView.text = Utils.convertMillisecondsToHMS(millisUntilFinished)
            }
        // Warn once when the remaining time drops to ten minutes
        if ((duration
                ?: 0) > 600_000 && millisUntilFinished <= 600_000 && isNotify.element.not()
        ) {
            // Only parts longer than 600_000 ms (ten minutes) warn. A 900_000 ms part warns on its
            // first tick at or below 600_000, while a 600_000 ms part never warns.
            fragment.resources.getString(R.string.test_exam_ten_minutes)
                .also { message ->
                    fragment.showAlertNotification(message, true)
                }
            // Setting the flag stops every later tick from repeating the alert.
            isNotify.element = true
        }
    }
}
