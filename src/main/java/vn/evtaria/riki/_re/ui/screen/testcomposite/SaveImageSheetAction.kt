/*
 * Handles the save button of the save-image sheet. Unless another activity-for-result flow is
 * pending, it marks one as started and has the fragment write the bitmap on the IO dispatcher.
 */
package vn.evtaria.riki._re.ui.screen.testcomposite

import android.graphics.Bitmap
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import vn.evtaria.riki._re.base.RikiApplication

// showActionSaveImage save action
internal class SaveImageSheetAction(
    private val fragment: CompositeTestFragment,
    private val bitmap: Bitmap
) : (BottomSheetDialog) -> Unit {
    override fun invoke(dialog: BottomSheetDialog) {
        if (!RikiApplication.isStartingActivityForResult) {
            RikiApplication.isStartingActivityForResult = true
            // Keeps the disk work off the main thread.
            fragment.lifecycleScope.launch(Dispatchers.IO) {
                fragment.saveImageInBackground(bitmap)
            }
        }
    }
}
