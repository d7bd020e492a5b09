/*
 * Permission result callback. When access is granted, it opens the save-image sheet for the held
 * bitmap through the callback's fragment; otherwise it does nothing.
 */
package vn.evtaria.riki._re.ui.screen.testcomposite

import android.graphics.Bitmap
import vn.evtaria.riki._re.base.permission.Permission

// permission callback inside PhotoViewBitmapCallback
internal class PhotoViewSavePermissionCallback(
    private val action: PhotoViewBitmapCallback,
    private val bitmap: Bitmap
) : (Boolean, List<Permission>) -> Unit {
    override fun invoke(granted: Boolean, permissions: List<Permission>) {
        if (granted) {
            action.fragment.showActionSaveImage(bitmap)
        }
    }
}
