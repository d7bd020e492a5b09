/*
 * Handles taps on the exercise's action label, choosing between checking the answers and retrying
 * by the text the label currently shows.
 */
package vn.evtaria.riki._re.ui.screen.testunit

import android.view.View
import vn.evtaria.riki.R
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView
import vn.evtaria.riki._re.ui.uicomponents.dialog.RikiAlertDialog

/**
 * The action label doubles as state: "done" asks for confirmation and checks the answers, any
 * other label retries the exercise.
 */
class TestUnitSingleClickListener(
    private val textView: RikiTextView,
    private val fragment: TestUnitFragment
) : (View) -> Unit {

    override fun invoke(view: View) {
        // The comparison is on the displayed string, so the label must be set from exactly
        // R.string.base_fragment_text_done for the check branch to run.
        if (textView.text.toString().contentEquals(textView.resources.getString(R.string.base_fragment_text_done))) {
            RikiAlertDialog()
                .setTitleDialog(textView.resources.getString(R.string.dialog_title_exercise_done))
                .setContentDialog(textView.resources.getString(R.string.dialog_text_exercise_done))
                .setTextButtonPositive(textView.resources.getString(R.string.dialog_text_button_positive))
                .setPositiveCallback {
                    fragment.presenter?.checkResultTest()
                    // The label switches to retry only after confirmation, so the next tap goes to
                    // retryTest. Dismissing the dialog leaves it on done.
                    textView.text = textView.resources.getString(R.string.base_fragment_text_retry)
                }
                .canCancelWhenTouchOutside()
                .show(fragment.childFragmentManager, RikiAlertDialog::class.toString())
        } else {
            fragment.retryTest()
        }
    }
}
