/*
 * Asks for write access to external storage and, only when it is granted, opens the fragment's
 * save-image sheet for the bitmap. A denial ends the flow with no feedback.
 */
package vn.evtaria.riki._re.ui.screen.testcomposite

import android.Manifest
import android.graphics.Bitmap
import vn.evtaria.riki._re.base.permission.PermissionUtil

// JLPT result save action
internal class JlptResultSaveAction(
    private val fragment: CompositeTestFragment
) : (Bitmap) -> Unit {
    override fun invoke(bitmap: Bitmap) {
        PermissionUtil(fragment.requireActivity())
            .request(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)) { granted, _ ->
                if (granted) {
                    fragment.showActionSaveImage(bitmap)
                }
            }
    }
}
