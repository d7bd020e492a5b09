/*
 * Callback object that only dismisses the bottom sheet dialog passed to it.
 */
package vn.evtaria.riki._re.ui.screen.testcomposite

import com.google.android.material.bottomsheet.BottomSheetDialog

internal object DismissBottomSheetAction : Function1<BottomSheetDialog, Unit> {

    override fun invoke(dialog: BottomSheetDialog) {
        dialog.dismiss()
    }
}
