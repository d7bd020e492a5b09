/*
 * Click handler whose button label acts as its state. While the label shows the done text, a click
 * asks for confirmation. Once confirmed, it submits the exercise and switches the label to retry.
 * With any other label, a click retries the test unit.
 */
package vn.evtaria.riki._re.ui.screen.testcomposite

import android.view.View
import vn.evtaria.riki.R
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView
import vn.evtaria.riki._re.ui.uicomponents.dialog.RikiAlertDialog

internal class ExerciseSubmitAction(
    private val textView: RikiTextView,
    private val fragment: CompositeTestFragment
) : Function1<View, Unit> {

    override fun invoke(view: View) {
        // The label is compared with the localized resource string, so the submit branch runs only
        // if the label was set from that same resource.
        if (textView.text.toString().contentEquals(textView.resources.getString(R.string.base_fragment_text_done))) {
            RikiAlertDialog()
                .setTitleDialog(textView.resources.getString(R.string.dialog_title_exercise_done))
                .setContentDialog(textView.resources.getString(R.string.dialog_text_exercise_done))
                .setTextButtonPositive(textView.resources.getString(R.string.dialog_text_button_positive))
                .setPositiveCallback {
                    fragment.submitExercise()
                    // The label changes after submitExercise, so the next click takes the retry
                    // branch.
                    textView.text =
                        textView.resources.getString(R.string.base_fragment_text_retry)
                }
                .canCancelWhenTouchOutside()
                .show(
                    fragment.childFragmentManager,
                    RikiAlertDialog::class.toString()
                )
        } else {
            fragment.retryTestUnit()
        }
    }
}
