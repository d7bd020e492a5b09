/*
 * Bottom sheet callback that first dismisses the sheet and shows the loading view. It then writes
 * the bitmap to an image file on Dispatchers.IO. Afterwards it switches to Main to hide the
 * loading view and show a fixed notification text.
 */
package vn.evtaria.riki._re.ui.screen.testcomposite

import android.graphics.Bitmap
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import vn.evtaria.riki._re.base.extensions.saveToImageFile

internal class SaveImageAction(
    private val fragment: CompositeTestFragment,
    private val bitmap: Bitmap,
) : Function1<BottomSheetDialog, Unit> {

    override fun invoke(dialog: BottomSheetDialog) {

        with(fragment) {
            dialog.dismiss()
            displayLoadingView(true)
            // lifecycleScope ties the save to the fragment's lifecycle, and the IO dispatcher
            // keeps the save off the main thread.
            lifecycleScope.launch(Dispatchers.IO) {
                bitmap.saveToImageFile(fragment.requireContext())
                // This launch starts only after saveToImageFile returns. It runs on Main because
                // the calls inside touch the UI.
                launch(Dispatchers.Main + Job()) {
                    displayLoadingView(false)
                    showAlertNotification(
                        "Đã lưu vào thiết bị!",
                        true
                    )
                }
            }
        }
    }
}
