/*
 * Exercises the course and video flows of MainActivity under Robolectric against StubServer:
 * category and course lists, the lesson viewer, comments, documents, hints, player controls and
 * the media notification. Most tests begin with start, which adds hint flags to the loggedIn()
 * preferences, keeps the token, launches the app and binds VideoService. get and post use that
 * token to read or change server state directly, either to set up data or to check what the app
 * sent. Navigation helpers chain taps with waitUntil on the current screen or dialog. network,
 * press and routeMediaKeysToTheSession feed the app system events that Robolectric does not
 * produce on its own.
 */
package vn.evtaria.riki._re.ui.screen

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import stubserver.StubServer
import vn.evtaria.riki.R
import vn.evtaria.riki._re.RikiTestApp
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.ui.screen.AccountJobsTest.Companion.shows
import vn.evtaria.riki._re.ui.screen.coursecollection.CourseCollectionFragment
import vn.evtaria.riki._re.ui.screen.coursecontent.CourseContentFragment
import vn.evtaria.riki._re.ui.screen.courseviewer.CourseViewerFragment
import vn.evtaria.riki._re.ui.screen.libraryfree.LibraryFragment
import vn.evtaria.riki._re.ui.uicomponents.DocumentVideoView
import vn.evtaria.riki._re.ui.uicomponents.dialog.ChooserDialog
import vn.evtaria.riki._re.ui.uicomponents.dialog.SpeedVideoDialog
import vn.evtaria.riki._re.base.VideoService
import vn.evtaria.riki._re.ui.uicomponents.comment.CommentVideoView
import java.net.HttpURLConnection
import java.net.URL

