/*
 * Drives the course viewer: it loads a lesson or a free-library item, turns the server documents
 * into Lesson and ItemOfLesson rows, picks the item to open and switches the view's download
 * modes. Download state lives between calls: requestDownload sets itemDownloading and
 * urlDownloading, itemClicked and the progress and cancel methods read them, and
 * clearDataOfRequestDownload resets them. Removal takes two steps, with requestRemove storing
 * itemRemoving and requestUpdateItemWhenRemoved applying it. isVipCourse is set by
 * lessonDetailAction and cleared by requestLFDetail, and it decides in lessonDetailAction and
 * itemClicked whether download controls appear.
 */
package vn.evtaria.riki._re.ui.screen.courseviewer

import android.net.Uri
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.util.Util
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.evtaria.riki._re.domain.AppRetrofit
import vn.evtaria.riki._re.domain.entities.courseviewer.Lesson
import vn.evtaria.riki._re.domain.entities.courseviewer.LessonDetailResponse
import vn.evtaria.riki._re.domain.entities.courseviewer.LessonVideo
import vn.evtaria.riki._re.domain.entities.courseviewer.MarkedItem
import vn.evtaria.riki._re.domain.entities.libraryfree.LFResponse
import vn.evtaria.riki._re.domain.entities.notifications.SeenNotification
import vn.evtaria.riki._re.domain.entities.online.RecentVideo
import vn.evtaria.riki._re.domain.entities.testunit.ItemOfLesson
import vn.evtaria.riki._re.domain.repository.account.IAccountRepository
import vn.evtaria.riki._re.domain.repository.downloaded.IVideoDownloadedRepository

