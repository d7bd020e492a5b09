/*
 * Declares the two sides of the downloaded-videos screen: a View that receives grouped download
 * data and removal notices, and an abstract Presenter, typed by that View, that the screen drives
 * with loads, clicks and removal requests.
 */
package vn.evtaria.riki._re.ui.screen.downloaded

import vn.evtaria.riki._re.base.BasePresenter
import vn.evtaria.riki._re.base.IBaseView
import vn.evtaria.riki._re.domain.entities.downloaded.DownloadedItem
import vn.evtaria.riki._re.domain.entities.downloaded.GroupTyeDownload

interface DownLoadedContract {

    interface View : IBaseView {

        fun notifyThatVideoWasRemoved(downloadItem: DownloadedItem?)
        /**
         * An empty list means nothing is downloaded.
         */
        fun bindData(listGroupType: List<GroupTyeDownload>)
        fun displayGroupAndVideoAt()
        fun displayVideoAt(idItem: Int)
        fun removeVideo(downloadedItem: DownloadedItem?)
        fun maybeRemoveFrame(downloadedItem: DownloadedItem?)

    }

    abstract class Presenter<V : View> : BasePresenter<V>() {
        abstract fun getVideoDownloaded()
        abstract fun groupClickAt(idGroup: Int)
        /**
         * The caller learns the outcome only through the Boolean passed to callback; the contract
         * does not say when that callback runs.
         */
        abstract fun itemClickAt(idGroup: Int, idItem: Int, callback: (Boolean) -> Unit)
        abstract fun bindDataSuccess()
        abstract fun removeSuccess()
        abstract fun iconRemoveClicked(downloadedItem: DownloadedItem?)
    }
}
