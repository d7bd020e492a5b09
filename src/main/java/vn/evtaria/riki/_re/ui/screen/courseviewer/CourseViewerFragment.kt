/*
 * Runs the course-viewer screen. It loads a lesson list through the presenter from whichever
 * source the arguments carry: a free library, a course phase, a recent video, or notification ids.
 * It binds that list into a LessonAdapter and sends each tapped item to video playback, an
 * exercise screen or a flashcard screen. The presenter calls back through the View methods here,
 * while this fragment holds the selected video, its lesson and the document URL as shared state.
 * Comment and document panels are built on first use and then reused. Downloads run through the
 * download tracker, with downloadListener attached per request and progress arriving as a
 * "download_progress" broadcast; watch progress is reported as a MarkedItem on stop and on
 * completion.
 */
package vn.evtaria.riki._re.ui.screen.courseviewer

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.util.Util

import java.io.File

import javax.inject.Inject

import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.BasePlayerFragment
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.base.RikiApplication
import vn.evtaria.riki._re.base.Utils
import vn.evtaria.riki._re.base.VideoService
import vn.evtaria.riki._re.base.extensions.addScreen
import vn.evtaria.riki._re.base.extensions.bouncingAnimation
import vn.evtaria.riki._re.base.extensions.enterFromBottom
import vn.evtaria.riki._re.base.extensions.exitToBottom
import vn.evtaria.riki._re.base.extensions.hideKeyboard
import vn.evtaria.riki._re.base.extensions.hideTutorialView
import vn.evtaria.riki._re.base.extensions.reportError
import vn.evtaria.riki._re.base.extensions.rotateAnimation
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.base.extensions.tutorialView
import vn.evtaria.riki._re.base.extensions.emailUser
import vn.evtaria.riki._re.base.extensions.rikiInflater
import vn.evtaria.riki._re.base.extensions.rikiSharedPreferences
import vn.evtaria.riki._re.base.extensions.rikiSharedPreferencesEditor
import vn.evtaria.riki._re.base.extensions.urlAvatarUser
import vn.evtaria.riki._re.base.permission.PermissionUtil
import vn.evtaria.riki._re.di.component.ApplicationComponent
import vn.evtaria.riki._re.domain.entities.NotificationData
import vn.evtaria.riki._re.domain.entities.coursecontent.LessonTitle
import vn.evtaria.riki._re.domain.entities.courseviewer.Lesson
import vn.evtaria.riki._re.domain.entities.courseviewer.MarkedItem
import vn.evtaria.riki._re.domain.entities.downloaded.DownloadedItem
import vn.evtaria.riki._re.domain.entities.flashcard.TopicFC
import vn.evtaria.riki._re.domain.entities.online.LibraryOnline
import vn.evtaria.riki._re.domain.entities.online.RecentVideo
import vn.evtaria.riki._re.domain.entities.testunit.ItemOfLesson
import vn.evtaria.riki._re.domain.exodownload.RikiDownloadService
import vn.evtaria.riki._re.domain.exodownload.RikiDownloadTracker
import vn.evtaria.riki._re.domain.exodownload.RikiDownloadUtil
import vn.evtaria.riki._re.ui.screen.MainActivity
import vn.evtaria.riki._re.ui.screen.flashcardstudy.StudyFlashCardFragment
import vn.evtaria.riki._re.ui.screen.setting.SettingsViewModel
import vn.evtaria.riki._re.ui.screen.testcomposite.CompositeTestFragment
import vn.evtaria.riki._re.ui.screen.testunit.TestUnitFragment
import vn.evtaria.riki._re.ui.uicomponents.CircleImageVIew
import vn.evtaria.riki._re.ui.uicomponents.DocumentVideoView
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView
import vn.evtaria.riki._re.ui.uicomponents.comment.CommentVideoView
import vn.evtaria.riki._re.ui.uicomponents.dialog.ChooserDialog
import vn.evtaria.riki._re.ui.uicomponents.dialog.RikiAlertDialog

/**
 * Implements the contract's View on top of BasePlayerFragment. The presenter is injected through
 * inject(), and the player, its controller and the full-screen state come from members this class
 * uses but does not declare.
 */
