/*
 * Opens the bitmap from the save-image bottom sheet in a viewer. It writes the bitmap to a file on
 * the IO dispatcher and keeps the URI on the fragment. It then starts an ACTION_VIEW activity for
 * result with Constant.CODE_SHARE_FILE on the main thread.
 */
package vn.evtaria.riki._re.ui.screen.testgeneral

import android.content.Intent
import android.graphics.Bitmap
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.base.RikiApplication
import vn.evtaria.riki._re.base.extensions.saveToImageFile

/**
 * Callback lưu ảnh tạm rồi mở ảnh bằng ACTION_VIEW từ BottomSheet của showActionSaveImage.
 */
class SaveImageSheetShareAction(
    private val fragment: TestGeneralFragment,
    private val bitmap: Bitmap
) : (BottomSheetDialog) -> Unit {
    override fun invoke(dialog: BottomSheetDialog) {
        // This checks the same application-wide flag that ResultViewShareAction sets. While either
        // action has it set to true, this call does nothing.
        if (!RikiApplication.isStartingActivityForResult) {
            RikiApplication.isStartingActivityForResult = true
            fragment.coroutineScopeMain.launch(Dispatchers.IO + Job()) {
                val context = fragment.requireContext()
                fragment.uriTempWhenShareImage = bitmap.saveToImageFile(context)
                launch(Dispatchers.Main + Job()) {
                    val intent =
                        Intent(Intent.ACTION_VIEW, fragment.uriTempWhenShareImage)
                    fragment.startActivityForResult(intent, Constant.CODE_SHARE_FILE)
                }
            }
        }
    }
}