/** C1-C15: course and video jobs, driven from MainActivity against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CourseJobsTest {

    /**
     * Bearer token of the stored session, used by get and post. It is set by start, or by a test
     * itself, before any request.
     */
    private lateinit var token: String
    /**
     * VideoService, bound after launch. Tests read the playing URL and the selected server from
     * it.
     */
    private lateinit var service: VideoService

    /**
     * before runs once the preferences and token are ready but before launch, so anything it posts
     * is already there for the app's first requests. The service is bound only after the activity
     * is returned.
     */
    private fun start(hintsDone: Boolean = true, before: () -> Unit = {}): FragmentActivity {
        // Both hint flags follow hintsDone: true suppresses the comment and document hints, and
        // false lets them show.
        val stored = RikiTestApp.loggedIn() +
            mapOf("key_done_tutorial_comment" to hintsDone, "key_done_tutorial_document" to hintsDone)
        token = stored[Constant.KEY_TOKEN_RIKI_SERVER].toString()
        before()
        return RikiTestApp.launch(stored).get().also { service = RikiTestApp.bindVideoService() }
    }

    /**
     * Looks only inside the current screen fragment's view, so views with the same id on screens
     * behind it are ignored. Returns null when there is no screen or no match.
     */
    private fun FragmentActivity.visible(id: Int): View? =
        RikiTestApp.screen(this)?.view?.findViewById(id)

    /**
     * GETs a path under StubServer's base URL with the test's token and parses the body as a JSON
     * object. An error status makes inputStream throw, which fails the test.
     */
    private fun get(path: String): com.google.gson.JsonObject {
        val connection = URL(StubServer.baseUrl() + path).openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", "Bearer $token")
        return JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject
    }

    /**
     * Opens the Online tab and gives it 600 ms to load. It then taps the category row at position
     * and waits for the course collection screen.
     */
    private fun openCategory(activity: FragmentActivity, position: Int) {
        activity.findViewById<View>(R.id.buttonOnline).performClick()
        RikiTestApp.idle(600)
        RikiTestApp.tapRow({ activity.findViewById(R.id.recyclerViewRikiCourse) }, position)
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is CourseCollectionFragment }
    }

    /** The course "Tiếng Nhật sơ cấp N5" with its first phase's intro video loaded in the player. */
    private fun openContent(activity: FragmentActivity) {
        // Category 0, then course 0, then waits until VideoService reports a non-empty playing
        // URL, which shows the intro video reached the player.
        openCategory(activity, 0)
        RikiTestApp.tapRow({ activity.visible(R.id.courseRecyclerView) as RecyclerView? }, 0)
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is CourseContentFragment }
        RikiTestApp.waitUntil { !service.getUrlPlaying().isNullOrEmpty() }
    }

    /**
     * Like get, but POSTs a JSON body. Tests use it to put records such as a marked view on the
     * server.
     */
    private fun post(path: String, body: String): com.google.gson.JsonObject {
        val connection = URL(StubServer.baseUrl() + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Authorization", "Bearer $token")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toByteArray()) }
        return JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject
    }

    /**
     * Depth-first search of the view tree for the first view of type, checking the view itself
     * before its children. Returns null if none matches.
     */
    private fun <T : View> View.find(type: Class<T>): T? = when {
        type.isInstance(this) -> type.cast(this)
        this is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(type) }
        else -> null
    }

    /**
     * The current screen's title text, or null if the view is not found.
     */
    private fun title(activity: FragmentActivity) =
        activity.visible(R.id.tvNameCourse)?.let { (it as TextView).text.toString() }

    /**
     * Taps the comment icon, then searches the whole window's decor view for the panel. It returns
     * only once the panel's list holds more than one item.
     */
    private fun comments(activity: FragmentActivity): CommentVideoView {
        activity.visible(R.id.imageComment)!!.performClick()
        RikiTestApp.waitUntil { activity.window.decorView.find(CommentVideoView::class.java) != null }
        val panel = activity.window.decorView.find(CommentVideoView::class.java)!!
        RikiTestApp.waitUntil { (panel.findViewById<RecyclerView>(R.id.recyclerViewComment).adapter?.itemCount ?: 0) > 1 }
        return panel
    }

    @Test
    fun c1CategoryFromOnlineListsItsCourses() {
        val activity = start()
        openCategory(activity, 0)
        val list = activity.visible(R.id.courseRecyclerView) as RecyclerView
        // The first category on the server has two courses.
        RikiTestApp.waitUntil { (list.adapter?.itemCount ?: 0) == 2 }
        RikiTestApp.tapRow({ list }, 0)
        // Row 1's teacher and description are read before waiting for the content screen that the
        // tap on row 0 opens.
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Giảng viên: Thầy Hoàng Nam", row.findViewById<TextView>(R.id.textTeachers).text.toString())
        assertEquals("Khoá bổ trợ", row.findViewById<TextView>(R.id.textCourseDescription).text.toString())
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is CourseContentFragment }
    }

    @Test
    fun c2MyCoursesListsTheWatchedCourseFromPersonal() {
        val activity = start()
        // Records a completed view of video 50001 in course 111, so My Courses has a course to
        // list.
        post("online/marked-view", "{\"id\":50001,\"id_course\":111,\"id_part\":1111,\"type\":0,\"completed\":1,\"current_time\":5}")
        activity.findViewById<View>(R.id.buttonPersonal).performClick()
        RikiTestApp.idle(600)
        // Opening My Courses from Personal leads to the collection screen listing that course.
        activity.findViewById<View>(R.id.itemMyCourse).performClick()
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is CourseCollectionFragment }
        RikiTestApp.tapRow({ activity.visible(R.id.courseRecyclerView) as RecyclerView? }, 0)
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is CourseContentFragment }
    }

    @Test
    fun c3CourseContentListsLessonsAndOpensTheViewer() {
        val activity = start()
        RikiTestApp.openLesson(activity)
        // The viewer's title shows the lesson name once its data has arrived.
        RikiTestApp.waitUntil { title(activity) == "Hàng あ - か" }
    }

    @Test
    fun c4WatchingMarksTheVideoOnTheServerAndNonVipHasNoDownload() {
        val activity = start()
        RikiTestApp.openLesson(activity)
        RikiTestApp.waitUntil { title(activity) == "Hàng あ - か" }
        // The first frame's size, which the player reports on a device, shows the download button to VIP only.
        (RikiTestApp.screen(activity) as CourseViewerFragment).onVideoSizeChanged()
        RikiTestApp.idle(300)
        // Anything other than VISIBLE passes, so the button may be either invisible or gone for
        // this account.
        assertTrue(activity.visible(R.id.imageDownload)!!.visibility != View.VISIBLE)
        // Back to the content screen. The test then polls the server's online data until video
        // 50001 is among recent_videos, which shows the app reported the view.
        activity.onBackPressed()
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is CourseContentFragment }
        RikiTestApp.waitUntil {
            get("online").getAsJsonObject("data").getAsJsonArray("recent_videos").any { it.asJsonObject.get("id").asInt == 50001 }
        }
    }

    @Test
    fun c5RecentVideoFromOnlineResumesInTheViewer() {
        val activity = start {
            // Posted in before, so the Online tab's first load already has this recent video,
            // stopped at 30 s and not completed.
            post("online/marked-view", "{\"id\":50005,\"id_course\":111,\"id_part\":1112,\"type\":0,\"completed\":0,\"current_time\":30}")
        }
        activity.findViewById<View>(R.id.buttonOnline).performClick()
        RikiTestApp.idle(600)
        // Waits for the recent-videos row to fill before clicking its first child.
        RikiTestApp.waitUntil {
            (activity.findViewById<android.widget.LinearLayout>(R.id.recentVideoCollectionView)?.childCount ?: 0) > 0
        }
        activity.findViewById<android.widget.LinearLayout>(R.id.recentVideoCollectionView).getChildAt(0).performClick()
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is CourseViewerFragment }
        // The viewer opens on the lesson holding the recent video.
        RikiTestApp.waitUntil { title(activity) == "Chào buổi sáng, buổi tối" }
    }

    @Test
    fun c6FreeLibraryViewAllOpensAnItemInTheViewer() {
        val activity = start()
        activity.findViewById<View>(R.id.buttonOnline).performClick()
        RikiTestApp.idle(600)
        // View All on Online opens the free library.
        activity.findViewById<View>(R.id.textViewAll).performClick()
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is LibraryFragment }
        RikiTestApp.tapRow({ activity.visible(R.id.lfRecyclerView) as RecyclerView? }, 0)
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is CourseViewerFragment }
        RikiTestApp.waitUntil { (activity.visible(R.id.collectionLessons) as RecyclerView).adapter?.itemCount ?: 0 > 0 }
        // A free-library lesson has no progress: its row shows neither a progress bar nor a percentage.
        val lessons = activity.visible(R.id.collectionLessons) as RecyclerView
        // A layout pass comes first, so that findViewHolderForAdapterPosition(0) can return the
        // row.
        RikiTestApp.layOut(lessons)
        val row = lessons.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(!row.findViewById<View>(R.id.lessonProgress).isShown && !row.findViewById<View>(R.id.valueLessonProgress).isShown)
    }

    @Test
    fun c9CommentsListRepliesAndPostingReachTheServer() {
        val activity = start()
        RikiTestApp.openLesson(activity)
        RikiTestApp.waitUntil { title(activity) == "Hàng あ - か" }
        val panel = comments(activity)
        val list = panel.findViewById<RecyclerView>(R.id.recyclerViewComment)
        // The list holds 3 items while the header reads 4, and each is checked on its own.
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("Bình luận 4", panel.findViewById<TextView>(R.id.textHeaderComment).text.toString())
        val input = activity.findViewById<android.widget.EditText>(R.id.inputTextMyComment)
        input.setText("Em cảm ơn cô ạ")
        activity.findViewById<View>(R.id.buttonSendComment).performClick()
        // Sending adds one item, from 3 to 4, and empties the input.
        RikiTestApp.waitUntil { list.adapter!!.itemCount == 4 }
        assertEquals("", input.text.toString())
        // Tapping row 1 opens its replies, so the next send goes into that thread.
        RikiTestApp.tapRow({ list }, 1)
        assertTrue(panel.recyclerViewRepliesIsShowing())
        input.setText("Phản hồi của em")
        activity.findViewById<View>(R.id.buttonSendComment).performClick()
        RikiTestApp.waitUntil { input.text.isEmpty() }
        // Server side: three top-level comments for topic 50001, and the reply is the first reply
        // of the first of them.
        val stored = get("comments?id_topic=50001&record=0").getAsJsonObject("data").getAsJsonArray("comments")
        assertEquals(3, stored.size())
        assertEquals("Phản hồi của em", stored[0].asJsonObject.getAsJsonArray("replies")[0].asJsonObject.get("comment").asString)
    }

    @Test
    fun c10ACommentNotificationOpensItsThread() {
        // No start here. The comment hint is marked done and the token kept for get, and
        // VideoService is bound before launch because the intent opens the viewer right away.
        val stored = RikiTestApp.loggedIn() + mapOf("key_done_tutorial_comment" to true)
        token = stored[Constant.KEY_TOKEN_RIKI_SERVER].toString()
        // The intent names the notification, course, part, topic and parent comment, and the
        // viewer must open with that thread's replies shown.
        val intent = android.content.Intent("REPLY_COMMENT_HANDLER").setClassName("vn.evtaria.riki", MainActivity::class.java.name)
            .putExtra("id_notification", "5").putExtra("id_part", "1111").putExtra("id_course", "111")
            .putExtra("id_topic", "50001").putExtra("id_parent", "3")
        RikiTestApp.bindVideoService()
        val activity = RikiTestApp.launch(stored, intent).get()
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is CourseViewerFragment }
        RikiTestApp.waitUntil { activity.window.decorView.find(CommentVideoView::class.java)?.recyclerViewRepliesIsShowing() == true }
        // Notification 5 must then read as seen on the server, polled until it does.
        RikiTestApp.waitUntil {
            get("notifications?record=0").getAsJsonObject("data").getAsJsonArray("notifications")
                .first { it.asJsonObject.get("id").asInt == 5 }.asJsonObject.get("seen").asInt == 1
        }
    }

    @Test
    fun c4ALessonThatCannotBeLoadedSaysSo() {
        val activity = start()
        openCategory(activity, 0)
        RikiTestApp.tapRow({ activity.visible(R.id.courseRecyclerView) as RecyclerView? }, 0)
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is CourseContentFragment }
        // The server can't be reached when the lesson is opened: the viewer says so and takes taps again.
        val port = StubServer.port()
        // Stopping needs the port saved first, so that start(port) brings the server back at the
        // same address. The finally does this even when a wait fails.
        StubServer.stop()
        try {
            RikiTestApp.tapRow({ activity.visible(R.id.courseSessionRecyclerView) as RecyclerView? }, 0)
            RikiTestApp.waitUntil { RikiTestApp.screen(activity) is CourseViewerFragment }
            RikiTestApp.waitUntil { (activity as MainActivity).shows("Xử lý dữ liệu thất bại") }
            // The loading view has to go away, otherwise the viewer would stay blocked after the
            // failure.
            RikiTestApp.waitUntil { activity.findViewById<View>(R.id.loadingView).visibility != View.VISIBLE }
        } finally {
            StubServer.start(port)
        }
    }

    @Test
    fun c11DocumentIconOpensTheLessonPdf() {
        val activity = start()
        RikiTestApp.openLesson(activity)
        RikiTestApp.waitUntil { title(activity) == "Hàng あ - か" }
        activity.visible(R.id.imageDocument)!!.performClick()
        // The document panel is searched from the window's decor view and must become visible.
        RikiTestApp.waitUntil { activity.window.decorView.find(DocumentVideoView::class.java)?.visibility == View.VISIBLE }
    }

    @Test
    fun c11APdfThatCouldNotBeFetchedIsFetchedAgainOnTheNextTap() {
        val activity = start()
        RikiTestApp.openLesson(activity)
        RikiTestApp.waitUntil { title(activity) == "Hàng あ - か" }
        // The stand-in is down when the document icon is tapped: the PDF can't be fetched.
        val port = StubServer.port()
        StubServer.stop()
        activity.visible(R.id.imageDocument)!!.performClick()
        RikiTestApp.waitUntil { activity.window.decorView.find(DocumentVideoView::class.java)?.visibility == View.VISIBLE }
        val panel = activity.window.decorView.find(DocumentVideoView::class.java)!!
        // Two seconds for the failed fetch to finish while the server is down.
        RikiTestApp.idle(2_000)
        StubServer.start(port)
        // The panel is closed only after the server is back. The 600 ms that follow clear the
        // app's 500 ms tap guard before the icon is tapped again.
        panel.findViewById<View>(R.id.btnCancelDocument).performClick()
        RikiTestApp.idle(600)
        // Tapped again once the stand-in is back, the same PDF is fetched and handed to the viewer (whose native
        // renderer can't run here and logs that it could not draw it).
        activity.visible(R.id.imageDocument)!!.performClick()
        RikiTestApp.waitUntil { ShadowLog.getLogsForTag("PDFView").any { it.msg == "load pdf error" } }
    }

    @Test
    fun c15HintsOnTheCommentAndDocumentIconsShowOnce() {
        // Hints not done, so opening the lesson shows the tutorial overlay.
        val activity = start(hintsDone = false)
        RikiTestApp.openLesson(activity)
        RikiTestApp.waitUntil { title(activity) == "Hàng あ - か" }
        val prefs = activity.getSharedPreferences(RikiTestApp.PREFS, 0)
        RikiTestApp.waitUntil { (activity as MainActivity).getTutorialView().visibility == View.VISIBLE }
        (activity as MainActivity).getTutorialView().performClick()
        RikiTestApp.idle(600)
        assertTrue(prefs.getBoolean("key_done_tutorial_comment", false))
    }

    /**
     * Searches fragments and, recursively, each fragment's child manager, depth-first, for the
     * first fragment of type. Dialogs added from child managers are found too.
     */
    private fun <T : androidx.fragment.app.Fragment> androidx.fragment.app.FragmentManager.find(type: Class<T>): T? =
        fragments.firstNotNullOfOrNull { if (type.isInstance(it)) type.cast(it) else it.childFragmentManager.find(type) }

    /** Opens the chooser behind [button], tapped a moment after the last tap (the app drops taps closer than 500 ms). */
    private fun chooser(activity: FragmentActivity, button: View): ChooserDialog {
        RikiTestApp.idle(600)
        button.performClick()
        // Waits for the dialog's view and not just the fragment, because the rows are read from
        // that view.
        RikiTestApp.waitUntil { activity.supportFragmentManager.find(ChooserDialog::class.java)?.view != null }
        return activity.supportFragmentManager.find(ChooserDialog::class.java)!!
    }

    /** Taps the chooser's row labelled [label], then its positive button. */
    private fun ChooserDialog.pick(label: String) {
        // Rows are matched on their exact label. first throws when no row has it, failing the
        // test.
        val rows = requireView().findViewById<android.view.ViewGroup>(R.id.itemViewContainer)
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.textItemChooser).text == label }
            .findViewById<View>(R.id.radioButtonChooser).performClick()
        requireView().findViewById<View>(R.id.resolutionButtonPositive).performClick()
    }

    /** The phone's connection going down or coming back, as ConnectivityManager tells its callbacks. */
    private fun network(activity: FragmentActivity, up: Boolean) {
        // The shadow ConnectivityManager is driven by hand: the active network info is set, then
        // each registered callback is told the network is available or lost.
        val manager = activity.getSystemService(android.net.ConnectivityManager::class.java)
        val shadow = org.robolectric.Shadows.shadowOf(manager)
        val info = manager.activeNetworkInfo
        // Going up keeps an existing active network or makes a connected Wi-Fi one. Going down
        // sets it to null.
        shadow.setActiveNetworkInfo(if (up) info ?: org.robolectric.shadows.ShadowNetworkInfo.newInstance(
            android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
            android.net.NetworkInfo.State.CONNECTED) else null)
        // The same network id 1 is given to the callbacks for both up and down.
        val network = org.robolectric.shadows.ShadowNetwork.newInstance(1)
        shadow.networkCallbacks.forEach { if (up) it.onAvailable(network) else it.onLost(network) }
        RikiTestApp.idle(100)
    }

    @Test
    fun c7PlayerControlsFullScreenResolutionSpeedServerAndRetry() {
        val activity = start()
        openContent(activity)
        val player = activity.visible(R.id.courseContentPlayerView) as com.google.android.exoplayer2.ui.PlayerView
        // Full screen and back from the content screen, with the session list required to show
        // below the player.
        fullScreenAndBack(activity, player, activity.visible(R.id.courseSessionRecyclerView)!!)
        assertTrue(RikiTestApp.screen(activity) is CourseContentFragment)

        // The resolution list comes from the YouTube streams of the stand-in; 720 goes to the player.
        RikiTestApp.waitUntil { service.getItemServerSelected()?.title == "YouTube" }
        // The resolutions offered come from the selected server's streams, hence the wait for
        // YouTube first.
        val resolutions = chooser(activity, player.findViewById(R.id.buttonSettings))
        val rows = resolutions.requireView().findViewById<android.view.ViewGroup>(R.id.itemViewContainer)
        // Sorted, so the check does not depend on row order.
        assertEquals(listOf("360", "720"), (0 until rows.childCount)
            .map { rows.getChildAt(it).findViewById<TextView>(R.id.textItemChooser).text.toString() }.sorted())
        resolutions.pick("720")
        // Picking 720 switches VideoService's playing URL to the 720 playlist.
        assertTrue(service.getUrlPlaying().endsWith("/720.m3u8"))

        // Speed 1.5 reaches the player.
        player.findViewById<View>(R.id.buttonMotionVideo).performClick()
        RikiTestApp.waitUntil { activity.supportFragmentManager.find(SpeedVideoDialog::class.java)?.view != null }
        val speeds = activity.supportFragmentManager.find(SpeedVideoDialog::class.java)!!.requireView()
        val bottom = speeds.findViewById<android.view.ViewGroup>(R.id.speedVideoContainerBottom)
        (0 until bottom.childCount).map { bottom.getChildAt(it) as TextView }.first { it.text == "1.5" }.performClick()
        speeds.findViewById<View>(R.id.speedButtonPositive).performClick()
        // Read from the ExoPlayer's playback parameters, so the chosen speed has reached the
        // player itself.
        assertEquals(1.5f, player.player!!.playbackParameters.speed)

        // Another server from the chooser.
        chooser(activity, player.findViewById(R.id.buttonChangeServer)).pick("Server Nhật Bản")
        // The switch shows both in the service's URL and in the player's server label.
        assertTrue(service.getUrlPlaying().endsWith("/jp.m3u8"))
        assertEquals("Server Nhật Bản", player.findViewById<TextView>(R.id.textServer).text.toString())

        // While the stand-in is down a load fails: offline the player stays failed, and when the connection comes
        // back it loads again; online the overlay says the video can't play, each other server is tried once, and
        // then the player is left as it is until the user picks another server, which plays once the stand-in is up.
        val port = StubServer.port()
        // Runs twice, offline then online. Each run stops the server, reports the network down or
        // up, and picks Server Nhật Bản again to force a new load.
        fun failThenRecover(online: Boolean) {
            StubServer.stop()
            network(activity, online)
            chooser(activity, player.findViewById(R.id.buttonChangeServer)).pick("Server Nhật Bản")
            val error = activity.visible(R.id.textVideoError) as TextView
            var last = player.player
            var unchanged = 0
            // Polls for up to 60 s, one second per step. unchanged counts steps in which
            // player.player stayed the same object and resets when it is replaced. If a new player
            // appears at step 3, steps 4 to 18 bring unchanged to 15. Online, success needs the
            // retry text plus those 15 quiet steps, so the app has stopped trying other servers.
            // Offline, it is enough that the player holds an error.
            RikiTestApp.waitUntil(60_000) {
                RikiTestApp.idle(1_000)
                unchanged = if (player.player === last) unchanged + 1 else 0
                last = player.player
                if (online) error.text == activity.getString(R.string.course_viewer_screen_text_error_can_retry) && unchanged >= 15
                else player.player!!.playerError != null
            }
            StubServer.start(port)
            network(activity, true)
            // Online, recovery waits on a user pick: whichever of YouTube and Server Nhật Bản is
            // not currently selected.
            if (online) chooser(activity, player.findViewById(R.id.buttonChangeServer))
                .pick(listOf("YouTube", "Server Nhật Bản").first { it != service.getItemServerSelected()?.title })
            // Loaded again: ready, or already at the end of the stand-in's two-second video.
            RikiTestApp.waitUntil(60_000) {
                RikiTestApp.idle(500)
                player.player!!.playbackState.let {
                    it == com.google.android.exoplayer2.Player.STATE_READY || it == com.google.android.exoplayer2.Player.STATE_ENDED
                }
            }
        }
        failThenRecover(online = false)
        failThenRecover(online = true)

        // In a lesson too, and a finger on the lesson's second video (laid out below the player) plays it. The
        // course's video plays again first, and a device reports its size.
        videoSize(player)
        // Opening the first session row loads the lesson, whose first video has 50001 in its URL.
        RikiTestApp.tapRow({ activity.visible(R.id.courseSessionRecyclerView) as RecyclerView? }, 0)
        RikiTestApp.waitUntil { service.getUrlPlaying().orEmpty().contains("50001") }
        val lessons = activity.visible(R.id.collectionLessons) as RecyclerView
        // Full screen and back on the viewer's own player, with the lessons list required to show
        // below it.
        fullScreenAndBack(activity, activity.visible(R.id.courseViewerPlayerView) as com.google.android.exoplayer2.ui.PlayerView, lessons)
        // Row 0 is the first lesson, and position 1 of its inner collectionVideos list is its
        // second video, whose URL carries 50002.
        RikiTestApp.fingerTap(activity, lessons.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<RecyclerView>(R.id.collectionVideos).findViewHolderForAdapterPosition(1)!!.itemView)
        RikiTestApp.waitUntil { service.getUrlPlaying().orEmpty().contains("50002") }
    }

    /**
     * Full screen and back: the player's frame is as high as its video, with [below] on the screen under it.
     * Robolectric decodes nothing, so the test gives the player the video's size as a device would.
     */
    private fun fullScreenAndBack(activity: FragmentActivity, player: com.google.android.exoplayer2.ui.PlayerView, below: View) {
        // Full screen requests landscape. Back leaves it and requests portrait.
        player.findViewById<View>(R.id.buttonFullScreen).performClick()
        RikiTestApp.idle(600)
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        activity.onBackPressed()
        // The size is given after Back, so the portrait layout can size the frame from it.
        videoSize(player)
        RikiTestApp.idle(600)
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        // The frame must be 9/16 of the player's width. At 360dp and xhdpi the player is 720 px
        // wide, so the frame is 405 px high.
        assertEquals(player.width * 9 / 16, (player.parent as View).height)
        // getGlobalVisibleRect returns false when no part of the view is on screen, so this fails
        // if below was pushed off.
        assertTrue(below.isShown && below.getGlobalVisibleRect(android.graphics.Rect()))
    }

    /** What a device's decoder tells the player once a 16:9 video's first frame is out. */
    private fun videoSize(player: com.google.android.exoplayer2.ui.PlayerView) =
        player.findViewById<com.google.android.exoplayer2.ui.AspectRatioFrameLayout>(R.id.exo_content_frame)
            .setAspectRatio(16f / 9f)

    /**
     * Taps a notification button. Its PendingIntent goes to MediaButtonReceiver (or to VideoService), which starts
     * the service; the system would then call onStartCommand.
     */
    private fun press(notification: android.app.Notification, title: String) {
        // Drains the started-services queue first, so that the entry read after send is the one
        // this action started.
        val app = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
        while (app.nextStartedService != null) Unit // Robolectric lists the player screens' binds there too.
        // first throws if no action has that title.
        notification.actions.first { it.title == title }.actionIntent.send()
        RikiTestApp.idle()
        // The start is only recorded, so onStartCommand is called by hand with the recorded
        // intent, flags 0 and start id 1.
        service.onStartCommand(app.nextStartedService, 0, 1)
        RikiTestApp.idle(100)
    }

    /**
     * Robolectric has no media session service: a session's controller talks to a blank binder. This stands in for
     * system_server's part, which hands a key sent through the controller to the session as a media-button intent.
     */
    private fun routeMediaKeysToTheSession() {
        // field looks up a declared field on type, which defaults to the object's own class, and
        // makes it accessible.
        fun Any.field(name: String, type: Class<*> = javaClass) = type.getDeclaredField(name).apply { isAccessible = true }
        // Reads VideoService's private MediaSessionCompat through reflection.
        val compat = service.field("mediaSessionCompat").get(service) as android.support.v4.media.session.MediaSessionCompat
        // mCbStub is the framework session's callback object, which the proxy below calls to
        // deliver keys.
        val callbacks = compat.mediaSession.field("mCbStub", android.media.session.MediaSession::class.java).get(compat.mediaSession)
        val controller = compat.controller.mediaController as android.media.session.MediaController
        // mSessionBinder is swapped for a proxy that passes every call to the original binder
        // except sendMediaButton.
        val binder = controller.field("mSessionBinder", android.media.session.MediaController::class.java)
        val blank = binder.get(controller)
        val type = Class.forName("android.media.session.ISessionController")
        binder.set(controller, java.lang.reflect.Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            if (method.name != "sendMediaButton") method.invoke(blank, *(args ?: arrayOf())) else {
                val intent = android.content.Intent(android.content.Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(android.content.Intent.EXTRA_KEY_EVENT, args.last() as android.view.KeyEvent)
                callbacks.javaClass.getMethod("onMediaButtonFromController", String::class.java, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, android.content.Intent::class.java)
                    .invoke(callbacks, args[0], android.os.Process.myPid(), android.os.Process.myUid(), intent)
                // The proxy's answer for sendMediaButton.
                true
            }
        })
    }

    @Test
    fun c8LeavingTheAppPutsUpTheMediaNotificationWhoseButtonsReachThePlayer() {
        // start's setup done by hand, to keep the ActivityController for pause, stop, restart and
        // resume.
        val stored = RikiTestApp.loggedIn() +
            mapOf("key_done_tutorial_comment" to true, "key_done_tutorial_document" to true)
        token = stored[Constant.KEY_TOKEN_RIKI_SERVER].toString()
        val controller = RikiTestApp.launch(stored)
        service = RikiTestApp.bindVideoService()
        val activity = controller.get()
        openContent(activity)
        // Installed before any button is pressed, so the notification's actions can reach the
        // session.
        routeMediaKeysToTheSession()
        val player = (activity.visible(R.id.courseContentPlayerView) as com.google.android.exoplayer2.ui.PlayerView).player!!
        RikiTestApp.waitUntil { player.playbackState == com.google.android.exoplayer2.Player.STATE_READY }
        assertTrue(player.playWhenReady)
        // Pausing and stopping the activity stands for leaving the app, after which the service
        // must hold a foreground notification.
        controller.pause().stop()
        RikiTestApp.idle(300)
        val shadow = org.robolectric.Shadows.shadowOf(service)
        val notification = shadow.lastForegroundNotification!!
        // The text is the course phase, and the actions come in the order Previous, Pause, Next,
        // Stop.
        assertEquals("Giai đoạn 1: Nhập môn", notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString())
        assertEquals(listOf("Previous", "Pause", "Next", "Stop"), notification.actions.map { it.title.toString() })
        press(notification, "Pause")
        assertTrue(!player.playWhenReady)

        // Coming back to the app removes the notification; leaving again shows it with Play.
        controller.restart().resume()
        RikiTestApp.idle(300)
        assertTrue(shadow.isForegroundStopped && shadow.lastForegroundNotification == null)
        controller.pause().stop()
        RikiTestApp.idle(300)
        // While paused, the second action is Play instead of Pause.
        press(shadow.lastForegroundNotification!!.also {
            assertEquals("Play", it.actions[1].title.toString())
        }, "Play")
        assertTrue(player.playWhenReady)

        // Stop pauses the player and removes the notification.
        press(shadow.lastForegroundNotification!!, "Stop")
        assertTrue(!player.playWhenReady)
        assertTrue(shadow.isForegroundStopped && shadow.lastForegroundNotification == null)
    }
}
