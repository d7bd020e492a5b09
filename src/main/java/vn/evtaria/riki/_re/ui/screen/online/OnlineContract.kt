/*
 * Defines the online screen's view and presenter contract. The view receives banners, recent
 * videos, free library items and course categories through its bind methods, along with a banner
 * position to scroll to, the list behind the free library's view-all action and a reload notice.
 * The presenter exposes the banner loop, swipe, loading and reload entry points.
 */
package vn.evtaria.riki._re.ui.screen.online

import vn.evtaria.riki._re.base.BasePresenter
import vn.evtaria.riki._re.base.IBaseView
import vn.evtaria.riki._re.domain.entities.online.BannerOnline
import vn.evtaria.riki._re.domain.entities.online.CourseCategory
import vn.evtaria.riki._re.domain.entities.online.LibraryOnline
import vn.evtaria.riki._re.domain.entities.online.RecentVideo

interface OnlineContract {
    interface View : IBaseView {
        fun nextBannerToPosition(position: Int)
        fun bindRecentVideo(listRecentVideo: List<RecentVideo>)
        fun bindBanner(listBanner: List<BannerOnline>)
        fun bindFreeLibrary(listItemFreeOfLibrary: List<LibraryOnline>)
        fun bindCollectionCourse(listCategory: List<CourseCategory>)
        fun moveToLibraryFree(libraries: List<LibraryOnline>)
        fun reloadSucceeded()
    }

    abstract class Presenter<V : View> : BasePresenter<V>() {
        abstract fun userSwipedBanner(position: Int)
        abstract fun startLooperForChangeBanner(sizeBanner: Int)
        abstract fun stopLoopBanner()
        /**
         * Callers that leave out the argument get isReload = false.
         */
        abstract fun getDataOnline(isReload: Boolean = false)
        abstract fun reloadRecentVideo()
        abstract fun clickedViewAllLF()
    }
}
