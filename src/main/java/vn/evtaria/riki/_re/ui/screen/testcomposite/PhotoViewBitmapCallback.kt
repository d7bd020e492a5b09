/*
 * Runs when a Bitmap is delivered: it requests write storage permission for the fragment's
 * activity and hands the bitmap on with the permission callback.
 */
package vn.evtaria.riki._re.ui.screen.testcomposite

import android.Manifest
import android.graphics.Bitmap
import vn.evtaria.riki._re.base.permission.PermissionUtil

internal class PhotoViewBitmapCallback(val fragment: CompositeTestFragment) :
    Function1<Bitmap, Unit> {

    override fun invoke(bitmap: Bitmap) {
        val activity = fragment.requireActivity()
        val permissionUtil = PermissionUtil(activity)
        permissionUtil.request(
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            PhotoViewSavePermissionCallback(
                this,
                bitmap
            )
        )
    }
}
