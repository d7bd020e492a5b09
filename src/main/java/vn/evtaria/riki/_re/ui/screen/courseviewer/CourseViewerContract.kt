/*
 * Defines how the course viewer screen and its presenter talk to each other. The presenter loads
 * lesson, LF, recent-video and comment data, handles download, remove and cancel requests, and
 * tells the view which download mode to show. The View also receives back-press and new-intent
 * hooks from its base interfaces. The progress, cancel, completion and clear calls name no item,
 * so an implementation has to keep the state from requestDownload itself.
 */
package vn.evtaria.riki._re.ui.screen.courseviewer

import com.google.android.exoplayer2.MediaItem

import vn.evtaria.riki._re.base.BasePresenter
import vn.evtaria.riki._re.base.IBaseView
import vn.evtaria.riki._re.base.common.INewIntent
import vn.evtaria.riki._re.base.common.INotifyAfterBackPressed
import vn.evtaria.riki._re.base.common.IOnBackPressed
import vn.evtaria.riki._re.domain.entities.courseviewer.Lesson
import vn.evtaria.riki._re.domain.entities.courseviewer.MarkedItem
import vn.evtaria.riki._re.domain.entities.online.RecentVideo
import vn.evtaria.riki._re.domain.entities.testunit.ItemOfLesson

interface CourseViewerContract {
    interface View : IBaseView, IOnBackPressed, INewIntent, INotifyAfterBackPressed {
        fun showError()
        fun bindLessonDetail(
            listLesson: List<Lesson>,
            amountVideo: Int,
            positionVideo: Pair<Int, Int>,
            title: String,
        )
        fun hideButtonDownload()
        fun ensureRegisterDownloadListener()
        /**
         * Progress is a Byte, so callers must keep it within -128..127.
         */
        fun maybeUpdateProgressDownload(itemDownloading: ItemOfLesson?, progress: Byte)
        fun prepareRemove(itemOfLesson: ItemOfLesson?)
        fun prepareCancel(id: String)
        fun modeNormal()
        fun modeDownloading()
        fun modeDownloaded()
        fun modeRemoving()
        /**
         * Both ids default to -1. Overrides cannot redeclare defaults, so any caller that omits an
         * argument gets -1.
         */
        fun showCommentVideoView(idVideo: Int = -1, pickParentCommentID: Int = -1)
        fun setVipViewOnActionBar()
        fun bindLFData(listLesson: List<Lesson>)
        fun showDocumentVideoView()
        fun prepareDownloadM3U8(itemOfLesson: ItemOfLesson?, mediaItem: MediaItem?, urlDownload: String)
        fun prepareDownloadYoutube(itemOfLesson: ItemOfLesson?)
    }

    abstract class Presenter<V : View> : BasePresenter<V>() {
        abstract fun requestDownload(itemOfLesson: ItemOfLesson?, urlDownload: String)

        /**
         * Takes the same Byte type as View.maybeUpdateProgressDownload, so the value passes
         * through without conversion.
         */
        abstract fun requestUpdateProgressDownload(progress: Byte)

        abstract fun requestRemove(itemOfLesson: ItemOfLesson?)

        abstract fun requestCancelDownload()

        abstract fun requestUpdateItemWhenRemoved()

        abstract fun requestUpdateItemWhenDownloadCompleted()

        abstract fun reSetupUrlDownloading(url: String)

        abstract fun clearDataOfRequestDownload()

        abstract fun maybeMarkedItem(markedItem: MarkedItem)

        /**
         * Unlike the request methods, these are plain properties that the view can read and assign
         * directly.
         */
        abstract var idCourse: Int

        abstract var recentVideo: RecentVideo?

        abstract fun requestSeenNotification(idNotification: Int)

        abstract fun itemClicked(currentItem: ItemOfLesson?)

        abstract fun requestLessonOfRecentVideo(recentVideo: RecentVideo)

        /**
         * idComment defaults to null for calls that name no comment. Because the default sits on
         * the abstract member, it applies to every implementation.
         */
        abstract fun requestLessonDetail(idLesson: Int, idCourse: Int, idComment: Pair<Int, Int>? = null)

        abstract fun requestLFDetail(idLF: Int)

        abstract fun iconDocumentClicked()
    }
}
