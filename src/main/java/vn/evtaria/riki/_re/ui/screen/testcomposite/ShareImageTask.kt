/*
 * Saves the bitmap to an image file and keeps the returned URI on the fragment. On the main
 * dispatcher, it then opens that URI with an ACTION_VIEW intent through the fragment's
 * resultLauncher.
 */
package vn.evtaria.riki._re.ui.screen.testcomposite

import android.content.Intent
import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import vn.evtaria.riki._re.base.extensions.saveToImageFile

internal class ShareImageTask(
    private val fragment: CompositeTestFragment,
    private val bitmap: Bitmap
) {
    /**
     * Declared as a CoroutineScope extension, so it must be called inside a scope. The save runs
     * on whichever dispatcher that scope uses.
     */
    fun CoroutineScope.saveAndShare() {
        fragment.uriTempWhenShareImage = bitmap.saveToImageFile(fragment.requireContext())
        launch(Dispatchers.Main + Job()) {
            fragment.resultLauncher.launch(
                Intent(Intent.ACTION_VIEW, fragment.uriTempWhenShareImage)
            )
        }
    }
}
