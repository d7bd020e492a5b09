/*
 * Handles a storage permission result by saving the bitmap on an IO coroutine, launched in the
 * fragment's main scope, once the permission is granted.
 */
package vn.evtaria.riki._re.ui.screen.testgeneral

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import vn.evtaria.riki._re.base.RikiApplication
import vn.evtaria.riki._re.base.permission.Permission

class PhotoViewPermissionResult(
    private val fragment: TestGeneralFragment,
    private val bitmap: Bitmap
) : (Boolean, List<Permission>) -> Unit {
    override fun invoke(isGranted: Boolean, list: List<Permission>) {
        // Skips the save when the shared application flag is already set, and sets it before
        // launching, so a repeated grant does not start a second save.
        if (isGranted && !RikiApplication.isStartingActivityForResult) {
            RikiApplication.isStartingActivityForResult = true
            fragment.coroutineScopeMain.launch(Dispatchers.IO + Job()) {
                PhotoViewSaveImage(fragment, bitmap).invoke(this)
            }
        }
    }
}
