/*
 * Writes the bitmap to an image file, keeps the result in the fragment's uriTempWhenShareImage,
 * then opens the share chooser on the main dispatcher.
 */
package vn.evtaria.riki._re.ui.screen.testgeneral

import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import vn.evtaria.riki._re.base.extensions.saveToImageFile

class PhotoViewSaveImage(
    private val fragment: TestGeneralFragment,
    private val bitmap: Bitmap
) {
    fun invoke(scope: CoroutineScope) {
        fragment.uriTempWhenShareImage = bitmap.saveToImageFile(fragment.requireContext())
        // The chooser reads the value stored just above, so it has to be launched after that
        // assignment.
        scope.launch(Dispatchers.Main + Job()) {
            PhotoViewShowChooser(fragment).invoke()
        }
    }
}
