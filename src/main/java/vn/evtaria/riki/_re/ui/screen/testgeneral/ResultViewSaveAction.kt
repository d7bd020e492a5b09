package vn.evtaria.riki._re.ui.screen.testgeneral

import android.Manifest
import android.graphics.Bitmap
import vn.evtaria.riki._re.base.permission.PermissionUtil

/**
 * Callback ở JLPT result view: xin quyền rồi mở BottomSheet của showActionSaveImage.
 */
class ResultViewSaveAction(private val fragment: TestGeneralFragment) : (Bitmap) -> Unit {
    /**
     * Only opens the sheet once storage permission is granted. Unlike ResultViewShareAction, no
     * shared flag is checked here.
     */
    override fun invoke(bitmap: Bitmap) {
        val activity = fragment.requireActivity()
        PermissionUtil(activity).request(
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ) { isGranted, _ ->
            if (isGranted) {
                fragment.showActionSaveImage(bitmap)
            }
        }
    }
}
