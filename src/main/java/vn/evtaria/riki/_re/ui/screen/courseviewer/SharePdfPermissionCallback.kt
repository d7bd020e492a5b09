/*
 * Handles the result of a permission request for sharing a course PDF. When permission is granted
 * and the device is online, it downloads the PDF on the IO dispatcher and stores the saved file's
 * Uri on the fragment. It then switches to the main dispatcher to either open a share chooser or
 * show a failure alert. A shared application flag blocks a second share while it stays set.
 */
package vn.evtaria.riki._re.ui.screen.courseviewer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.RikiApplication
import vn.evtaria.riki._re.base.extensions.downloadAndSaveFilePDF
import vn.evtaria.riki._re.base.extensions.showChooserPDF
import vn.evtaria.riki._re.base.permission.Permission

class SharePdfPermissionCallback(private val fragment: CourseViewerFragment) :
    ((Boolean, List<Permission>) -> Unit) {

    override fun invoke(isGranted: Boolean, permissions: List<Permission>) {
        // A denied request ends here with no message, because only the granted case proceeds.
        if (isGranted) {
            if (RikiApplication.isNetworkAvailable()) {
                // Skips silently while the application-wide flag is set, so repeated taps don't
                // start a second download and chooser.
                if (!RikiApplication.isStartingActivityForResult) {
                    fragment.coroutineScopeMain.launch(
                        Dispatchers.IO + Job()
                    ) {
                        fragment.context?.let {
                            it.downloadAndSaveFilePDF(
                                fragment.urlDocumentPDF
                            ) { isSuccess, uri ->
                                fragment.uriTempWhenSharePDF = uri
                                // The chooser and the alert touch the UI, so they are launched on
                                // Dispatchers.Main rather than run on whatever thread delivers the
                                // download callback.
                                launch(Dispatchers.Main + Job()) {
                                    if (isSuccess) {
                                        // Set before the chooser opens, so the check above rejects
                                        // further shares until the flag is cleared.
                                        RikiApplication.isStartingActivityForResult =
                                            true
                                        fragment.showChooserPDF(fragment.uriTempWhenSharePDF)
                                    } else {
                                        fragment.showAlertNotification(
                                            fragment.resources.getString(
                                                R.string.base_fragment_text_share_failed
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                fragment.showAlertNotification(
                    fragment.resources.getString(
                        R.string.base_fragment_text_please_try_network
                    )
                )
            }
        }
    }
}
