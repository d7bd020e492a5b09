/*
 * Saves the bitmap from the save-image bottom sheet. It closes the sheet, shows the fragment's
 * loading view and writes the bitmap to a file on the IO dispatcher. It then hides the loading
 * view and shows a saved notice.
 */
package vn.evtaria.riki._re.ui.screen.testgeneral

import android.graphics.Bitmap
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import vn.evtaria.riki._re.base.extensions.saveToImageFile

/**
 * Callback lưu ảnh vào thiết bị từ BottomSheet của showActionSaveImage.
 */
class SaveImageSheetSaveAction(
    private val fragment: TestGeneralFragment,
    private val bitmap: Bitmap
) : (BottomSheetDialog) -> Unit {
    override fun invoke(dialog: BottomSheetDialog) {
        dialog.dismiss()
        fragment.displayLoadingView(true)
        fragment.coroutineScopeMain.launch(Dispatchers.IO + Job()) {
            val context = fragment.requireContext()
            bitmap.saveToImageFile(context)
            // This switches back to Main for the UI calls, which run only after the file write has
            // returned.
            launch(Dispatchers.Main + Job()) {
                fragment.displayLoadingView(false)
                fragment.showAlertNotification("Đã lưu vào thiết bị!", true)
            }
        }
    }
}
