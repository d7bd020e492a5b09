package vn.evtaria.riki._re.ui.screen

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import android.net.Uri
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import vn.evtaria.riki.R
import vn.evtaria.riki._re.RikiTestApp
import vn.evtaria.riki._re.base.extensions.rikiSharedPreferences
import vn.evtaria.riki._re.domain.entities.downloaded.DownloadedItem
import vn.evtaria.riki._re.domain.exodownload.RikiDownloadService
import vn.evtaria.riki._re.domain.exodownload.RikiDownloadUtil
import vn.evtaria.riki._re.ui.screen.coursecollection.CourseCollectionFragment
import vn.evtaria.riki._re.ui.screen.coursecontent.CourseContentFragment
import vn.evtaria.riki._re.ui.screen.courseviewer.CourseViewerFragment
import vn.evtaria.riki._re.ui.screen.downloaded.DownloadedFragment
import vn.evtaria.riki._re.ui.uicomponents.dialog.ChooserDialog
import vn.evtaria.riki._re.ui.uicomponents.dialog.RikiAlertDialog

/** C12-C14: downloads from the viewer and the Downloaded screen, from MainActivity against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DownloadJobsTest {

    private val email = "an.nguyen@example.com"

    private fun start(vip: Boolean): FragmentActivity {
        val stored = RikiTestApp.loggedIn() +
            mapOf("key_done_tutorial_comment" to true, "key_done_tutorial_document" to true)
        if (vip) StubServer.grantVip(email, 12)
        return RikiTestApp.launch(stored).get().also { RikiTestApp.bindVideoService() }
    }

    private fun FragmentActivity.visible(id: Int): View? = RikiTestApp.screen(this)?.view?.findViewById(id)

    private fun tap(recycler: () -> RecyclerView?, position: Int) {
        RikiTestApp.waitUntil { (recycler()?.adapter?.itemCount ?: 0) > position }
        val list = recycler()!!
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 720, list.measuredHeight)
        RikiTestApp.idle(600)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        RikiTestApp.idle(600)
    }

    private fun <T : Fragment> FragmentManager.find(type: Class<T>): T? =
        fragments.firstNotNullOfOrNull { if (type.isInstance(it)) type.cast(it) else it.childFragmentManager.find(type) }

    /** The VIP course "Luyện nghe N5", its first lesson, in the viewer. */
    private fun openVipLesson(activity: FragmentActivity) {
        activity.findViewById<View>(R.id.buttonOnline).performClick()
        RikiTestApp.idle(600)
        tap({ activity.findViewById(R.id.recyclerViewRikiCourse) }, 0)
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is CourseCollectionFragment }
        tap({ activity.visible(R.id.courseRecyclerView) as RecyclerView? }, 1)
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is CourseContentFragment }
        tap({ activity.visible(R.id.courseSessionRecyclerView) as RecyclerView? }, 0)
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is CourseViewerFragment }
        RikiTestApp.waitUntil { (activity.visible(R.id.tvNameCourse) as TextView?)?.text?.toString() == "Số từ 1 đến 10" }
        RikiTestApp.idle(1_000)
    }

    /** Picks the 720p stream, confirms, and runs the download service as Android would. */
    private fun download(activity: FragmentActivity): String {
        activity.visible(R.id.imageDownload)!!.performClick()
        RikiTestApp.waitUntil { activity.supportFragmentManager.find(ChooserDialog::class.java)?.view != null }
        val chooser = activity.supportFragmentManager.find(ChooserDialog::class.java)!!.requireView()
        val rows = chooser.findViewById<android.view.ViewGroup>(R.id.itemViewContainer)
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.textItemChooser).text == "720" }
            .findViewById<View>(R.id.radioButtonChooser).performClick()
        RikiTestApp.idle(400)
        chooser.findViewById<View>(R.id.resolutionButtonPositive).performClick()
        RikiTestApp.waitUntil { activity.supportFragmentManager.find(RikiAlertDialog::class.java)?.view != null }
        activity.supportFragmentManager.find(RikiAlertDialog::class.java)!!.requireView()
            .findViewById<View>(R.id.alertDialogButtonPositive).performClick()
        RikiTestApp.idle(400)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        Robolectric.buildService(RikiDownloadService::class.java, intent).create().startCommand(0, 1)
        return intent.toString()
    }

    private fun downloadedText(activity: FragmentActivity) =
        (activity.visible(R.id.textDownloaded) as TextView).text.toString()

    @Test
    fun c12AYoutubeVideoDownloadsAtThePickedResolutionForTheAccount() {
        val activity = start(vip = true)
        openVipLesson(activity)
        download(activity)
        val prefs = activity.getSharedPreferences(RikiTestApp.PREFS, 0)
        assertTrue(prefs.all.values.any { it.toString().contains("\"owner\":\"$email\"") })
        RikiTestApp.waitUntil(30_000) {
            downloadedText(activity) == activity.getString(R.string.course_viewer_text_downloaded)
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
            RikiTestApp.waitUntil {
                RikiTestApp.screen(activity)!!.childFragmentManager.find(RikiAlertDialog::class.java)?.view
                    ?.findViewById<TextView>(R.id.titleDialog)?.text?.toString() == "Gia hạn khoá học Vip+"
            }
        } finally {
            items.forEach { tracker.downloads.remove(Uri.parse(it.url)) }
        }
    }
}
