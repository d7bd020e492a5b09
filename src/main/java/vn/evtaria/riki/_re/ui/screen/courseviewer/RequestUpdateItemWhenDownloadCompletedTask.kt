/*
 * Marks the item being downloaded as downloaded with the presenter's current URL, straight away on
 * the caller's thread. Then, on the main dispatcher, it switches the view to downloaded mode if
 * that item is the current one, and clears the download tracking.
 */
package vn.evtaria.riki._re.ui.screen.courseviewer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class RequestUpdateItemWhenDownloadCompletedTask(private val presenter : CourseViewerPresenter){
    fun run(coroutineScope: CoroutineScope){
        presenter.itemDownloading?.apply {
            wasDownloaded = true
            urlDownloaded = presenter.urlDownloading
        }
        coroutineScope.launch(Dispatchers.Main){
            val idCurrent = presenter.currentItem?.id
            val idDownloading = presenter.itemDownloading?.id
            // If both ids are null, null == null is true, so modeDownloaded still runs.
            if (idCurrent == idDownloading){
                presenter.view?.modeDownloaded()
            }

            presenter.itemDownloading = null
            presenter.urlDownloading = ""
        }
    }
}
