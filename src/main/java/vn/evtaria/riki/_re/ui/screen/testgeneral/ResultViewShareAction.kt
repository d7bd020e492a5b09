/*
 * Shares a JLPT result bitmap. Once storage permission is granted, it writes the bitmap to a file
 * on the IO dispatcher and stores the returned URI on the fragment. It then opens an image chooser
 * with that URI on the main thread.
 */
package vn.evtaria.riki._re.ui.screen.testgeneral

import android.Manifest
import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import vn.evtaria.riki._re.base.RikiApplication
import vn.evtaria.riki._re.base.extensions.saveToImageFile
import vn.evtaria.riki._re.base.extensions.showChooserImage
import vn.evtaria.riki._re.base.permission.PermissionUtil

/**
 * Callback ở JLPT result view: xin quyền, lưu ảnh tạm rồi mở chooser ảnh.
 */
class ResultViewShareAction(private val fragment: TestGeneralFragment) : (Bitmap) -> Unit {
    override fun invoke(bitmap: Bitmap) {
        val activity = fragment.requireActivity()
        PermissionUtil(activity).request(
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ) { isGranted, _ ->
            if (isGranted && !RikiApplication.isStartingActivityForResult) {
                // This is set before the coroutine starts. A second call made while the
                // application-wide flag is still true skips the whole save-and-share path,
                // including the file write.
                RikiApplication.isStartingActivityForResult = true
                fragment.coroutineScopeMain.launch(Dispatchers.IO + Job()) {
                    val context = fragment.requireContext()
                    fragment.uriTempWhenShareImage = bitmap.saveToImageFile(context)
                    launch(Dispatchers.Main + Job()) {
                        fragment.showChooserImage(fragment.uriTempWhenShareImage)
                    }
                }
            }
        }
    }
}
