/*
 * Requests write access to external storage and, through PhotoViewSaveResult, shows the fragment's
 * save-image action for the bitmap once the permission is granted.
 */
package vn.evtaria.riki._re.ui.screen.testgeneral

import android.Manifest
import android.graphics.Bitmap
import vn.evtaria.riki._re.base.permission.PermissionUtil

class PhotoViewSaveRequest(
    private val fragment: TestGeneralFragment
) : (Bitmap) -> Unit {
    override fun invoke(bitmap: Bitmap) {
        PermissionUtil(fragment.requireActivity()).request(
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            PhotoViewSaveResult(fragment, bitmap)
        )
    }
}