class CourseViewerFragment : BasePlayerFragment<CourseViewerContract.View, CourseViewerContract.Presenter<CourseViewerContract.View>>(),
    CourseViewerContract.View {

    /**
     * The tags let later code find views that were added at runtime rather than inflated from the
     * layout.
     */
    companion object {
        /**
         * Marks the comment input bar added to baseFragmentContainer, so that
         * onConfigurationChanged can find and remove it.
         */
        private const val tagCommentView = "tagCommentView"
        /**
         * Marks the translucent overlay added for notification launches; the comment view's
         * load-notification callback looks it up by this tag and removes it.
         */
        private const val tagViewBackgroundNotification = "tagViewBackgroundNotification"
        /**
         * A window of 40 000 ms. A video counts as finished once its position is within 40 seconds
         * of its duration; for example, duration 600 000 and position 565 000 gives 565 000 >= 560
         * 000, so it counts as complete.
         */
        private const val TIME_REMAIN = 40 * 1000
    }

    /**
     * Created and registered in initViews, and unregistered in onDestroyView.
     */
    private var broadcastReceiver: BroadcastReceiver? = null

    /**
     * Null until showCommentVideoView first runs; set back to null on rotation to landscape, so
     * the next show builds a fresh panel and input bar.
     */
    internal var commentVideoView: CommentVideoView? = null

    /**
     * Built lazily by showDocumentVideoView and reused after that; setData refreshes it with the
     * current urlDocumentPDF.
     */
    private var documentVideoView: DocumentVideoView? = null

    /**
     * When true, checkTutorial skips the comment-button tutorial; it comes from preferences, or is
     * forced true for notification launches.
     */
    private var doneTutorialComment = false

    /**
     * Same as doneTutorialComment, for the document-button tutorial.
     */
    private var doneTutorialDocument = false

    /**
     * Recorded before leaving for a test or flashcard screen, so that notifyItem can tell the
     * adapter which row to update.
     */
    private var itemExerciseSelected: ItemOfLesson? = null

    /**
     * Assigned only by checkStateIcon, and only for ids greater than 0. Comments, downloads,
     * progress marking and completion all read it.
     */
    internal var itemVideoSelected: ItemOfLesson? = null

    /**
     * The lesson whose item list videoCompleted updates locally to recompute that lesson's
     * progress.
     */
    private var lessonOfPlayingVideo: Lesson? = null

    /**
     * onActivityResult deletes this URI, and the file behind it, when the share request returns.
     */
    internal var uriTempWhenSharePDF: Uri? = null

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * The store is taken from CourseViewerViewModelStoreProducer, given the activity. The factory
     * lambda is read lazily, so inject() must have run before the first access in initData.
     */
    private val settingsViewModel: SettingsViewModel by createViewModelLazy(SettingsViewModel::class, CourseViewerViewModelStoreProducer { requireActivity() }, factoryProducer = { viewModelFactory })


    /**
     * True opens CompositeTestFragment for exercises, false opens TestUnitFragment.
     */
    internal var modeTestingVertical = true

    /**
     * Holds the last non-empty document URL from checkStateIcon. It keeps that value when a later
     * item has no document, and the document button is hidden in that case.
     */
    internal var urlDocumentPDF = ""

    override var presenter: CourseViewerContract.Presenter<CourseViewerContract.View>? = null
        /**
         * Filled by field injection through the setter, so it stays null until inject() runs;
         * every call site uses ?. for that reason.
         */
        @Inject set

    /**
     * Assigned in initPlayerView.
     */
    override var frameLayoutContainPlayerView: FrameLayout? = null

    override var playerView: PlayerView? = null

    /**
     * Dagger field injection for presenter and viewModelFactory.
     */
    override fun inject(component: ApplicationComponent) {
        component.inject(this)
    }

    override fun getLayoutResId() = R.layout.screen_course_viewer

    override fun isShowActionBar() = true

    /**
     * Starts the loading spinner early and subscribes to download progress for as long as the view
     * exists.
     */
    override fun initViews() {
        super.initViews()

        requireView().findViewById<ImageView>(R.id.videoLoadingView).rotateAnimation()

        broadcastReceiver = object : BroadcastReceiver() {

            override fun onReceive(context: Context?, intent: Intent?) {
                // Only the "download_progress" action is handled. The byte extra falls back to -1
                // when it is absent, and the presenter receives that value as is.
                if (intent != null && intent.action == "download_progress") {
                    presenter?.requestUpdateProgressDownload(intent.getByteExtra("value_download_progress", -1))
                }
            }
        }
        context?.let {
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver.
            ContextCompat.registerReceiver(it, broadcastReceiver, IntentFilter("download_progress"), ContextCompat.RECEIVER_NOT_EXPORTED)
        }

    }

    /**
     * Only landscape is handled: the input bar and the comment panel are both detached and the
     * field is nulled. A later showCommentVideoView then rebuilds them for the new layout;
     * portrait changes do nothing here.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requireView().findViewById<RelativeLayout>(R.id.baseFragmentContainer).let { baseContainer ->
                baseContainer.findViewWithTag<View>(tagCommentView)?.let {
                    baseContainer.removeView(it)
                }
            }

            requireView().findViewById<RelativeLayout>(R.id.screenCourseViewerContainer).let {
                it.removeView(commentVideoView)
            }

            commentVideoView = null
        }
    }

    override fun initActions() {
        super.initActions()

        // document button icon
        requireView().findViewById<ImageView>(R.id.imageDocument).setOnSingleClickListener {
            // The animation plays first, then the presenter decides whether to show the document
            // panel; it calls back into showDocumentVideoView.
            it.bouncingAnimation()
            presenter?.iconDocumentClicked()
        }

        // comment button icon
        requireView().findViewById<ImageView>(R.id.imageComment).setOnClickListener {
            it.bouncingAnimation()
            // Passes -1 when no video is selected, and leaves the pick-parent argument at its
            // default.
            showCommentVideoView(itemVideoSelected?.id ?: -1)
        }

        // download button icon
        requireView().findViewById<ImageView>(R.id.imageDownload).setOnSingleClickListener {
            it.bouncingAnimation()

            // The button toggles its action: a downloaded video asks for confirmation to remove
            // it, and otherwise a download starts only if getFreeSpaceOnStorageGB reports at least
            // 1.
            if (itemVideoSelected?.wasDownloaded == true) {
                maybeRemoveVideo()
            } else {
                if (Utils.getFreeSpaceOnStorageGB() >= 1) {
                    maybeDownloadVideo()
                } else displayToast(true, resources.getString(R.string.system_storage_unavailable))
            }
        }

        // cancel downloading button
        requireView().findViewById<ProgressBar>(R.id.downloadProgress)
            .setOnSingleClickListener(callback = CourseViewerCancelDownloadAction(this))

        // The tracker's dialog uses this callback; a negative answer makes the presenter drop its
        // pending download request. onDestroyView removes it again.
        RikiDownloadUtil.getDownloadTracker(context)?.addButtonDialogCallback(
            buttonDialogCallback
        )
    }

    /**
     * Each source block is checked on its own rather than as else-if, so a bundle holding several
     * keys triggers several presenter requests.
     */
    override fun initData(argument: Bundle?) {
        super.initData(argument)

        // -U- get data tu thu vien miễn phí
        argument?.getParcelable<LibraryOnline>("key_data_library_free")?.let { libraryOnline ->
            setTittleScreen(libraryOnline.title ?: "")
            // A missing id goes to the presenter as -1.
            presenter?.requestLFDetail(libraryOnline.id ?: -1)

            // The count comes straight from the library object, with no wait for the lesson list.
            requireView().findViewById<TextView>(R.id.tvAmountVideo).let { tvAmountVideo ->
                val amount = "${libraryOnline.numberVideo} videos"
                tvAmountVideo.text = amount
            }
        }

        // -U- get data tu lo trinh
        val idPhaseCourse = argument?.getInt("key_data_phase_course")
        argument?.getParcelable<LessonTitle>("key_data_lesson_item")?.let { lessonItem ->
            idPhaseCourse?.let {
                setTittleScreen(lessonItem.title ?: "")
                presenter?.requestLessonDetail(lessonItem.id ?: -1, it)
            }
        }

        // -U- video gần đây
        argument?.getParcelable<RecentVideo>("key_recent_video")?.let {
            presenter?.requestLessonOfRecentVideo(it)
        }

        // -U- get data tu notificaion
        if (argument?.getString("id_part") != null) {
            // Ids arrive as strings. A missing key becomes -1, and a non-numeric value would make
            // toInt throw.
            val idPart = argument.getString("id_part")?.toInt() ?: -1
            val idCourse = argument.getString("id_course")?.toInt() ?: -1
            val idTopic = argument.getString("id_topic")?.toInt() ?: -1
            val idParent = argument.getString("id_parent")?.toInt() ?: -1
            presenter?.requestLessonDetail(
                idPart,
                idCourse,
                Pair(idTopic, idParent)
            )

            // đánh dấu đã xem thông báo
            val idNotification = argument.getString("id_notification")?.toInt() ?: -1
            // Runs right after the detail request, with -1 when the notification id is absent.
            presenter?.requestSeenNotification(idNotification)

            // remove argument; keep the ids under the keys read by markForVideo and the exercise screens
            arguments?.clear()
            // Stores the course under the same key initData reads as idPhaseCourse.
            arguments?.putInt("key_data_phase_course", idCourse)
            arguments?.putParcelable("key_data_lesson_item", LessonTitle(idPart, null))

            // khi user nhấn vào notification
            val viewBackgroundNotification = View(context, null)
            viewBackgroundNotification.background =
                ContextCompat.getDrawable(requireContext(), R.color.app_transparent_white_20)
            viewBackgroundNotification.tag = tagViewBackgroundNotification
            viewBackgroundNotification.setOnSingleClickListener(callback = NotificationOverlayClickAction)
            requireView().findViewById<RelativeLayout>(R.id.baseFragmentContainer).addView(
                viewBackgroundNotification,
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
            )

            // Tutorials are suppressed for this launch only; the preference flags are not written.
            doneTutorialComment = true
            doneTutorialDocument = true
        } else {

            // A null context counts as not done.
            doneTutorialComment =
                context?.rikiSharedPreferences?.getBoolean("key_done_tutorial_comment", false) ?: false

            doneTutorialDocument =
                context?.rikiSharedPreferences?.getBoolean("key_done_tutorial_document", false) ?: false

        }


        // The observer is tied to the fragment's own lifecycle, not the view's.
        settingsViewModel.getMapDataSwitch().observe(
            this,
            CourseViewerResourceObserver(this)
        )

    }

    /**
     * markForVideo runs before super.onStop, so it reads the player position before the base class
     * handles the stop.
     */
    override fun onStop() {
        markForVideo()

        super.onStop()
    }

    /**
     * Sets needReloadOnline on MainActivity so it reloads, then detaches the receiver and both
     * tracker hooks before the base view teardown.
     */
    override fun onDestroyView() {
        (activity as? MainActivity)?.needReloadOnline = true
        context?.unregisterReceiver(broadcastReceiver)
        RikiDownloadUtil.getDownloadTracker(context)?.removeListener(downloadListener)
        RikiDownloadUtil.getDownloadTracker(context)?.removeButtonDialogCallback()

        super.onDestroyView()
    }

    /**
     * Handles only the share request code and ignores other results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // clean up the temporary file created for sharing the PDF
        if (requestCode == Constant.CODE_SHARE_FILE) {
            try {
                // Deletes both the file at the URI's path and the content-provider row for the
                // URI. Any exception is only printed, so a failed cleanup never breaks the screen.
                uriTempWhenSharePDF?.let {
                    it.path?.let { path ->
                        val fileTemp = File(path)
                        if (fileTemp.exists()) {
                            fileTemp.delete()
                        }
                    }

                    context?.contentResolver?.delete(it, null, null)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


    }

    override fun initPlayerView() {
        // These must be bound before the base class attaches a player to them.
        frameLayoutContainPlayerView = requireView().findViewById(R.id.courseViewerFrameLayout)
        playerView = requireView().findViewById(R.id.courseViewerPlayerView)
    }

    /**
     * Asks for confirmation before reloading with the new notification's ids. Unlike initData, it
     * neither rewrites arguments nor adds the overlay, and it also refreshes an open comment list.
     */
    override fun onNewIntent(bundle: Bundle) {
        RikiAlertDialog().setTitleDialog(resources.getString(R.string.course_viewer_title_reload_data_flashcard))
            .setContentDialog(resources.getString(R.string.course_viewer_content_reload_data_flashcard))
            .setPositiveCallback {
                // Same parsing as in initData: missing keys become -1, and non-numeric strings
                // would throw.
                val idPart = bundle.getString("id_part")?.toInt() ?: -1
                val idCourse = bundle.getString("id_course")?.toInt() ?: -1
                val idTopic = bundle.getString("id_topic")?.toInt() ?: -1
                val idParent = bundle.getString("id_parent")?.toInt() ?: -1
                presenter?.requestLessonDetail(
                    idPart,
                    idCourse,
                    Pair(idTopic, idParent)
                )

                // đánh dấu đã xem thông báo
                val idNotification = bundle.getString("id_notification")?.toInt() ?: -1
                presenter?.requestSeenNotification(idNotification)
                commentVideoView?.notifyUpdateComment()
            }
            .show(childFragmentManager, RikiAlertDialog::class.toString())
    }

    /**
     * Closes one layer per press and returns false: comment replies, then the comment panel, then
     * the document panel, then full-screen video. It returns true only when none of these is open,
     * after hiding any tutorial overlay.
     */
    override fun onBackPressed(): Boolean {
        commentVideoView?.let {
            if (it.visibility == View.VISIBLE) {
                if (it.recyclerViewRepliesIsShowing()) {
                    it.hideRecyclerViewReplies()
                } else {
                    it.exitToBottom()
                }
                return false
            }
        }

        documentVideoView?.let {
            if (it.visibility == View.VISIBLE) {
                it.exitToBottom()
                return false
            }
        }

        if (isVideoFullScreen) {
            collapseVideoView()
            return false
        }

        activity?.hideTutorialView()

        return true
    }

    /**
     * INVISIBLE keeps the views' layout space. The rotation restarts on every show and is cleared
     * on hide.
     */
    override fun displayLoadingVideo(show: Boolean) {
        if (show) {
            requireView().findViewById<View>(R.id.videoBackgroundLoading).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.videoLoadingView).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.videoLoadingView).rotateAnimation()
        } else {
            requireView().findViewById<View>(R.id.videoBackgroundLoading).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.videoLoadingView).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.videoLoadingView).clearAnimation()
        }
    }

    /**
     * An empty contentError leaves the previous error text in place and only toggles visibility.
     */
    override fun displayError(show: Boolean, contentError: String) {
        if (show) {
            requireView().findViewById<ImageView>(R.id.videoError).visibility = View.VISIBLE
            requireView().findViewById<RikiTextView>(R.id.textVideoError).visibility = View.VISIBLE

            if (contentError.isNotEmpty())
                requireView().findViewById<RikiTextView>(R.id.textVideoError).text = contentError
        } else {
            requireView().findViewById<ImageView>(R.id.videoError).visibility = View.INVISIBLE
            requireView().findViewById<RikiTextView>(R.id.textVideoError).visibility = View.INVISIBLE
        }
    }

    override fun reportError(textError: String) {
        activity?.reportError(textError)
    }

    /**
     * Returns early when the selected id is -1 or the item is not at completed 0; a null item also
     * returns, because null != 0. Otherwise it reports progress and then updates the cached
     * lesson.
     */
    override fun videoCompleted() {
        if (itemVideoSelected?.id == -1) return
        if (itemVideoSelected?.completed != 0) return

        markForVideo()

        // update local data lesson
        lessonOfPlayingVideo?.let {
            it.listItemOfLesson?.let { listItemOfLesson ->
                var amountVideoWasCompleted = 0
                // One pass flags the finished item and counts completed items. Example: 4 items
                // with 2 already done, and this one becomes the third, so the count is 3.
                for (i in listItemOfLesson.indices) {
                    if (listItemOfLesson[i].id == itemVideoSelected?.id) {
                        listItemOfLesson[i].completed = 1
                    }

                    if (listItemOfLesson[i].completed == 1) amountVideoWasCompleted++
                }

                // update local progress lesson
                it.progress =
                    (100 * (amountVideoWasCompleted.toFloat() / listItemOfLesson.size)).toInt()
            }
        }

        // update view
        requireView().findViewById<RecyclerView>(R.id.collectionLessons)?.post {
            (requireView().findViewById<RecyclerView>(R.id.collectionLessons)?.adapter as? LessonAdapter)?.notifyItemVideoCompleted()
        }
    }

    /**
     * Used for free-library lists. Selection starts at (0, 0), and a tap plays only when the item
     * has a URL different from the one playing. The path skips handlePlayVideo, so it neither
     * resumes a recent video nor checks completion of the previous one.
     */
    override fun bindLFData(listLesson: List<Lesson>) {
        requireView().findViewById<RecyclerView>(R.id.collectionLessons).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = LessonAdapter().setData(listLesson)
                .setItemSelected(Pair(0, 0))
                .setItemVideoClickCallback { selectedItem, lesson ->
                    if (selectedItem?.videoUrl?.isNotEmpty() == true &&
                        selectedItem.videoUrl != (videoServiceController?.getUrlPlaying() ?: "")
                    ) {
                        requireView().findViewById<TextView>(R.id.tvNameCourse)?.text = selectedItem.title
                        checkStateIcon(selectedItem)

                        // A downloaded item plays from its local file, and any other from its
                        // server list, with notification text for the player.
                        if (selectedItem.wasDownloaded) {
                            setDataVideoLocal(selectedItem.urlDownloaded)
                        } else
                            setDataVideoRemote(
                                selectedItem.listServers,
                                notificationData = getNotificationData(selectedItem)
                            )

                        // Set only after playback has been started for the tapped item.
                        lessonOfPlayingVideo = lesson
                    } else displayToast(true, "Video đang trong quá trình cập nhật!")

                }
        }
    }

    /**
     * Used for course and notification lists. The count and title come from the presenter, and
     * positionVideo preselects and scrolls to the resumed item.
     */
    override fun bindLessonDetail(
        listLesson: List<Lesson>,
        amountVideo: Int,
        positionVideo: Pair<Int, Int>,
        title: String
    ) {
        // -I- show amount
        requireView().findViewById<TextView>(R.id.tvAmountVideo).let { tvAmountVideo ->
            val amount = "$amountVideo videos"
            tvAmountVideo.text = amount
        }

        // -I- show title
        setTittleScreen(title)

        // -I- show recycler view
        requireView().findViewById<RecyclerView>(R.id.collectionLessons).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = LessonAdapter().setData(listLesson).apply {
                setItemSelected(positionVideo)
                setItemVideoClickCallback { selectedItem, lesson ->

                    // -I- nếu danh sách lesson bằng rỗng
                    if (selectedItem == null) {

                        // Shows the error state without the spinner, so the player area does not
                        // stay in a loading state.
                        requireView().findViewById<TextView>(R.id.tvNameCourse)?.text =
                            resources.getString(R.string.course_viewer_screen_text_empty_video)

                        displayError(true)
                        displayLoadingVideo(false)

                        return@setItemVideoClickCallback
                    }

                    // -I- nếu có servers
                    if (!selectedItem.listServers.isNullOrEmpty() && selectedItem.idExercise <= 0) {

                        // handling play selected video
                        handlePlayVideo(selectedItem, lesson)

                    } else {

                        if (selectedItem.idExercise > 0) {
                            // -I- if this is a exercise item
                            moveToTestScreen(selectedItem)
                        } else if (selectedItem.idFlashcard > 0) {
                            moveToFlashcardScreen(selectedItem)
                        } else {
                            // -I- if is a locked video
                            requireView().findViewById<TextView>(R.id.tvNameCourse)?.text =
                                resources.getString(R.string.course_viewer_screen_text_all_video_locked)

                            displayError(true)
                            displayLoadingVideo(false)
                        }
                    }
                }
            }

            // Scrolls to positionVideo.first; both halves of the pair go to setItemSelected.
            requireView().findViewById<RecyclerView>(R.id.collectionLessons).scrollToPosition(positionVideo.first)
        }
    }

    override fun showError() {
        displayError(true)
        displayLoadingVideo(false)
    }

    override fun showDocumentVideoView() {
        // No network means a toast and no panel; the existing panel is not touched.
        if (!RikiApplication.isNetworkAvailable()) {
            displayToast(true, resources.getString(R.string.base_fragment_title_error_network))
            return
        }

        // The panel is laid out below courseViewerLayout, so the player stays visible above it.
        // Elevation 2 keeps it over the lesson list.
        documentVideoView?.let {
            // update existing view
            it.setData(urlDocumentPDF)
            it.enterFromBottom()

        } ?: kotlin.run {
            // create new custom view
            documentVideoView = DocumentVideoView(requireContext(), null)
                .setData(urlDocumentPDF)
                .setOnClickSaveCallback {
                    savePdfFile()
                }
                .setOnClickShareCallback {
                    sharePdfFile()
                }

            documentVideoView?.elevation = 2f

            requireView().findViewById<RelativeLayout>(R.id.screenCourseViewerContainer).addView(
                documentVideoView,
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                ).apply {
                    addRule(RelativeLayout.BELOW, R.id.courseViewerLayout)
                }
            )

            documentVideoView?.enterFromBottom()
        }
    }

    /**
     * Works like showDocumentVideoView. The input bar is a separate view added to
     * baseFragmentContainer and handed over together with the keyboard backdrop and the container
     * height.
     */
    override fun showCommentVideoView(idVideo: Int, pickParentCommentID: Int) {
        if (!RikiApplication.isNetworkAvailable()) {
            displayToast(true, resources.getString(R.string.base_fragment_title_error_network))
            return
        }

        commentVideoView?.let {
            // ensure update view khi comment đó của video khác
            it.show(idVideo, pickParentCommentID)
        } ?: kotlin.run {

            // create input comment view
            val inputCommentView = inflateCommentView()

            // create new CommentVideoView
            commentVideoView = CommentVideoView(requireContext(), null)
                .setUrlAvatar(requireContext().rikiSharedPreferences.getString("key_url_avatar", "") ?: "")
                .setInputTextContainer(
                    inputCommentView,
                    requireView().findViewById<View>(R.id.backgroundKeyboard),
                    requireView().findViewById<RelativeLayout>(R.id.baseFragmentContainer).height
                )
                .setCallbackWhenHideKeyboard(UnsentCommentPromptAction(this, inputCommentView))
                .setLoadNotificationCallback {
                    // remove background notification nếu có
                    requireView().findViewById<RelativeLayout>(R.id.baseFragmentContainer)?.findViewWithTag<View>(
                        tagViewBackgroundNotification
                    )?.let { background ->
                        requireView().findViewById<RelativeLayout>(R.id.baseFragmentContainer)?.removeView(
                            background
                        )
                    }
                }

            // Elevation 2 draws the panel above the lesson list; it is laid out below the player.
            commentVideoView?.elevation = 2f

            requireView().findViewById<RelativeLayout>(R.id.screenCourseViewerContainer).addView(
                commentVideoView,
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                ).apply {
                    addRule(RelativeLayout.BELOW, R.id.courseViewerLayout)
                }
            )

            // show view
            commentVideoView?.show(idVideo, pickParentCommentID)
        }
    }

    /**
     * Passes whatever item the last move to a test or flashcard recorded; that is null if neither
     * has run.
     */
    override fun notifyItem() {
        (requireView().findViewById<RecyclerView>(R.id.collectionLessons)?.adapter as? LessonAdapter)?.notifyItemExerciseCompleted(
            itemExerciseSelected
        )
    }

    /**
     * Does nothing when the tapped item is already selected. checkTimeToMarkAsVideoComplete runs
     * while itemVideoSelected still refers to the outgoing video, because checkStateIcon replaces
     * it only afterwards.
     */
    private fun handlePlayVideo(itemOfLesson: ItemOfLesson, lesson: Lesson?) {
        // --player view--// play if only this selected items is new
        if (itemVideoSelected?.id != itemOfLesson.id) {
            lessonOfPlayingVideo = lesson

            checkTimeToMarkAsVideoComplete()

            requireView().findViewById<TextView>(R.id.tvNameCourse)?.text =
                itemOfLesson.title

            checkStateIcon(itemOfLesson)

            if (itemOfLesson.wasDownloaded) {
                playVideoLocal(itemOfLesson)
            } else playVideoRemote(itemOfLesson)
        }
    }

    /**
     * The recent video resumes at its stored time only once. Clearing presenter.recentVideo makes
     * later taps on that item start from the default position.
     */
    private fun playVideoRemote(itemOfLesson: ItemOfLesson) {
        // --player view--// play video hiện đang dở của recyclerView
        if (presenter?.recentVideo?.id == itemOfLesson.id) {
            setDataVideoRemote(
                itemOfLesson.listServers,
                presenter?.recentVideo?.currentTime ?: -1,
                getNotificationData(itemOfLesson)
            )
            presenter?.recentVideo = null
        } else setDataVideoRemote(itemOfLesson.listServers, notificationData = getNotificationData(itemOfLesson))
    }

    private fun playVideoLocal(itemOfLesson: ItemOfLesson) {
        setDataVideoLocal(itemOfLesson.urlDownloaded)
    }

    /**
     * Inflated with attachToRoot false and then added explicitly, aligned to the bottom. It starts
     * INVISIBLE, and the comment view decides when to show it.
     */
    private fun inflateCommentView(): View {
        // mở view comment
        val inputCommentView = requireContext().rikiInflater.inflate(
            R.layout.layout_comment_view,
            requireView().findViewById<RelativeLayout>(R.id.baseFragmentContainer),
            false
        ).apply {
            elevation = resources.getDimension(R.dimen.default_margin_small)
            tag = tagCommentView
            visibility = View.INVISIBLE
            findViewById<RelativeLayout>(R.id.inputCommentContainer).setOnSingleClickListener(callback = CommentInputClickAction)
            findViewById<ImageView>(R.id.buttonSendComment).setOnSingleClickListener {
                it.bouncingAnimation()
                pushContentCommentToServer(this)
            }

            // Glide loads the user's avatar into the input bar's circular image.
            Glide.with(findViewById<CircleImageVIew>(R.id.inputAvatarMyComment))
                .load(requireContext().urlAvatarUser)
                .into(findViewById<CircleImageVIew>(R.id.inputAvatarMyComment))
        }

        requireView().findViewById<RelativeLayout>(R.id.baseFragmentContainer).addView(
            inputCommentView,
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
        )


        return inputCommentView
    }

    /**
     * Trims the text first, so whitespace-only input counts as empty and gets a toast. While the
     * request runs, the send icon is swapped for a spinner.
     */
    private fun pushContentCommentToServer(inputCommentView: View) {
        // -I- push content comment to server
        val contentComment = inputCommentView.findViewById<EditText>(R.id.inputTextMyComment)
            .text.toString().trim()

        if (contentComment.isNotEmpty()) {

            // show loading
            inputCommentView.findViewById<ImageView>(R.id.buttonSendComment).visibility =
                View.INVISIBLE
            inputCommentView.findViewById<ImageView>(R.id.imageLoadingSendComment).visibility =
                View.VISIBLE
            inputCommentView.findViewById<ImageView>(R.id.imageLoadingSendComment).rotateAnimation()

            commentVideoView?.let {
                it.pushCommentToServer(
                    itemVideoSelected?.id ?: -1,
                    contentComment,
                    it.idParentComment
                ) result@{ isSuccess ->
                    if (isSuccess) {
                        inputCommentView.findViewById<EditText>(R.id.inputTextMyComment)
                            .clearFocus()
                        inputCommentView.findViewById<EditText>(R.id.inputTextMyComment)
                            .hideKeyboard()

                        inputCommentView.findViewById<EditText>(R.id.inputTextMyComment)
                            .setText("")

                        showAlertNotification(
                            resources.getString(R.string.course_viewer_push_comment_success),
                            true
                        )
                    }

                    // hide loading
                    inputCommentView.findViewById<ImageView>(R.id.buttonSendComment).visibility =
                        View.VISIBLE
                    inputCommentView.findViewById<ImageView>(R.id.imageLoadingSendComment)
                        .clearAnimation()
                    inputCommentView.findViewById<ImageView>(R.id.imageLoadingSendComment).visibility =
                        View.INVISIBLE
                }
            }

        } else {
            displayToast(true, "Bạn chưa nhập nội dung.")
        }
    }

    /**
     * Called before switching videos. With no player both sides fall back to 0, and 0 >= -40000
     * holds, so videoCompleted runs and relies on its own guards.
     */
    private fun checkTimeToMarkAsVideoComplete() {
        if ((videoPlayer?.currentPosition ?: 0L) >= (videoPlayer?.duration ?: 0L) - TIME_REMAIN) {
            videoCompleted()
        }
    }

    /**
     * Builds a MarkedItem for the presenter. Recent-video ids take precedence; otherwise the
     * phase-course int and lesson-item id are used. Since getInt yields 0 for a missing key, the
     * course is -1 only when there are no arguments.
     */
    private fun markForVideo() {
        // Lưu tiến trình hoàn thành của videoi
        val recentVideo = arguments?.getParcelable<RecentVideo>("key_recent_video")

        val idCourse = if (recentVideo != null) {
            recentVideo.idCourse ?: -1
        } else {
            arguments?.getInt("key_data_phase_course") ?: -1
        }

        val idPart = if (recentVideo != null) {
            recentVideo.idPart ?: -1
        } else {
            arguments?.getParcelable<LessonTitle>("key_data_lesson_item")?.id ?: -1
        }

        presenter?.let {
            it.maybeMarkedItem(
                MarkedItem(
                    id = itemVideoSelected?.id ?: -1,
                    courseID = idCourse,
                    partID = idPart,
                    type = Constant.TYPE_VIDEO,
                    completed = when {
                        // Completion is sticky, so an item already completed stays at 1 even when
                        // rewound; otherwise the 40-second rule decides.
                        itemVideoSelected?.completed == 1 -> 1
                        (videoPlayer?.currentPosition ?: 0L) >= (videoPlayer?.duration
                            ?: 0L) - TIME_REMAIN -> 1

                        else -> 0
                    },
                    currentTime = ((videoPlayer?.currentPosition ?: 0L) / 1000).toInt()
                )
            )
        }
    }

    /**
     * Shows at most one tutorial per call. The comment tutorial comes first and chains into the
     * document tutorial when it is dismissed; the document tutorial shows directly only when
     * comments are already done. Each requires the fragment to be visible and its button shown.
     */
    private fun checkTutorial() {
        // -- tutorial -- //

        // nếu chạm nút comment condition
        if (!doneTutorialComment
            && isVisible
            && isShowing()
            && requireView().findViewById<ImageView>(R.id.imageComment).visibility == View.VISIBLE // check điều kiện cho tut
        ) {
            // dời focus view
            val map = linkedMapOf<String, View>()
            map[resources.getString(R.string.course_viewer_description_icon_comment)] =
                requireView().findViewById<ImageView>(R.id.imageComment)

            // Keys in the LinkedHashMap are the description texts and values the views to
            // highlight, in insertion order.
            activity?.tutorialView
                ?.focusToView(map)
                ?.setCancelListener {
                    // lưu vào prereference đã hoàn thành tutorial
                    context?.rikiSharedPreferencesEditor?.run {
                        putBoolean("key_done_tutorial_comment", true)
                        apply()
                    }
                    doneTutorialComment = true

                    // nếu vẫn ở screen course viewer, mở tiếp tutorial document
                    if (isVisible
                        && isShowing()
                        && requireView().findViewById<ImageView>(R.id.imageDocument).visibility == View.VISIBLE
                    ) showTutorialDocument()
                }
            return
        }

        // nếu chạm nút document condition
        if (!doneTutorialDocument
            && isVisible
            && isShowing()
            && requireView().findViewById<ImageView>(R.id.imageDocument).visibility == View.VISIBLE // check điều kiện cho tut
        ) {
            showTutorialDocument()
        }
    }

    /**
     * Persists the done flag only when the user dismisses the tutorial, so a screen left
     * mid-tutorial shows it again next time.
     */
    private fun showTutorialDocument() {
        val map = linkedMapOf<String, View>()
        map[resources.getString(R.string.course_viewer_description_icon_document)] =
            requireView().findViewById<ImageView>(R.id.imageDocument)

        activity?.tutorialView
            ?.focusToView(map)
            ?.setCancelListener {
                // lưu vào prereference đã hoàn thành tutorial
                context?.rikiSharedPreferencesEditor?.run {
                    putBoolean("key_done_tutorial_document", true)
                    apply()
                }
                doneTutorialDocument = true
            }
    }

    /**
     * Pauses the video and records the item before leaving. The course id prefers the recent
     * video; the part id prefers the lesson item, which is the reverse order from
     * moveToFlashcardScreen.
     */
    private fun moveToTestScreen(itemOfLesson: ItemOfLesson?) {
        if (itemOfLesson == null) return

        // add item đang chọn
        itemExerciseSelected = itemOfLesson
        videoServiceController?.pauseVideo()


        // create bundle arguments
        val bundle = Bundle()

        bundle.putString("key_title_item_of_lesson", itemOfLesson.title)

        // put exercise id
        bundle.putInt("key_ex_item_of_lesson", itemOfLesson.idExercise)

        // put id course
        val idCourse = arguments?.getParcelable<RecentVideo>("key_recent_video")?.idCourse
            ?: arguments?.getInt("key_data_phase_course")
        // arguments.getInt never returns null, so -1 appears only when there are no arguments or
        // the recent video's course is null and arguments are absent.
        bundle.putInt("key_data_phase_course", idCourse ?: -1)

        // put id part
        val idPart = arguments?.getParcelable<LessonTitle>("key_data_lesson_item")?.id
            ?: arguments?.getParcelable<RecentVideo>("key_recent_video")?.idPart
        bundle.putInt("key_data_lesson_item", idPart ?: -1)

        // move to Test-Unit screen
        if (modeTestingVertical) {
            // Uses the shared addScreen helper with the class name as the tag.
            val compositeTest = CompositeTestFragment()
            compositeTest.arguments = bundle

            activity?.supportFragmentManager?.addScreen(
                compositeTest,
                CompositeTestFragment::class.toString()
            )
        } else {
            val testUnit = TestUnitFragment()
            testUnit.arguments = bundle

            activity?.supportFragmentManager?.addScreen(
                testUnit,
                TestUnitFragment::class.toString()
            )
        }
    }

    /**
     * Unlike moveToTestScreen it accepts a null item, sending 0 ids. The part id here prefers the
     * recent video over the lesson item.
     */
    private fun moveToFlashcardScreen(itemOfLesson: ItemOfLesson?) {
        // add item đang chọn
        itemExerciseSelected = itemOfLesson
        videoServiceController?.pauseVideo()


        // The flashcard topic is built from the item's flashcard id and completed flag (0 when
        // unknown), marked as a course flashcard.
        val topic = TopicFC(
            itemOfLesson?.idFlashcard,
            null,
            null,
            itemOfLesson?.completed ?: 0,
            Constant.TYPE_FLASHCARD_IN_COURSE
        )
        val flashcardFrag = StudyFlashCardFragment()

        // create bundle arguments
        val bundle = Bundle()
        bundle.putParcelable("key_data_item_topic", topic)

        // put id flashcard
        bundle.putInt(
            "key_ex_item_of_lesson",
            itemOfLesson?.idFlashcard ?: 0
        )

        // put item id
        bundle.putInt(
            "key_id_of_fc",
            itemOfLesson?.id ?: 0
        )

        // put id course
        val idCourse =
            arguments?.getParcelable<RecentVideo>("key_recent_video")?.idCourse
                ?: arguments?.getInt("key_data_phase_course")
        bundle.putInt("key_data_phase_course", idCourse ?: -1)

        // put id part
        val idPart = arguments?.getParcelable<RecentVideo>("key_recent_video")?.idPart
            ?: arguments?.getParcelable<LessonTitle>("key_data_lesson_item")?.id
        bundle.putInt("key_data_lesson_item", idPart ?: -1)

        flashcardFrag.arguments = bundle

        // Added on top of this screen with slide animations and a back-stack entry, so Back
        // returns here without recreating the view.
        activity?.supportFragmentManager?.beginTransaction()
            ?.setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right
            )
            ?.add(R.id.screenContainer, flashcardFrag, StudyFlashCardFragment::class.toString())
            ?.addToBackStack(null)
            ?.commit()
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE, and SavePdfPermissionResult handles the outcome.
     */
    private fun savePdfFile() {
        PermissionUtil(requireActivity())
            .request(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), SavePdfPermissionResult(this))
    }

    /**
     * Same permission request as savePdfFile, handled by SharePdfPermissionCallback.
     */
    private fun sharePdfFile() {
        PermissionUtil(requireActivity())
            .request(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), SharePdfPermissionCallback(this))
    }

    /**
     * Refreshes the action row for a newly chosen item. The comment button uses GONE and the
     * document button INVISIBLE, which keeps its slot. All download controls start hidden until a
     * mode method shows them.
     */
    private fun checkStateIcon(item: ItemOfLesson?) {
        val id = item?.id
        // Ids of 0 or below leave itemVideoSelected unchanged and hide commenting.
        if (id != null && id > 0) {
            itemVideoSelected = item

            // show button comment
            requireView().findViewById<ImageView>(R.id.imageComment).visibility = View.VISIBLE
            requireView().findViewById<RikiTextView>(R.id.textComment).visibility = View.VISIBLE
        } else {
            // hide button comment
            requireView().findViewById<ImageView>(R.id.imageComment).visibility = View.GONE
            requireView().findViewById<RikiTextView>(R.id.textComment).visibility = View.GONE
        }

        val document = item?.document
        if (document != null && document.isNotEmpty()) {
            urlDocumentPDF = document

            // show button document
            requireView().findViewById<ImageView>(R.id.imageDocument).visibility = View.VISIBLE
            requireView().findViewById<RikiTextView>(R.id.textDocument).visibility = View.VISIBLE
        } else {
            // hide button document
            requireView().findViewById<ImageView>(R.id.imageDocument).visibility = View.INVISIBLE
            requireView().findViewById<RikiTextView>(R.id.textDocument).visibility = View.INVISIBLE
        }

        // ẩn nút download progress bar
        requireView().findViewById<ProgressBar>(R.id.downloadProgress).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(R.id.waitingDeleteProgress).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.imageDownload).visibility = View.INVISIBLE
        requireView().findViewById<RikiTextView>(R.id.textDownloaded).visibility = View.INVISIBLE

        // Runs last, so the tutorial checks see the button visibility just set above.
        checkTutorial()
    }

    override fun onVideoSizeChanged() {
        super.onVideoSizeChanged()
        // The presenter receives the selected item again each time the video size changes.
        presenter?.itemClicked(itemVideoSelected)
    }

    /**
     * Each mode method sets the progress bars, the icon and the label together; marginStartView
     * also makes the label visible again.
     */
    override fun modeNormal() {
        // ẩn nút download progress bar
        requireView().findViewById<ProgressBar>(R.id.downloadProgress).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(R.id.waitingDeleteProgress).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.imageDownload).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.imageDownload).setImageResource(R.drawable.icon_download)
        requireView().findViewById<RikiTextView>(R.id.textDownloaded).text =
            resources.getString(R.string.course_viewer_text_download)
        marginStartView(requireView().findViewById<RikiTextView>(R.id.textDownloaded), 0)
    }

    override fun modeDownloading() {
        // ẩn nút download progress bar
        requireView().findViewById<ProgressBar>(R.id.downloadProgress).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.waitingDeleteProgress).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.imageDownload).visibility = View.INVISIBLE
        requireView().findViewById<RikiTextView>(R.id.textDownloaded).text =
            resources.getString(R.string.course_viewer_text_downloading)
        marginStartView(requireView().findViewById<RikiTextView>(R.id.textDownloaded), 0)
    }

    override fun modeDownloaded() {
        // ẩn nút download progress bar
        requireView().findViewById<ProgressBar>(R.id.downloadProgress).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(R.id.waitingDeleteProgress).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.imageDownload).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.imageDownload).setImageResource(R.drawable.icon_downloaded)
        // Only the downloaded state indents the label by the small margin; the other states reset
        // it to 0.
        requireView().findViewById<RikiTextView>(R.id.textDownloaded).text =
            resources.getString(R.string.course_viewer_text_downloaded)
        marginStartView(
            requireView().findViewById<RikiTextView>(R.id.textDownloaded),
            resources.getDimensionPixelSize(R.dimen.default_margin_small)
        )

    }

    override fun modeRemoving() {
        // ẩn nút download progress bar
        requireView().findViewById<ProgressBar>(R.id.downloadProgress).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(R.id.waitingDeleteProgress).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.imageDownload).visibility = View.VISIBLE
        requireView().findViewById<RikiTextView>(R.id.textDownloaded).text =
            resources.getString(R.string.course_viewer_text_removing)
        marginStartView(requireView().findViewById<RikiTextView>(R.id.textDownloaded), 0)
    }

    /**
     * GONE removes the download controls from layout entirely, unlike the INVISIBLE used in
     * checkStateIcon.
     */
    override fun hideButtonDownload() {
        requireView().findViewById<ImageView>(R.id.imageDownload).visibility = View.GONE
        requireView().findViewById<RikiTextView>(R.id.textDownloaded).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.waitingDeleteProgress).visibility = View.GONE
        // ẩn nút download progress bar
        requireView().findViewById<ProgressBar>(R.id.downloadProgress).visibility = View.GONE
    }

    /**
     * The premium badge gets a 2:1 box: width from the dimension, height half of it, so 80 px
     * gives 40 px. The cast assumes a RelativeLayout parent.
     */
    override fun setVipViewOnActionBar() {
        requireView().findViewById<ImageView>(R.id.iconAction).setPadding(0, 0, 0, 0)

        (requireView().findViewById<ImageView>(R.id.iconAction).layoutParams as RelativeLayout.LayoutParams).let {
            it.width = resources.getDimensionPixelSize(R.dimen.default_margin_4xrlarge)
            it.height = it.width / 2
            requireView().findViewById<ImageView>(R.id.iconAction).layoutParams = it
        }
        requireView().findViewById<ImageView>(R.id.iconAction).setImageResource(R.drawable.icon_premium)
    }

    private fun marginStartView(view: View, margin: Int) {
        // Reassigning layoutParams after the edit makes the view lay out again with the new
        // margin.
        val params = view.layoutParams as RelativeLayout.LayoutParams
        params.marginStart = margin
        view.layoutParams = params
        view.visibility = View.VISIBLE
    }

    /**
     * The lesson title falls back from the recent video's course to the previous screen title,
     * then the library title, then an empty string.
     */
    private fun getNotificationData(itemOfLesson: ItemOfLesson?): NotificationData {
        val titleLesson =
            arguments?.getParcelable<RecentVideo>("key_recent_video")?.course
                ?: arguments?.getString("key_title_previous_screen")
                ?: arguments?.getParcelable<LibraryOnline>("key_data_library_free")?.title
                ?: ""

        val titleVideo = itemOfLesson?.title ?: ""

        return NotificationData(titleLesson, titleVideo)
    }

    // -------------------------------download--------------------------------------------

    private val downloadListener = object : RikiDownloadTracker.Listener {
        override fun onPrepareDownload() {
            if (isVisible) {
                requireView().findViewById<ProgressBar>(R.id.downloadProgress).progress = 0
                requireView().findViewById<ProgressBar>(R.id.downloadProgress).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.imageDownload).visibility = View.INVISIBLE
                requireView().findViewById<RikiTextView>(R.id.textDownloaded).text =
                    resources.getString(R.string.course_viewer_text_downloading)
                marginStartView(requireView().findViewById<RikiTextView>(R.id.textDownloaded), 0)
            }
        }

        override fun onDownloadsCompleted() {
            if (isVisible) {
                // The presenter refreshes the item, and the listener detaches so later tracker
                // events for other items are ignored.
                presenter?.requestUpdateItemWhenDownloadCompleted()
                RikiDownloadUtil.getDownloadTracker(context)?.removeListener(this)
            }
        }

        override fun onDownloadsRemoved() {
            if (isVisible) {
                presenter?.requestUpdateItemWhenRemoved()
                RikiDownloadUtil.getDownloadTracker(context)?.removeListener(this)
                displayToast(true, resources.getString(R.string.course_viewer_delete_video_download))
            }
        }

        override fun onDownloadFailed() {
            if (isVisible)
                displayToast(true, resources.getString(R.string.course_viewer_download_was_failed))
        }

    }

    private val buttonDialogCallback = object : RikiDownloadTracker.ButtonDialogCallback {

        // A positive answer needs no cleanup, because the tracker goes ahead with the download.
        override fun buttonPositiveClicked() {
            // no action here
        }

        override fun buttonNegativeClicked() {
            presenter?.clearDataOfRequestDownload()
        }
    }

    private fun maybeDownloadVideo() {
        // Only one download at a time: any nonzero task count blocks a new one with a toast.
        if (RikiDownloadService.taskCount != 0.toByte()) {
            displayToast(true, resources.getString(R.string.course_viewer_in_process_downloading))
            return
        }

        RikiDownloadUtil.getDownloadUnsupportedStringId(
            MediaItem.fromUri(
                Uri.parse(
                    videoServiceController?.getUrlPlaying()
                )
            )
        ).let {
            // A nonzero value is a string resource id explaining why the URL cannot be downloaded.
            if (it != 0) {
                Toast.makeText(context, it, Toast.LENGTH_LONG).show()
            } else {
                presenter?.requestDownload(itemVideoSelected, videoServiceController?.getUrlPlaying() ?: "")
            }
        }
    }

    private fun maybeRemoveVideo() {
        // The dialog appends the video title to the content, and only the positive button asks the
        // presenter to remove.
        RikiAlertDialog()
            .setTitleDialog(resources.getString(R.string.dialog_text_title_delete_video))
            .setContentDialog(
                "${resources.getString(R.string.dialog_text_content_delete_video)} " +
                        itemVideoSelected?.title // title video đang thực hiện remove
            )
            .cancelInvokeNegativeWhenDestroy()
            .canCancelWhenTouchOutside()
            .setPositiveCallback {
                presenter?.requestRemove(itemVideoSelected)
            }
            .show(childFragmentManager, RikiAlertDialog::class.toString())
    }

    /**
     * Builds the DownloadedItem record from the item, screen title, course and user email. The
     * listener is added before requestDownload so preparation callbacks are not missed.
     */
    override fun prepareDownloadM3U8(
        itemOfLesson: ItemOfLesson?,
        mediaItem: MediaItem?,
        urlDownload: String
    ) {
        RikiDownloadUtil.buildRenderersFactory(context, true)
            .let { renderersFactory ->

                // create item nhé
                val item = DownloadedItem(
                    itemOfLesson?.title ?: "",
                    itemOfLesson?.id ?: -1,
                    urlDownload,
                    getTitleScreen(),
                    presenter?.idCourse ?: -1,
                    context?.emailUser ?: ""
                )

                // download
                RikiDownloadUtil.getDownloadTracker(context)
                    ?.addListener(downloadListener)
                RikiDownloadUtil.getDownloadTracker(context)
                    ?.requestDownload(childFragmentManager, mediaItem, renderersFactory, item)


            }
    }

    /**
     * Lets the user pick a resolution. The chosen URL gets a MediaItem whose MIME type is inferred
     * from the URL (null for non-adaptive streams) and goes through the same path as
     * prepareDownloadM3U8.
     */
    override fun prepareDownloadYoutube(itemOfLesson: ItemOfLesson?) {
        ChooserDialog()
            .setData(
                videoServiceController?.getMapResolution(),
                videoServiceController?.getUrlPlaying() ?: ""
            )
            .setTitle(
                resources.getString(R.string.dialog_select_download)
            )
            .setResolutionDownloadChangeListener { urlNeedDownload ->

                // create mediaItem mới với url được asign
                val mediaItem = MediaItem.Builder()
                    .setUri(Uri.parse(urlNeedDownload))
                    .setMediaMetadata(
                        MediaMetadata.Builder()
                            .setTitle("Riki")
                            .build()
                    )
                    .setMimeType(
                        Util.getAdaptiveMimeTypeForContentType(
                            Util.inferContentType(Uri.parse(urlNeedDownload), null)
                        )
                    )
                    .build()

                // The presenter is told the chosen URL before the download starts.
                presenter?.reSetupUrlDownloading(urlNeedDownload)

                prepareDownloadM3U8(
                    itemOfLesson = itemOfLesson,
                    mediaItem = mediaItem,
                    urlDownload = urlNeedDownload
                )
            }
            .setNegativeCallback {
                // Dismissing the chooser clears the pending request, as the tracker dialog's
                // negative button does.
                presenter?.clearDataOfRequestDownload()
            }
            .show(childFragmentManager, ChooserDialog::class.toString())
    }

    override fun prepareRemove(itemOfLesson: ItemOfLesson?) {
        // The removing UI shows first, then the listener is attached before the removal request,
        // so onDownloadsRemoved reaches this screen.
        modeRemoving()

        RikiDownloadUtil.getDownloadTracker(context)
            ?.addListener(downloadListener)
        RikiDownloadUtil.getDownloadTracker(context)
            ?.requestRemove(Uri.parse(itemOfLesson?.urlDownloaded))
    }

    /**
     * The listener is detached before cancelling, so late tracker callbacks cannot overwrite the
     * normal state set afterwards.
     */
    override fun prepareCancel(id: String) {
        RikiDownloadUtil.getDownloadTracker(context)
            ?.removeListener(downloadListener)
        RikiDownloadUtil.getDownloadTracker(context)
            ?.requestCancelDownload(id)
        modeNormal()
    }

    /**
     * A progress value of 0 is ignored, and updates for a download that is not the selected video
     * are dropped.
     */
    override fun maybeUpdateProgressDownload(itemDownloading: ItemOfLesson?, progress: Byte) {
        // chỉ cập nhật tiến độ cho view đang hiển thị
        if (itemVideoSelected?.id == itemDownloading?.id && progress != 0.toByte()) {
            requireView().findViewById<ProgressBar>(R.id.downloadProgress).progress = progress.toInt()
        }
    }

    /**
     * The presenter calls this to resume listening, for example when a download is already running
     * for the shown item.
     */
    override fun ensureRegisterDownloadListener() {
        RikiDownloadUtil.getDownloadTracker(context)
            ?.addListener(downloadListener)
    }

}
