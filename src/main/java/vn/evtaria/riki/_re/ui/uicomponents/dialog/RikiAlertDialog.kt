/*
 * A two-button alert whose title, content and button labels are stored by chained setters and
 * copied into the layout once, in initView. Either button clears invokeNegativeWhenDestroy,
 * dismisses, then runs positiveCallback or negativeCallback. Closing by any other path makes
 * onDestroy run negativeCallback. The setters must therefore be called before the dialog is shown,
 * because later calls change only the fields and never the views on screen.
 */
package vn.evtaria.riki._re.ui.uicomponents.dialog

import android.os.Bundle
import com.google.android.material.button.MaterialButton
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.BaseDialogFragment
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView

class RikiAlertDialog : BaseDialogFragment() {
    private var title = ""
    private var content = ""
    private var textButtonPositive = "Đồng ý"
    private var textButtonNegative = "Huỷ"
    /**
     * True means that closing the dialog without a button counts as a negative answer.
     */
    private var invokeNegativeWhenDestroy = true
    override fun getLayoutResId(): Int {
        return R.layout.dialog_riki_alert
    }

    override fun initData(argument: Bundle?) {
        //do nothing
    }

    override fun initView() {
        requireView().findViewById<RikiTextView>(R.id.titleDialog).text = title
        requireView().findViewById<RikiTextView>(R.id.contentDialog).text = content
        requireView().findViewById<MaterialButton>(R.id.alertDialogButtonPositive).text =
            textButtonPositive
        requireView().findViewById<MaterialButton>(R.id.alertDialogButtonNegative).text =
            textButtonNegative
        requireView().findViewById<MaterialButton>(R.id.alertDialogButtonPositive)
            .setOnSingleClickListener(300) {
                // A button reports its own answer, so onDestroy reports none after it.
                invokeNegativeWhenDestroy = false
                // The dialog is dismissed before the callback runs, so the callback sees the
                // dialog already closing.
                dismiss()
                positiveCallback()
            }
        requireView().findViewById<MaterialButton>(R.id.alertDialogButtonNegative)
            .setOnSingleClickListener(300) {
                invokeNegativeWhenDestroy = false
                dismiss()
                negativeCallback()
            }
    }

    override fun onResume() {
        super.onResume()
        // The window is given fixed sizes from dimens on each resume. When there is no dialog or
        // window, the ?. chain does nothing.
        dialog?.window?.setLayout(
            resources.getDimensionPixelOffset(R.dimen.dialog_alert_width),
            resources.getDimensionPixelOffset(R.dimen.dialog_alert_height)
        )
    }

    /**
     * Each setter returns this so calls can chain, for example
     * setTitleDialog(a).setContentDialog(b).
     */
    fun setTitleDialog(title: String): RikiAlertDialog {
        this.title = title
        return this
    }

    fun setContentDialog(content: String): RikiAlertDialog {
        this.content = content
        return this
    }

    fun setTextButtonPositive(textPositive: String): RikiAlertDialog {
        this.textButtonPositive = textPositive
        return this
    }

    fun setTextButtonNegative(textNegative: String): RikiAlertDialog {
        this.textButtonNegative = textNegative
        return this
    }

    /**
     * Turns off the negativeCallback that onDestroy otherwise fires when the dialog closes without
     * a button.
     */
    fun cancelInvokeNegativeWhenDestroy(): RikiAlertDialog {
        this.invokeNegativeWhenDestroy = false
        return this
    }

    override fun onDestroy() {
        // Unless cancelInvokeNegativeWhenDestroy was called, negativeCallback runs when the dialog
        // is destroyed without a button having answered: back, an outside tap or its host closing.
        if (invokeNegativeWhenDestroy) {
            negativeCallback()
        }
        super.onDestroy()
    }
}
