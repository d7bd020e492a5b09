/*
 * Robolectric tests for progress, the VIP gate, comment paging and download grouping, run against
 * the stub server. Each UI test calls start() first: it stores a logged-in session with both
 * tutorial keys marked done, keeps the session token, launches the app and binds the video
 * service. post() then writes server state with that token before a screen loads it. openLesson
 * waits on the viewer title, so assertions run only once the lesson has loaded. The grouping test
 * skips the UI: it seeds the download tracker and preferences directly and removes the tracker
 * entries in finally.
 */
package vn.evtaria.riki._re.ui.screen

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubserver.StubServer
import vn.evtaria.riki.R
import vn.evtaria.riki._re.RikiTestApp
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.base.RikiApplication
import vn.evtaria.riki._re.base.VideoService
import vn.evtaria.riki._re.base.extensions.rikiSharedPreferences
import vn.evtaria.riki._re.domain.entities.downloaded.DownloadedItem
import vn.evtaria.riki._re.domain.exodownload.RikiDownloadUtil
import vn.evtaria.riki._re.domain.repository.downloaded.VideoDownloadedRepository
import vn.evtaria.riki._re.ui.screen.coursecollection.CourseCollectionFragment
import vn.evtaria.riki._re.ui.screen.coursecontent.CourseContentFragment
import vn.evtaria.riki._re.ui.screen.courseviewer.CourseViewerFragment
import java.net.HttpURLConnection
import java.net.URL

