/*
 * Runs the same share flow as the result share action, here for a photo view's bitmap: permission
 * request, file save in the background, uri kept on the fragment, then the chooser on the main
 * thread.
 */
package vn.evtaria.riki._re.ui.screen.testcomposite

import android.Manifest
import android.graphics.Bitmap
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import vn.evtaria.riki._re.base.RikiApplication
import vn.evtaria.riki._re.base.extensions.saveToImageFile
import vn.evtaria.riki._re.base.extensions.showChooserImage
import vn.evtaria.riki._re.base.permission.PermissionUtil

// photo share action
internal class PhotoViewShareAction(
    private val fragment: CompositeTestFragment
) : (Bitmap) -> Unit {
    override fun invoke(bitmap: Bitmap) {
        val context = fragment.requireActivity()
        PermissionUtil(context).request(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)) { granted, _ ->
            if (granted && !RikiApplication.isStartingActivityForResult) {
                RikiApplication.isStartingActivityForResult = true
                // The save runs on the Default dispatcher with no separate Job, so it is cancelled
                // along with the fragment's lifecycle scope.
                fragment.lifecycleScope.launch(Dispatchers.Default) {
                    fragment.uriTempWhenShareImage =
                        bitmap.saveToImageFile(fragment.requireContext())
                    // Switches to Main for the chooser, which reads the uri that was just stored.
                    launch(Dispatchers.Main + Job()) {
                        showChooserImage(fragment, fragment.uriTempWhenShareImage)
                    }
                }
            }
        }
    }
}
