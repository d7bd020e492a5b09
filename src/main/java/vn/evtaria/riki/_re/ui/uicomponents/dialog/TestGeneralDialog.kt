/*
 * Shows an image and two lines of text in one of two modes, chosen by the isFinish flag that only
 * setImage sets. In finish mode a single confirm button is shown. A CountDownTimer of timeBreak
 * milliseconds then updates the remaining time about once a second. When it ends it dismisses and
 * runs positiveCallback if the dialog is still showing. Otherwise two buttons each dismiss and run
 * their own callback. All setters must run before the dialog is shown, since initView reads the
 * fields once.
 */
package vn.evtaria.riki._re.ui.uicomponents.dialog

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.BaseDialogFragment
import vn.evtaria.riki._re.base.Utils
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView

class TestGeneralDialog : BaseDialogFragment() {
    /**
     * When null, the layout's own image is left in place.
     */
    private var idImage: Int? = null
    private var isFinish: Boolean = false
    /**
     * Passed straight to CountDownTimer as milliseconds: 60000 gives one minute with about 60
     * ticks. A value of 0 finishes almost at once and closes the dialog by itself.
     */
    private var timeBreak = 0

    private var textOne: String = ""
    private var textTwo: String = ""
    private var countDownTimer: CountDownTimer? = null
    override fun getLayoutResId(): Int {
        return R.layout.dialog_test_general
    }

    override fun initData(argument: Bundle?) {
    }

    override fun initView() {

        idImage?.let { requireView().findViewById<ImageView>(R.id.imageTestGeneralDialog).setImageResource(it) }
        requireView().findViewById<RikiTextView>(R.id.textTestGeneralOne).text = textOne
        requireView().findViewById<RikiTextView>(R.id.textTestGeneralTwo).text = textTwo

        if (isFinish) {
            requireView().findViewById<RikiTextView>(R.id.buttonConfirm).visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the two-button row's space in the layout.
            requireView().findViewById<LinearLayout>(R.id.container2Button).visibility =
                View.INVISIBLE
            requireView().findViewById<RikiTextView>(R.id.buttonConfirm)
                .setOnSingleClickListener {
                    // The timer is cancelled first, so onFinish cannot also run positiveCallback
                    // after this confirm.
                    countDownTimer?.cancel()
                    dismiss()
                    positiveCallback()
                }
            countDownTimer = object : CountDownTimer(timeBreak.toLong(), 1000) {
                override fun onFinish() {
                    // When fragmentIsShowing is false, the timer ends without dismissing or
                    // reporting.
                    if (fragmentIsShowing) {
                        dismiss()
                        positiveCallback()
                    }
                }

                override fun onTick(millisUntilFinished: Long) {
                    // onTick receives the remaining milliseconds, which are formatted by
                    // Utils.convertMillisecondsToHMS.
                    requireView().findViewById<RikiTextView>(R.id.timeBreakCountDown)?.text =
                        Utils.convertMillisecondsToHMS(millisUntilFinished)
                }
            }.start()

        } else {
            requireView().findViewById<RikiTextView>(R.id.buttonConfirm).visibility =
                View.INVISIBLE
            requireView().findViewById<LinearLayout>(R.id.container2Button).visibility =
                View.VISIBLE
            requireView().findViewById<RikiTextView>(R.id.buttonNegativeTestGeneral)
                .setOnSingleClickListener {
                    dismiss()
                    negativeCallback()
                }
            requireView().findViewById<RikiTextView>(R.id.buttonPositiveTestGeneral)
                .setOnSingleClickListener {
                    dismiss()
                    positiveCallback()
                }
        }
    }

    override fun onResume() {
        super.onResume()
        dialog?.window?.setLayout(
            resources.getDimensionPixelOffset(R.dimen.dialog_test_general_width),
            resources.getDimensionPixelOffset(R.dimen.dialog_test_general_height),
        )
    }

    override fun onDestroyView() {
        // The countdown writes to this view, so it ends with it.
        countDownTimer?.cancel()
        super.onDestroyView()
    }

    /**
     * isFinish defaults to false, so calling setImage without it keeps two-button mode. No other
     * setter can turn the countdown on.
     */
    fun setImage(idImage: Int, isFinish: Boolean = false): TestGeneralDialog {
        this.idImage = idImage
        this.isFinish = isFinish
        return this
    }

    fun setTextOne(textOne: String): TestGeneralDialog {
        this.textOne = textOne
        return this
    }

    fun setTextTwo(textTwo: String): TestGeneralDialog {
        this.textTwo = textTwo
        return this
    }

    /**
     * The time is in milliseconds and is used only in finish mode.
     */
    fun setTimeBreak(time: Int): TestGeneralDialog {
        this.timeBreak = time
        return this
    }
}