class CourseViewerPresenter @Inject constructor(
    private val videoDownloadedRepository: IVideoDownloadedRepository,
    val accountRepository: IAccountRepository
) : CourseViewerContract.Presenter<CourseViewerContract.View>() {

    /**
     * Stays -1 until a lesson is requested; lessonDetailAction checks it against the VIP course
     * ids.
     */
    override var idCourse: Int = -1

    override var recentVideo: RecentVideo? = null

    /**
     * Only one pending download is tracked, so a new request replaces the previous item.
     */
    var itemDownloading: ItemOfLesson? = null

    /**
     * Empty when no download is pending; requestCancelDownload hands it to the view.
     */
    var urlDownloading: String = ""

    /**
     * The last item passed to itemClicked, possibly null; requestUpdateItemWhenRemoved compares
     * ids with it.
     */
    var currentItem: ItemOfLesson? = null

    /**
     * Held from requestRemove until requestUpdateItemWhenRemoved.
     */
    private var itemRemoving: ItemOfLesson? = null

    /**
     * Ids from a comment notification; lessonDetailAction passes both to showCommentVideoView.
     */
    private var idComment: Pair<Int, Int>? = null

    /**
     * True when the account holds VIP for this course; only then can its videos be downloaded.
     */
    private var isVipCourse = false

    /**
     * The ids are stored in fields first because lessonDetailAction later reads them from there.
     */
    override fun requestLessonDetail(idLesson: Int, idCourse: Int, idComment: Pair<Int, Int>?) {
        this.idCourse = idCourse
        this.idComment = idComment
        view?.displayLoadingView(true)
        presenterScope.launch {
            RequestLessonDetailTask(this@CourseViewerPresenter, idLesson, idCourse, idComment).run(this)
        }
    }

    override fun requestLessonOfRecentVideo(recentVideo: RecentVideo) {
        this.recentVideo = recentVideo
        // A missing part id or course id is sent as -1.
        requestLessonDetail(recentVideo.idPart ?: -1, recentVideo.idCourse ?: -1)
    }

    /**
     * The item to select first: the commented video, else the recent video, else the first video
     * that is open.
     */
    fun findPositionVideo(lessonVideos: List<LessonVideo>?, idComment: Pair<*, *>?): Pair<Int, Int> {
        // A comment id wins over the recent video's id; if the first value is not an Int, the
        // recent video's id is used.
        val idSelected = (idComment?.first as? Int) ?: recentVideo?.id
        lessonVideos?.forEachIndexed { i, lessonVideo ->
            lessonVideo.documents?.forEachIndexed { j, document ->
                if (idSelected != null && document.id == idSelected) return Pair(i, j)
            }
        }
        // For example, a document with active 1, a null idExercise and one server qualifies, while
        // one with idExercise 3 does not.
        lessonVideos?.forEachIndexed { i, lessonVideo ->
            lessonVideo.documents?.forEachIndexed { j, document ->
                if (document.active == 1 && (document.idExercise ?: 0) <= 0 && (document.idFlashcard ?: 0) <= 0
                    && !document.listServers.isNullOrEmpty()
                ) return Pair(i, j)
            }
        }
        // (0, 0) is returned even when no item exists there, for example when lessonVideos is
        // null.
        return Pair(0, 0)
    }

    fun lessonDetailAction(lessonDetail: LessonDetailResponse?, vipCourses: List<Short>, position: Pair<Int, Int>) {
        val data = lessonDetail?.data ?: return
        // Maps each downloaded video id to its local url; when two entries share an id, the later
        // url wins.
        val downloaded = videoDownloadedRepository.getVideoDownloaded()
            .flatMap { it.listItem }
            .associate { it.id to it.url }
        // Recomputed on every load, so the flag from another course does not carry over.
        isVipCourse = vipCourses.contains(idCourse.toShort())

        // Null active, exercise and flashcard values become -1. An item counts as downloaded when
        // its id is in the map: id 42 present gives wasDownloaded true and its stored url.
        val listLesson = data.lessonVideos?.map { lessonVideo ->
            val listItem = lessonVideo.documents?.map { document ->
                ItemOfLesson(
                    document.id,
                    document.title,
                    document.videoUrl,
                    document.description,
                    document.document,
                    isActive = document.active ?: -1,
                    idExercise = document.idExercise ?: -1,
                    idFlashcard = document.idFlashcard ?: -1,
                    listServers = document.listServers,
                    completed = document.completed,
                    wasDownloaded = downloaded.containsKey(document.id),
                    urlDownloaded = downloaded[document.id] ?: ""
                )
            } ?: listOf()
            // Progress is a whole percent: 2 of 3 completed gives 200 / 3 = 66, and an empty
            // lesson gives 0 instead of dividing by zero.
            val amountCompleted = listItem.count { it.completed == 1 }
            Lesson(
                lessonVideo.title ?: "",
                if (listItem.isEmpty()) 0 else 100 * amountCompleted / listItem.size,
                listItem
            )
        } ?: listOf()

        // View updates run on the main thread, and the separate Job() means this coroutine is not
        // a child of presenterScope's own job.
        presenterScope.launch(Dispatchers.Main + Job()) {
            view?.displayLoadingView(false)
            // A course without VIP hides the download button for the whole lesson.
            if (isVipCourse) view?.setVipViewOnActionBar() else view?.hideButtonDownload()
            view?.bindLessonDetail(listLesson, data.numberVideo ?: 0, position, data.title ?: "")
            // Opened from a comment notification: show that comment thread.
            idComment?.let { view?.showCommentVideoView(it.first, it.second) }
            // Cleared so that a later reload of the lesson does not reopen the comment thread.
            idComment = null
        }
    }

    override fun requestLFDetail(idLF: Int) {
        // Library items never offer downloads, so the flag is reset before loading.
        isVipCourse = false
        view?.displayLoadingView(true)
        AppRetrofit.remoteDBProtocols.requestItemLibraryFree(idLF).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                handleFailureWhenGet(t)
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.displayLoadingView(false)
                presenterScope.launch {
                    var lfResponse: LFResponse? = null
                    parseJSONSafety {
                        val jsonObject = JSONObject(response.body()?.string() ?: "")
                        lfResponse = Gson().fromJson<LFResponse>(jsonObject.toString(), object : TypeToken<LFResponse>() {}.type)
                    }
                    handleCode(lfResponse?.status, {
                        // Library items are built with no id, progress or completion state.
                        val listLesson = lfResponse?.lfData?.lessonVideos?.map { lessonVideo ->
                            Lesson(
                                lessonVideo.title ?: "",
                                null,
                                lessonVideo.documents?.map { document ->
                                    ItemOfLesson(
                                        null,
                                        document.title,
                                        document.videoUrl,
                                        document.description,
                                        null,
                                        listServers = document.listServers,
                                        completed = null
                                    )
                                } ?: listOf()
                            )
                        } ?: listOf()
                        launch(Dispatchers.Main + Job()) {
                            view?.bindLFData(listLesson)
                        }
                    }, {})
                }
            }
        })
    }

    override fun itemClicked(currentItem: ItemOfLesson?) {
        this.currentItem = currentItem
        // With no VIP or no item, no download control is offered.
        if (!isVipCourse || currentItem == null) {
            view?.hideButtonDownload()
            return
        }
        when {
            // The view is asked to make sure its download listener is registered before it
            // switches to downloading mode.
            itemDownloading != null && itemDownloading?.id == currentItem.id -> {
                view?.ensureRegisterDownloadListener()
                view?.modeDownloading()
            }
            // A download running for another item does not affect this one; it shows downloaded or
            // normal from its own flag.
            currentItem.wasDownloaded -> view?.modeDownloaded()
            else -> view?.modeNormal()
        }
    }

    override fun requestDownload(itemOfLesson: ItemOfLesson?, urlDownload: String) {
        if (itemOfLesson == null) return
        // Replaces the record of any earlier pending download.
        itemDownloading = itemOfLesson
        urlDownloading = urlDownload
        // A YouTube video is downloaded at the resolution the user picks.
        if (itemOfLesson.listServers?.firstOrNull()?.url?.contains("youtube") == true) {
            view?.prepareDownloadYoutube(itemOfLesson)
        } else {
            // The MIME type comes from the url: an .m3u8 url gives the HLS type, and an
            // unrecognized type sets none.
            val mediaItem = MediaItem.Builder()
                .setUri(Uri.parse(urlDownload))
                .setMimeType(Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(Uri.parse(urlDownload), null)))
                .build()
            view?.prepareDownloadM3U8(itemOfLesson, mediaItem, urlDownload)
        }
    }

    override fun requestUpdateProgressDownload(progress: Byte) {
        // The progress is tied to itemDownloading, which is null when no download is pending.
        view?.maybeUpdateProgressDownload(itemDownloading, progress)
    }

    override fun requestRemove(itemOfLesson: ItemOfLesson?) {
        if (itemOfLesson == null) return
        itemRemoving = itemOfLesson
        // Read while the download still exists, so its saved info can be found after removal.
        videoDownloadedRepository.getVideoDownloaded()
        view?.prepareRemove(itemOfLesson)
    }

    override fun requestCancelDownload() {
        // The download's own url is its id; a YouTube download may differ from the url playing.
        view?.prepareCancel(urlDownloading)
        // The pending record is cleared only after the view has received the url.
        clearDataOfRequestDownload()
    }

    override fun requestUpdateItemWhenRemoved() {
        itemRemoving?.let {
            // An item without an id is removed as -1.
            videoDownloadedRepository.removeInfoVideoInDataLocal(it.id ?: -1)
            it.wasDownloaded = false
            it.urlDownloaded = ""
            // Only the item on screen changes mode; the others just have their flags reset.
            if (currentItem?.id == it.id) view?.modeNormal()
        }
        // Cleared even when nothing was pending, so a second call does nothing.
        itemRemoving = null
    }

    override fun requestUpdateItemWhenDownloadCompleted() {
        RequestUpdateItemWhenDownloadCompletedTask(this).run(presenterScope)
    }

    override fun reSetupUrlDownloading(url: String) {
        // Cancels made later pass this url to the view.
        urlDownloading = url
    }

    override fun clearDataOfRequestDownload() {
        itemDownloading = null
        urlDownloading = ""
    }

    override fun maybeMarkedItem(markedItem: MarkedItem) {
        // Nothing is selected, or the item is not a lesson video.
        if (markedItem.id <= 0) return
        AppRetrofit.remoteDBProtocols.markedVideo(markedItem).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // Only failures are handled; a successful reply needs no update.
                handleFailureWhenPost(t)
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            }
        })
    }

    override fun requestSeenNotification(idNotification: Int) {
        // A non-positive id means there is no notification, so nothing is sent.
        if (idNotification <= 0) return
        AppRetrofit.remoteDBProtocols.requestSeenNotification(SeenNotification(idNotification))
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    handleFailureWhenPost(t)
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                }
            })
    }

    override fun iconDocumentClicked() {
        view?.showDocumentVideoView()
    }
}
