/*
 * Handles the storage permission result for the course PDF. When permission is granted, it shows a
 * save sheet over the screen container with cancel, save and view actions. Save needs network: it
 * shows loading, then downloads urlDocumentPDF on the IO dispatcher. Back on the main thread it
 * reports the outcome and hides loading.
 */
package vn.evtaria.riki._re.ui.screen.courseviewer

import android.content.Intent
import android.net.Uri
import android.widget.RelativeLayout

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.RikiApplication
import vn.evtaria.riki._re.base.extensions.downloadAndSaveFilePDF
import vn.evtaria.riki._re.base.extensions.showActionSaveView
import vn.evtaria.riki._re.base.permission.Permission
import vn.evtaria.riki._re.domain.entities.ConfigActionSave

 class SavePdfPermissionResult (private val fragment: CourseViewerFragment): Function2<Boolean, List<Permission>, Unit> {
  override fun invoke(isGranted: Boolean, permissions: List<Permission>) {
    // A denied request shows nothing, and the permissions list is not read. The file name carries
    // the current time to the second in US-locale yyyy-MM-dd HH:mm:ss form.
    if (isGranted) {
      //pdf
      val pdfConfig = ConfigActionSave(
          "/Download/Riki/RikiDocument_${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(System.currentTimeMillis())}.pdf",
          R.drawable.icon_pdf
      )

      // requireView throws if the fragment has no view.
      fragment.requireView().findViewById<RelativeLayout>(R.id.screenCourseViewerContainer).showActionSaveView(
          itemCancelClickedCallback = {
            it.dismiss()
          },
          itemSaveClickedCallback = {
            if (RikiApplication.isNetworkAvailable()) {
              // The sheet closes only when a save actually starts.
              it.dismiss()
              fragment.displayLoadingView(true)
              // The fresh Job becomes this coroutine's parent, so cancelling coroutineScopeMain
              // does not cancel the download.
              fragment.coroutineScopeMain.launch(Dispatchers.IO + Job()) {
                // The callback's success flag chooses which notice is shown.
                fragment.context?.downloadAndSaveFilePDF(
                    url = fragment.urlDocumentPDF,
                    callback = { isSuccess, uri ->
                      if (fragment.isVisible) {
                        // back to the main thread within the download scope
                        launch(Dispatchers.Main + Job()) {
                          if (isSuccess) {
                            fragment.showAlertNotification(fragment.resources.getString(R.string.base_fragment_text_save_to_storage), true)
                          } else {
                            fragment.showAlertNotification(fragment.resources.getString(R.string.base_fragment_text_save_failed))
                          }
                          // Loading is hidden after either notice.
                          fragment.displayLoadingView(false)
                        }
                      } else {
                        // Hidden meanwhile: no notice, but the loading view it showed is hidden.
                        fragment.displayLoadingView(false)
                      }
                    })
              }
            } else {
              // Without network, the sheet stays open and only a notice is shown.
              fragment.showAlertNotification(fragment.resources.getString(R.string.base_fragment_text_please_try_network))
            }
          },
          itemShownClickedCallback =  {
            Intent(Intent.ACTION_VIEW, Uri.parse(fragment.urlDocumentPDF)).also {
              // The view action opens the PDF URL with ACTION_VIEW and does not close the sheet.
              fragment.startActivity(it)
            }
          },
          config = pdfConfig
      )
    }
  }
}
