/*
 * Asks the user what to do with an unsent comment, but only while the fragment is both visible and
 * showing. A dialog offers to keep writing or to clear the text. Keeping writing reopens the reply
 * input on the fragment's comment view. Clearing empties the input field found inside the view
 * passed to the constructor.
 */
package vn.evtaria.riki._re.ui.screen.courseviewer

import android.view.View
import android.widget.EditText
import vn.evtaria.riki.R
import vn.evtaria.riki._re.ui.uicomponents.dialog.RikiAlertDialog

class UnsentCommentPromptAction(
    private val fragment: CourseViewerFragment,
    private val viewComment: View
) : (() -> Unit) {

    override fun invoke() {
        if (fragment.isVisible && fragment.isShowing()) {
            RikiAlertDialog()
                .setTitleDialog(
                    fragment.resources.getString(
                        R.string.base_fragment_text_clear_text_title
                    )
                )
                .setContentDialog(
                    fragment.resources.getString(
                        R.string.base_fragment_text_clear_text_content
                    )
                )
                .setTextButtonPositive(
                    fragment.resources.getString(
                        R.string.base_fragment_text_clear_text_action_writing
                    )
                )
                .setTextButtonNegative(
                    fragment.resources.getString(
                        R.string.base_fragment_text_clear_text_action_clear
                    )
                )
                .cancelInvokeNegativeWhenDestroy()
                .setPositiveCallback {
                    // Reopening waits 300 ms and then checks visibility again, since the fragment
                    // may be hidden by then; nothing happens if commentVideoView is null.
                    fragment.commentVideoView?.postDelayed({
                        if (fragment.isVisible && fragment.isShowing()) {
                            fragment.commentVideoView?.showTextInputReplyView()
                        }
                    }, 300)
                }
                .setNegativeCallback {
                    // The negative button carries the clear label, so choosing it discards the
                    // draft by setting this field to an empty string.
                    viewComment.findViewById<EditText>(R.id.inputTextMyComment)
                        .setText("")
                }
                .show(
                    fragment.childFragmentManager,
                    RikiAlertDialog::class.toString()
                )
        }
    }
}
