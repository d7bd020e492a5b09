/*
 * Shows a dialog asking to cancel the current download; confirming it asks the fragment's
 * presenter to cancel that download.
 */
package vn.evtaria.riki._re.ui.screen.courseviewer

import android.view.View

import vn.evtaria.riki.R
import vn.evtaria.riki._re.ui.uicomponents.dialog.RikiAlertDialog

class CourseViewerCancelDownloadAction(val fragment: CourseViewerFragment) : Function1<View, Unit> {
  override fun invoke(view: View) {
    // The content text ends with the selected video's title, which appears as "null" when no video
    // is selected.
    RikiAlertDialog()
        .setTitleDialog(fragment.resources.getString(R.string.dialog_text_title_cancel_download))
        .setContentDialog("${fragment.resources.getString(R.string.dialog_text_content_cancel_download)} ${fragment.itemVideoSelected?.title}")
        .cancelInvokeNegativeWhenDestroy()
        .canCancelWhenTouchOutside()
        .setPositiveCallback {
          // If the presenter is null, confirming does nothing.
          fragment.presenter?.requestCancelDownload()
        }
        .show(fragment.childFragmentManager, RikiAlertDialog::class.toString())
  }
}
