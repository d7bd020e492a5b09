/*
 * Asks for write access to external storage and passes the bitmap to PhotoViewPermissionResult,
 * which saves and shares it once the request is answered.
 */
package vn.evtaria.riki._re.ui.screen.testgeneral

import android.Manifest
import android.graphics.Bitmap
import vn.evtaria.riki._re.base.permission.PermissionUtil

class PhotoViewRequestPermission(
    private val fragment: TestGeneralFragment
) : (Bitmap) -> Unit {
    override fun invoke(bitmap: Bitmap) {
        PermissionUtil(fragment.requireActivity()).request(
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            PhotoViewPermissionResult(fragment, bitmap)
        )
    }
}
