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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubserver.StubServer
import vn.evtaria.riki.R
import vn.evtaria.riki._re.RikiTestApp
import vn.evtaria.riki._re.base.extensions.rikiSharedPreferences
import vn.evtaria.riki._re.domain.entities.downloaded.DownloadedItem
import vn.evtaria.riki._re.domain.exodownload.RikiDownloadUtil
import vn.evtaria.riki._re.ui.screen.downloaded.DownloadedFragment
import vn.evtaria.riki._re.ui.uicomponents.dialog.RikiAlertDialog

/**
 * C14: the Downloaded screen, from MainActivity against the server stand-in. C12-C13 (download, cancel, remove in the
 * viewer) need ExoPlayer's DownloadHelper to prepare the stand-in's HLS media, which it does not under Robolectric.
 */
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

    private fun <T : Fragment> FragmentManager.find(type: Class<T>): T? =
        fragments.firstNotNullOfOrNull { if (type.isInstance(it)) type.cast(it) else it.childFragmentManager.find(type) }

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
