package vn.evtaria.riki._re.ui.screen.testgeneral

import android.os.CountDownTimer
import android.widget.TextView
import kotlin.jvm.internal.Ref
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.Utils

/**
 * Timer for one part of the general test. The text is written as "HH:mm:ss", which onStart reads
 * back to resume. isNotify is shared with the caller, so the ten-minute warning shows once.
 */
class CountDownTimerForDuration(
    private val fragment: TestGeneralFragment,
    private val duration: Int?,
    private val isNotify: Ref.BooleanRef,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onFinish() {
        fragment.view?.findViewById<TextView>(R.id.textCountDownTimer)?.text = Utils.convertMillisecondsToHMS(0)
        // The presenter decides whether this ends the exam or only the part.
        fragment.presenter?.timeFinished()
    }

    override fun onTick(millisUntilFinished: Long) {
        fragment.view?.findViewById<TextView>(R.id.textCountDownTimer)?.text =
            Utils.convertMillisecondsToHMS(millisUntilFinished)
        // A part of ten minutes or less never gets the warning.
        if ((duration ?: 0) > 600_000 && millisUntilFinished <= 600_000 && isNotify.element.not()) {
            fragment.showAlertNotification(fragment.resources.getString(R.string.test_exam_ten_minutes), true)
            isNotify.element = true
        }
    }
}
