/*
 * Builds and shows a RikiAlertDialog with the given title and content, wiring both callbacks and
 * tagging it with the dialog class name.
 */
package vn.evtaria.riki._re.base.extensions

import androidx.fragment.app.FragmentManager
import vn.evtaria.riki._re.ui.uicomponents.dialog.RikiAlertDialog

internal fun FragmentManager.showAlertDialog(
    title: String,
    content: String,
    negativeCallback: () -> Unit = {},
    positiveCallback: () -> Unit
) {
    RikiAlertDialog()
        .setTitleDialog(title)
        .setContentDialog(content)
        .cancelInvokeNegativeWhenDestroy()
        .setPositiveCallback {
            positiveCallback()
        }
        .setNegativeCallback {
            // The negative callback defaults to an empty lambda, so callers may pass only the
            // positive action.
            negativeCallback()
        }
        .canCancelWhenTouchOutside()
        .show(
            this,
            RikiAlertDialog::class.toString()
        )
}
