/*
 * Shows the fragment's save action for the bitmap only when the permission is granted; a denial
 * and the permission list are ignored.
 */
package vn.evtaria.riki._re.ui.screen.testgeneral

import android.graphics.Bitmap
import vn.evtaria.riki._re.base.permission.Permission

class PhotoViewSaveResult(
    private val fragment: TestGeneralFragment,
    private val bitmap: Bitmap
) : (Boolean, List<Permission>) -> Unit {
    override fun invoke(isGranted: Boolean, list: List<Permission>) {
        if (isGranted) {
            fragment.showActionSaveImage(bitmap)
        }
    }
}