/** The rules the course and download jobs rest on: progress, the VIP gate, comment paging, download grouping. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CourseRulesTest {

    /**
     * Set by start() and sent as the bearer token by post(); being lateinit, calling post() before
     * start() throws.
     */
    private lateinit var token: String
    /**
     * Bound in start() after launch; tests read the URL it is playing to tell which video the
     * viewer chose.
     */
    private lateinit var service: VideoService

    private fun start(): FragmentActivity {
        val stored = RikiTestApp.loggedIn() +
            mapOf("key_done_tutorial_comment" to true, "key_done_tutorial_document" to true)
        // A missing token key would give the string "null" here, since toString on a null value
        // returns that text.
        token = stored[Constant.KEY_TOKEN_RIKI_SERVER].toString()
        // The service is bound only after the activity is launched, and also returns the activity
        // itself.
        return RikiTestApp.launch(stored).get().also { service = RikiTestApp.bindVideoService() }
    }

    private fun post(path: String, body: String) {
        val connection = URL(StubServer.baseUrl() + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Authorization", "Bearer $token")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toByteArray()) }
        // Reading the response waits for the request to finish; on an error status getInputStream
        // throws, which fails the test at the call.
        connection.inputStream.readBytes()
    }

    /**
     * Looks only inside the current screen's view, so it gives null while no screen or view exists
     * yet.
     */
    private fun FragmentActivity.visible(id: Int): View? = RikiTestApp.screen(this)?.view?.findViewById(id)

    /** Online tab, category N5, course [course], its first lesson, in the viewer. */
    private fun openLesson(activity: FragmentActivity, course: Int, title: String) {
        RikiTestApp.openLesson(activity, course)
        // The safe cast keeps polling while the title view is absent instead of failing on null.
        RikiTestApp.waitUntil { (activity.visible(R.id.tvNameCourse) as TextView?)?.text?.toString() == title }
    }

    @Test
    fun lessonProgressIsTheShareOfItsItemsMarkedOnTheServer() {
        val activity = start()
        // One of the lesson's items is marked completed before the lesson opens, so 25% means one
        // item out of four.
        post("online/marked-view", """{"id":50001,"id_course":111,"id_part":1111,"type":0,"completed":1,"current_time":5}""")
        openLesson(activity, 0, "Hàng あ - か")
        val lessons = activity.visible(R.id.collectionLessons) as RecyclerView
        // The row may not be bound yet when the list first appears, so the test waits before
        // reading it.
        RikiTestApp.waitUntil { lessons.findViewHolderForAdapterPosition(0) != null }
        assertEquals("25%", lessons.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<TextView>(R.id.valueLessonProgress).text.toString())
    }

    @Test
    fun aVipAccountGetsTheDownloadButtonOfItsVipCourse() {
        val activity = start()
        // Granted before the lesson opens, so the viewer loads the account as VIP.
        StubServer.grantVip("an.nguyen@example.com", 12)
        openLesson(activity, 1, "Số từ 1 đến 10")
        // The first frame's size, which the player reports on a device, shows the download button.
        (RikiTestApp.screen(activity) as CourseViewerFragment).onVideoSizeChanged()
        // Lets the UI handle the size change before the button's visibility is checked.
        RikiTestApp.idle(300)
        assertEquals(View.VISIBLE, activity.visible(R.id.imageDownload)!!.visibility)
    }

    @Test
    fun aLessonWhoseVideosAreAllLockedPlaysNothingUntilTheCourseIsBought() {
        val activity = start()
        RikiTestApp.openLesson(activity, 1, secondPhase = true)
        val locked = activity.getString(R.string.course_viewer_screen_text_all_video_locked)
        RikiTestApp.waitUntil { (activity.visible(R.id.tvNameCourse) as TextView?)?.text?.toString() == locked }
        RikiTestApp.idle(600)
        // While locked, no URL from video 50012 may be playing; orEmpty covers a service that
        // plays nothing.
        assertFalse(service.getUrlPlaying().orEmpty().contains("video/50012/"))
        // VIP is granted, and the lesson is then reopened from the course list so the viewer loads
        // it again with the new state.
        StubServer.grantVip("an.nguyen@example.com", 12)
        activity.onBackPressed()
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is CourseContentFragment }
        RikiTestApp.tapRow({ activity.visible(R.id.courseSessionRecyclerView) as RecyclerView? }, 0)
        RikiTestApp.waitUntil { service.getUrlPlaying().orEmpty().contains("video/50012/") }
    }

    @Test
    fun aPlayerScreenThatWaitedForTheLastServiceToEndCanBeLeftAgainAfterComingBack() {
        val activity = start()
        // The last player's service is still ending when the course opens: its player waits for the end.
        RikiApplication.isVideoServiceRunning = true
        activity.findViewById<View>(R.id.buttonOnline).performClick()
        RikiTestApp.idle(600)
        RikiTestApp.tapRow({ activity.findViewById(R.id.recyclerViewRikiCourse) }, 0)
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is CourseCollectionFragment }
        RikiTestApp.tapRow({ activity.visible(R.id.courseRecyclerView) as RecyclerView? }, 0)
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is CourseContentFragment }
        RikiApplication.isVideoServiceRunning = false
        // Clearing the flag and broadcasting the end, limited to the app's own package, releases
        // the waiting player; playback starting shows it went through.
        activity.sendBroadcast(Intent(VideoService.ACTION_DESTROYED).setPackage(activity.packageName))
        RikiTestApp.waitUntil { !service.getUrlPlaying().isNullOrEmpty() }
        // A lesson, back to the course (its player binds at once now), and back again.
        RikiTestApp.tapRow({ activity.visible(R.id.courseSessionRecyclerView) as RecyclerView? }, 0)
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is CourseViewerFragment }
        // Two backs lead from the viewer to the course content and then to the collection; landing
        // on the collection shows each back left exactly one screen.
        repeat(2) {
            activity.onBackPressed()
            RikiTestApp.idle(800)
        }
        assertTrue(RikiTestApp.screen(activity) is CourseCollectionFragment)
    }

    @Test
    fun commentsComeInPagesOfTenAndTheEndOfTheListLoadsTheNext() {
        val activity = start()
        repeat(11) { post("comments/save", """{"id_topic":50001,"comment":"Bình luận số $it","id_parent":0}""") }
        openLesson(activity, 0, "Hàng あ - か")
        activity.visible(R.id.imageComment)!!.performClick()
        lateinit var list: RecyclerView
        RikiTestApp.waitUntil {
            // The elvis return keeps waiting while the comment list is not yet in the layout,
            // instead of failing on null.
            list = activity.findViewById(R.id.recyclerViewComment) ?: return@waitUntil false
            (list.adapter?.itemCount ?: 0) > 1
        }
        assertEquals(11, list.adapter!!.itemCount)
        // Scrolling to the last row and a bit beyond reaches the end of the list, which must load
        // the next page and raise the count to 14.
        list.scrollToPosition(10)
        RikiTestApp.idle(300)
        list.scrollBy(0, 50)
        RikiTestApp.waitUntil { list.adapter!!.itemCount == 14 }
    }

    @Test
    fun downloadsAreTheSignedInAccountsGroupedByCourse() {
        // No activity is launched here; the repository is read straight from the application
        // context and preferences.
        val context = RuntimeEnvironment.getApplication()
        val prefs = context.rikiSharedPreferences
        val tracker = RikiDownloadUtil.getDownloadTracker(context)
        val items = listOf(
            DownloadedItem("Số từ 1 đến 10", 50010, "http://h/a.mp4", "Luyện nghe N5", 121, "an@example.com"),
            DownloadedItem("Hàng あ - か", 50001, "http://h/b.mp4", "Tiếng Nhật sơ cấp N5", 111, "an@example.com"),
            DownloadedItem("Số hàng chục", 50011, "http://h/c.mp4", "Luyện nghe N5", 121, "an@example.com"),
            DownloadedItem("Cách chia thể て", 50014, "http://h/d.mp4", "Tiếng Nhật sơ cấp N4", 211, "binh@example.com"))
        // The signed-in email filters the records: the binh item of course 211 is dropped, leaving
        // course 121 with 50010 and 50011 and course 111 with 50001.
        val editor = prefs.edit().putString("key_email_user", "an@example.com")
        items.forEach {
            val uri = Uri.parse(it.url)
            // Each item is stored both ways a finished download is kept here: a completed entry in
            // the tracker and its JSON record under its URL.
            tracker.downloads[uri] = Download(DownloadRequest.Builder(it.url, uri).build(), Download.STATE_COMPLETED, 0, 0, 1, 0, 0)
            editor.putString(it.url, Gson().toJson(it))
        }
        // commit writes synchronously, so the records exist before the repository reads them.
        editor.commit()
        try {
            val groups = VideoDownloadedRepository(context, prefs).getVideoDownloaded()
                .associate { it.id to it.listItem.map { item -> item.id }.sorted() }
            assertEquals(mapOf(121 to listOf(50010, 50011), 111 to listOf(50001)), groups)
        } finally {
            // The tracker entries are removed even if the assertion fails, so they are not left in
            // the tracker.
            items.forEach { tracker.downloads.remove(Uri.parse(it.url)) }
        }
    }
}
