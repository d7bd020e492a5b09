package vn.evtaria.riki._re.ui.screen

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import android.net.Uri
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.offline.WritableDownloadIndex
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import vn.evtaria.riki.R
import vn.evtaria.riki._re.RikiTestApp
import vn.evtaria.riki._re.base.extensions.rikiSharedPreferences
import vn.evtaria.riki._re.domain.entities.courseviewer.ItemServer
import vn.evtaria.riki._re.domain.entities.downloaded.DownloadedItem
import vn.evtaria.riki._re.base.VideoService
import vn.evtaria.riki._re.domain.exodownload.RikiDownloadService
import vn.evtaria.riki._re.domain.exodownload.RikiDownloadUtil
import vn.evtaria.riki._re.ui.screen.courseviewer.CourseViewerFragment
import vn.evtaria.riki._re.ui.screen.downloaded.DownloadedFragment
import vn.evtaria.riki._re.ui.uicomponents.dialog.ChooserDialog
import vn.evtaria.riki._re.ui.uicomponents.dialog.RikiAlertDialog
import vn.evtaria.riki._re.ui.uicomponents.swipe.SwipeRevealLayout

/** C12-C14: downloads from the course viewer and the Downloaded screen, from MainActivity against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DownloadJobsTest {

    private val email = "an.nguyen@example.com"
    private fun start(vip: Boolean): FragmentActivity {
        newProcess()
        val stored = RikiTestApp.loggedIn() +
            mapOf("key_done_tutorial_comment" to true, "key_done_tutorial_document" to true)
        if (vip) StubServer.grantVip(email, 12)
        // A phone online has a validated network, which downloads wait for.
        val network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val capabilities = network.getNetworkCapabilities(network.activeNetwork) ?: ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, capabilities)
        return RikiTestApp.launch(stored).get().also { service = RikiTestApp.bindVideoService() }
    }

    /** Each test runs as a new process: the download manager, cache and tracker an earlier test's app made are let go. */
    private fun newProcess() {
        val util = RikiDownloadUtil::class.java
        fun field(name: String) = util.getDeclaredField(name).apply { isAccessible = true }
        // The earlier app's receivers are gone with it, which the manager's release trips on after its thread stopped.
        runCatching { (field("downloadManager").get(null) as DownloadManager?)?.release() }
        (field("downloadCache").get(null) as Cache?)?.release()
        listOf("databaseProvider", "downloadCache", "downloadManager", "downloadTracker", "downloadNotificationHelper")
            .forEach { field(it).set(null, null) }
        DownloadService.clearDownloadManagerHelpers()
        RikiDownloadService.taskCount = 0
    }

    private fun FragmentActivity.visible(id: Int): View? = RikiTestApp.screen(this)?.view?.findViewById(id)

    private fun FragmentManager.all(): List<Fragment> = fragments.flatMap { listOf(it) + it.childFragmentManager.all() }

    /** The alert dialog shown with [title]. */
    private fun FragmentActivity.alert(title: String): View? = supportFragmentManager.all()
        .filterIsInstance<RikiAlertDialog>().mapNotNull { it.view }
        .firstOrNull { it.findViewById<TextView>(R.id.titleDialog).text.toString() == title }

    private fun FragmentActivity.confirm(title: String) {
        RikiTestApp.waitUntil { alert(title) != null }
        alert(title)!!.findViewById<View>(R.id.alertDialogButtonPositive).performClick()
    }

    /**
     * The VIP course "Luyện nghe N5" open in the viewer at its first lesson's [video] (0: on the HLS servers,
     * 1: on YouTube, which plays at 360p), with the download button shown.
     */
    private fun openVipLesson(activity: FragmentActivity, video: Int = 0): CourseViewerFragment {
        RikiTestApp.openLesson(activity, 1)
        RikiTestApp.waitUntil { service.getUrlPlaying().endsWith("/50010/vn.m3u8") }
        if (video == 1) {
            val lessons = activity.visible(R.id.collectionLessons) as RecyclerView
            RikiTestApp.waitUntil { lessons.findViewHolderForAdapterPosition(0) != null }
            RikiTestApp.tapRow({ lessons.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.collectionVideos) }, 1)
            RikiTestApp.waitUntil { service.getUrlPlaying().endsWith("/RkSo0050011/360.m3u8") }
        }
        // The first frame's size, which the player reports on a device (Robolectric has no video decoder), shows
        // the download button.
        (RikiTestApp.screen(activity) as CourseViewerFragment).onVideoSizeChanged()
        RikiTestApp.waitUntil { activity.visible(R.id.imageDownload)?.isShown == true }
        return RikiTestApp.screen(activity) as CourseViewerFragment
    }

    /** Robolectric starts no service on startService: the download service gets the app's intents, as on a phone. */
    private fun runDownloadService(): List<Intent> {
        val app = RuntimeEnvironment.getApplication()
        val sent = generateSequence { shadowOf(app).nextStartedService }
            .filter { it.component?.className == RikiDownloadService::class.java.name }.toList()
        sent.forEach { intent ->
            (downloadService ?: Robolectric.buildService(RikiDownloadService::class.java, intent).create().get()
                .also { downloadService = it }).onStartCommand(intent, 0, sent.size)
        }
        return sent
    }

    private var downloadService: RikiDownloadService? = null
    private lateinit var service: VideoService

    /** A user's tap on the viewer's [id], a moment after the last one (the app drops taps closer than 500 ms). */
    private fun tap(activity: FragmentActivity, id: Int) {
        RikiTestApp.idle(600)
        activity.visible(id)!!.performClick()
    }

    private fun text(activity: FragmentActivity) = (activity.visible(R.id.textDownloaded) as TextView).text.toString()

    /**
     * Taps download, picks [height] where the video is on YouTube, and confirms once the tracker has prepared the
     * stream; returns the download's URL.
     */
    private fun requestDownload(activity: FragmentActivity, height: Int? = null): String {
        val url = height?.let { service.getMapResolution()!![it]!! } ?: service.getUrlPlaying()
        tap(activity, R.id.imageDownload)
        if (height != null) {
            RikiTestApp.waitUntil { activity.supportFragmentManager.all().any { it is ChooserDialog && it.view != null } }
            val chooser = activity.supportFragmentManager.all().first { it is ChooserDialog }.requireView()
            val rows = chooser.findViewById<ViewGroup>(R.id.itemViewContainer)
            (0 until rows.childCount).map { rows.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.textItemChooser).text == "$height" }
                .findViewById<View>(R.id.radioButtonChooser).performClick()
            chooser.findViewById<View>(R.id.resolutionButtonPositive).performClick()
        }
        // The tracker prepares the stream, then asks to confirm.
        activity.confirm("Tải về")
        RikiTestApp.waitUntil { text(activity) == "Đang tải" }
        return url
    }

    @Test
    fun c12DownloadAVideoFromTheViewerWithProgress() {
        val activity = start(vip = true)
        openVipLesson(activity)
        val url = requestDownload(activity)
        assertEquals(View.VISIBLE, activity.visible(R.id.downloadProgress)!!.visibility)
        runDownloadService()
        RikiTestApp.waitUntil { text(activity) == "Đã tải" }
        // The service reported the running download's progress to the viewer.
        assertTrue(shadowOf(activity.application).broadcastIntents.any { it.action == "download_progress" })
        // The stream is in the download store, recorded for this account for the Downloaded screen.
        assertEquals(Download.STATE_COMPLETED, RikiDownloadUtil.getDownloadTracker(activity).downloads[Uri.parse(url)]!!.state)
        val item = Gson().fromJson(activity.rikiSharedPreferences.getString(url, null), DownloadedItem::class.java)
        assertEquals(listOf("Số từ 1 đến 10", email), listOf(item.title, item.owner))
    }

    @Test
    fun c13CancelARunningDownloadThenRemoveAFinishedOne() {
        val activity = start(vip = true)
        // A YouTube video playing at 360p, downloaded at 720p.
        openVipLesson(activity, video = 1)
        val url = requestDownload(activity, height = 720)
        val tracker = RikiDownloadUtil.getDownloadTracker(activity)
        assertTrue(url.endsWith("/720.m3u8"))
        // Tapping the progress bar asks to cancel; the cancel names the download by its own URL, not the one playing.
        tap(activity, R.id.downloadProgress)
        activity.confirm("Huỷ tải video")
        RikiTestApp.waitUntil { text(activity) == "Tải về" }
        assertEquals(url, runDownloadService().last().getStringExtra(DownloadService.KEY_CONTENT_ID))
        RikiTestApp.waitUntil { !tracker.downloads.containsKey(Uri.parse(url)) && RikiDownloadService.taskCount == 0.toByte() }
        // Downloaded again, then removed from the viewer.
        requestDownload(activity, height = 720)
        runDownloadService()
        RikiTestApp.waitUntil { text(activity) == "Đã tải" }
        tap(activity, R.id.imageDownload)
        activity.confirm("Xoá video")
        assertEquals("Đang xoá", text(activity))
        runDownloadService()
        RikiTestApp.waitUntil { text(activity) == "Tải về" }
        assertEquals("Đã xoá video tải về.", ShadowToast.getTextOfLatestToast())
        assertEquals(null, tracker.downloads[Uri.parse(url)])
        assertEquals(null, activity.rikiSharedPreferences.getString(url, null))
    }

    @Test
    fun c14DownloadedScreenPlaysAVipDownloadAndSwipeRemovesIt() {
        val activity = start(vip = true)
        openVipLesson(activity)
        val url = requestDownload(activity)
        runDownloadService()
        RikiTestApp.waitUntil { text(activity) == "Đã tải" }
        repeat(5) { if (activity.findViewById<View>(R.id.buttonPersonal)?.isShown != true) activity.onBackPressed().also { RikiTestApp.idle(600) } }
        activity.findViewById<View>(R.id.buttonPersonal).performClick()
        RikiTestApp.idle(600)
        activity.findViewById<View>(R.id.itemDownloaded).performClick()
        RikiTestApp.waitUntil { (activity.visible(R.id.collectionVideoDownloaded) as RecyclerView?)?.adapter?.itemCount == 1 }
        // The course is VIP: its video plays from the download.
        RikiTestApp.waitUntil { service.getItemServerSelected() == ItemServer("Downloaded", url, "downloaded") }
        RikiTestApp.idle(600)
        val list = activity.visible(R.id.collectionVideoDownloaded) as RecyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 720, list.measuredHeight)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView as SwipeRevealLayout
        // Swiped to the left, the row shows its remove button.
        val y = row.height / 2f
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 650f, MotionEvent.ACTION_MOVE to 600f, MotionEvent.ACTION_MOVE to 450f,
            MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 300f).forEachIndexed { i, (action, x) ->
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, action, x, y, 0))
        }
        assertTrue(row.isOpened)
        row.findViewById<View>(R.id.iconRemoveDownload).performClick()
        activity.confirm("Xoá video")
        runDownloadService()
        RikiTestApp.waitUntil { activity.visible(R.id.textEmptyDataDownload)!!.isShown }
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(null, RikiDownloadUtil.getDownloadTracker(activity).downloads[Uri.parse(url)])
        assertEquals(null, activity.rikiSharedPreferences.getString(url, null))
    }

    @Test
    fun c14ADownloadThatFailsToLoadStaysFailedAfterAStreamedVideo() {
        val activity = start(vip = true)
        RikiTestApp.openLesson(activity, 1)
        RikiTestApp.waitUntil { service.getUrlPlaying().endsWith("/50010/vn.m3u8") }
        // A finished download of the VIP course whose data is gone from the store.
        val url = StubServer.baseUrl().replace("/api/", "/media/gone.mp4")
        val tracker = RikiDownloadUtil.getDownloadTracker(activity)
        tracker.downloads[Uri.parse(url)] =
            Download(DownloadRequest.Builder(url, Uri.parse(url)).build(), Download.STATE_COMPLETED, 0, 0, 1, 0, 0)
        activity.rikiSharedPreferences.edit().putString("key_email_user", email)
            .putString(url, Gson().toJson(DownloadedItem("Số từ 1 đến 10", 50010, url, "Luyện nghe N5", 12, email))).commit()
        try {
            repeat(5) { if (activity.findViewById<View>(R.id.buttonPersonal)?.isShown != true) activity.onBackPressed().also { RikiTestApp.idle(600) } }
            activity.findViewById<View>(R.id.buttonPersonal).performClick()
            RikiTestApp.idle(600)
            activity.findViewById<View>(R.id.itemDownloaded).performClick()
            RikiTestApp.waitUntil { service.getUrlPlaying() == url }
            RikiTestApp.waitUntil(60_000) {
                RikiTestApp.idle(1_000)
                (activity.visible(R.id.downloadedPlayerView) as PlayerView).player?.playerError != null || service.getUrlPlaying() != url
            }
            // The lesson streamed before is not played in its place.
            assertEquals(url, service.getUrlPlaying())
        } finally {
            tracker.downloads.remove(Uri.parse(url))
        }
    }

    @Test
    fun c14DownloadedScreenGroupsByCourseAndGatesPlaybackOnVip() {
        val activity = start(vip = false)
        // Two finished downloads of this account in one course, and one of another account.
        val app = RuntimeEnvironment.getApplication()
        val tracker = RikiDownloadUtil.getDownloadTracker(app)
        val items = listOf(
            DownloadedItem("Số từ 1 đến 10", 50010, "http://h/a.mp4", "Luyện nghe N5", 121, email),
            DownloadedItem("Số hàng chục", 50011, "http://h/b.mp4", "Luyện nghe N5", 121, email),
            DownloadedItem("Cách chia thể て", 50014, "http://h/c.mp4", "Tiếng Nhật sơ cấp N4", 211, "binh.tran@example.com"))
        val editor = app.rikiSharedPreferences.edit().putString("key_email_user", email)
        items.forEach {
            tracker.downloads[Uri.parse(it.url)] =
                Download(DownloadRequest.Builder(it.url, Uri.parse(it.url)).build(), Download.STATE_COMPLETED, 0, 0, 1, 0, 0)
            editor.putString(it.url, Gson().toJson(it))
        }
        editor.commit()
        try {
            activity.findViewById<View>(R.id.buttonPersonal).performClick()
            RikiTestApp.idle(600)
            activity.findViewById<View>(R.id.itemDownloaded).performClick()
            RikiTestApp.waitUntil { RikiTestApp.screen(activity) is DownloadedFragment }
            RikiTestApp.waitUntil { (activity.visible(R.id.collectionVideoDownloaded) as RecyclerView?)?.adapter?.itemCount == 2 }
            assertEquals(1, (activity.visible(R.id.collectionGroupDownload) as RecyclerView).adapter!!.itemCount)
            // The first video is picked at once; the course is not in the account's VIP list.
            RikiTestApp.waitUntil { activity.alert("Gia hạn khoá học Vip+") != null }
        } finally {
            items.forEach { tracker.downloads.remove(Uri.parse(it.url)) }
        }
    }

    @Test
    fun c14ARemovalThatEndsWhileAnotherCourseIsOpenKeepsTheScreen() {
        val activity = start(vip = false)
        // Two finished downloads of this account, in two courses.
        val app = RuntimeEnvironment.getApplication()
        val tracker = RikiDownloadUtil.getDownloadTracker(app)
        val index = RikiDownloadUtil.getDownloadManager(app).downloadIndex as WritableDownloadIndex
        val items = listOf(
            DownloadedItem("Số từ 1 đến 10", 50010, "http://h/a.mp4", "Luyện nghe N5", 121, email),
            DownloadedItem("Cách chia thể て", 50014, "http://h/c.mp4", "Tiếng Nhật sơ cấp N4", 211, email))
        val editor = app.rikiSharedPreferences.edit().putString("key_email_user", email)
        items.forEach {
            val download = Download(DownloadRequest.Builder(it.url, Uri.parse(it.url)).build(), Download.STATE_COMPLETED, 0, 0, 1, 0, 0)
            index.putDownload(download)
            tracker.downloads[Uri.parse(it.url)] = download
            editor.putString(it.url, Gson().toJson(it))
        }
        editor.commit()
        activity.findViewById<View>(R.id.buttonPersonal).performClick()
        RikiTestApp.idle(600)
        activity.findViewById<View>(R.id.itemDownloaded).performClick()
        RikiTestApp.waitUntil { (activity.visible(R.id.collectionGroupDownload) as RecyclerView?)?.adapter?.itemCount == 2 }
        val videos = activity.visible(R.id.collectionVideoDownloaded) as RecyclerView
        RikiTestApp.waitUntil { videos.adapter?.itemCount == 1 }
        // The shown course's video is removed, and the other course is opened before the removal ends.
        RikiTestApp.layOut(videos)
        val removed = items.first { it.title == videos.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<TextView>(R.id.titleDownloadVideo).text.toString() }
        videos.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iconRemoveDownload).performClick()
        activity.confirm("Xoá video")
        RikiTestApp.tapRow({ activity.visible(R.id.collectionGroupDownload) as RecyclerView? }, 1)
        runDownloadService()
        RikiTestApp.waitUntil { !tracker.downloads.containsKey(Uri.parse(removed.url)) }
        RikiTestApp.idle(600)
        assertTrue(RikiTestApp.screen(activity) is DownloadedFragment)
        assertEquals(listOf(null, 1), listOf(activity.rikiSharedPreferences.getString(removed.url, null), videos.adapter!!.itemCount))
    }
}
