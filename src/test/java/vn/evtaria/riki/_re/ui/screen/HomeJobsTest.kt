/*
 * Robolectric tests of the home shell: MainActivity launched logged in through RikiTestApp, the
 * bottom-bar tabs of HomeFragment's ViewPager2, and the screens reached from them. Each test
 * checks views, shared preferences, posted notifications, started intents and the stub server's
 * state, which it reads and writes through get and post. launch hands Robolectric the real
 * VideoService binder before each start and records the stored map, so get and post authorise as
 * the launched account. page resolves a pager index to its live fragment through
 * ScreenPagerAdapter, and tab, click and clickRow idle for fixed times after each tap so that
 * screen transitions settle before the next assertion.
 */
package vn.evtaria.riki._re.ui.screen

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
import vn.evtaria.riki.R
import vn.evtaria.riki._re.RikiTestApp
import vn.evtaria.riki._re.RikiTestApp.idle
import vn.evtaria.riki._re.RikiTestApp.waitUntil
import vn.evtaria.riki._re.ui.screen.AccountJobsTest.Companion.shows
import vn.evtaria.riki._re.base.RikiFirebaseMessagingService
import vn.evtaria.riki._re.base.VideoService
import vn.evtaria.riki._re.domain.entities.personal.Policy
import vn.evtaria.riki._re.domain.entities.personal.PolicyData
import vn.evtaria.riki._re.ui.screen.courseviewer.CourseViewerFragment
import vn.evtaria.riki._re.ui.screen.downloaded.DownloadedFragment
import vn.evtaria.riki._re.ui.screen.flashcardstudy.StudyFlashCardFragment
import vn.evtaria.riki._re.ui.screen.home.HomeFragment
import vn.evtaria.riki._re.ui.screen.home.ScreenPagerAdapter
import vn.evtaria.riki._re.ui.screen.libraryfree.LibraryFragment
import vn.evtaria.riki._re.ui.screen.personal.PersonalFragment
import vn.evtaria.riki._re.ui.screen.policies.PoliciesFragment
import vn.evtaria.riki._re.ui.screen.setting.SettingsFragment
import vn.evtaria.riki._re.ui.screen.userinfo.UserInfoFragment
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/** H1-H12: the home shell and its tabs, driven through MainActivity against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class HomeJobsTest {

    /**
     * Set by launch, or directly by tests that post to the server before launching. get and post
     * read the token from it, so calling them before either has run throws.
     */
    private lateinit var stored: Map<String, Any>

    /**
     * Launches with the extra stored values and returns the created activity.
     */
    private fun start(extra: Map<String, Any> = emptyMap()) = launch(extra).get()

    /** The player screens bind VideoService: Robolectric is given the real one's binder, as Android would. */
    private fun launch(extra: Map<String, Any> = emptyMap()): ActivityController<MainActivity> {
        // Robolectric.setupService creates VideoService and onBind(null) yields its binder. After
        // this, any bindService call for that component receives that binder.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, VideoService::class.java),
            Robolectric.setupService(VideoService::class.java).onBind(null))
        // Map plus keeps the right-hand entry on a key clash, so extra can override the logged-in
        // values.
        stored = RikiTestApp.loggedIn() + extra
        return RikiTestApp.launch(stored)
    }

    /**
     * The cast only holds while HomeFragment is the fragment in screenContainer, so tests call it
     * on Home or after returning there.
     */
    private fun home(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.screenContainer) as HomeFragment

    /** The page the pager shows at [index] (after a return to Home the pager shows the pages it restored). */
    private fun page(activity: MainActivity, index: Int): Fragment {
        // The page type comes from the adapter's fragment at the index. The last live instance of
        // that type is then taken from the child fragment manager, skipping instances without a
        // view.
        val type = (home(activity).requireView().findViewById<ViewPager2>(R.id.fragmentPager).adapter as ScreenPagerAdapter)
            .getFragmentAt(index).javaClass
        return home(activity).childFragmentManager.fragments.last { type.isInstance(it) && it.view != null }
    }

    /**
     * Taps a bottom-bar button, then idles 700 ms so the pager settles on its page.
     */
    private fun tab(activity: MainActivity, buttonId: Int) {
        home(activity).requireView().findViewById<View>(buttonId).performClick()
        idle(700)
    }

    /**
     * Taps, then idles 1.1 s, long enough for the screen transitions used in these tests.
     */
    private fun click(view: View) {
        view.performClick()
        idle(1_100)
    }

    /**
     * Waits until the row at the position has a view holder, because rows are only created after
     * the adapter has data and layout.
     */
    private fun clickRow(recycler: RecyclerView, position: Int) {
        waitUntil { recycler.findViewHolderForAdapterPosition(position) != null }
        click(recycler.findViewHolderForAdapterPosition(position)!!.itemView)
    }

    /**
     * The same preferences file that RikiTestApp fills and the app reads.
     */
    private fun prefs() = RuntimeEnvironment.getApplication()
        .getSharedPreferences(RikiTestApp.PREFS, Context.MODE_PRIVATE)

    /** The stand-in's answer to an authorised GET, as the app's account sees it. */
    private fun get(path: String) = (URL(StubServer.baseUrl() + path).openConnection() as HttpURLConnection).run {
        // Reading inputStream sends the request. Only the "data" object of the JSON answer is
        // returned.
        setRequestProperty("Authorization", "Bearer " + stored[vn.evtaria.riki._re.base.Constant.KEY_TOKEN_RIKI_SERVER])
        JsonParser.parseString(inputStream.reader().readText()).asJsonObject.getAsJsonObject("data")
    }

    /** What another device of the same account did: an authorised JSON POST to the stand-in. */
    private fun post(path: String, json: String) = (URL(StubServer.baseUrl() + path).openConnection() as HttpURLConnection).run {
        // doOutput with POST sends the JSON body written below. Reading the response completes the
        // request, and the raw body is returned.
        requestMethod = "POST"
        doOutput = true
        setRequestProperty("Content-Type", "application/json")
        setRequestProperty("Authorization", "Bearer " + stored[vn.evtaria.riki._re.base.Constant.KEY_TOKEN_RIKI_SERVER])
        outputStream.use { it.write(json.toByteArray()) }
        inputStream.reader().readText()
    }

    private fun shown(activity: MainActivity) = RikiTestApp.screen(activity)

    @Test
    fun h1TabsSwitchOnTheBottomBarAndTheDotsFollowTheirStoredState() {
        // dotStore is stored as true before launch, so the store dot must show while the test dot
        // stays hidden. The pager first settles on page 2.
        val activity = start(mapOf("dotStore" to true))
        val view = home(activity).requireView()
        val pager = view.findViewById<ViewPager2>(R.id.fragmentPager)
        waitUntil { pager.currentItem == 2 }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.dotStoreAppBar).visibility)
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.dotTestAppBar).visibility)
        // The bottom-bar buttons, in this order, select pager pages 0 to 4.
        listOf(R.id.buttonStore, R.id.buttonTest, R.id.buttonOnline, R.id.buttonNotifications, R.id.buttonPersonal)
            .forEachIndexed { index, id ->
                tab(activity, id)
                assertEquals(index, pager.currentItem)
            }
    }

    @Test
    fun h1OfflineTheDownloadedLinkShowsInstead() {
        // With no active network the pager is hidden and the link to downloaded content is offered
        // instead.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)
        shadowOf(connectivity as ConnectivityManager).setActiveNetworkInfo(null)
        val activity = start()
        val view = home(activity).requireView()
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.fragmentPager).visibility)
        click(view.findViewById(R.id.textMoveToDownload))
        assertTrue(shown(activity) is DownloadedFragment)
    }

    @Test
    fun h2HomeStoresTheProfileSendsThePushTokenAndLightsTheUnreadDot() {
        // A stored push token leads Home to send it: key_account_save_token turns true. The
        // profile is stored locally as well.
        val activity = start(mapOf("key_fcm_token" to "token-thiet-bi-1"))
        waitUntil { prefs().getBoolean("key_account_save_token", false) }
        waitUntil { prefs().getString("key_name_user", "") == "Nguyễn Văn An" }
        assertEquals("an.nguyen@example.com", prefs().getString("key_email_user", ""))
        // The stub server has unread notifications, so the notifications dot lights once they
        // load.
        waitUntil { home(activity).requireView().findViewById<View>(R.id.dotNotificationAppBar).visibility == View.VISIBLE }
    }

    @Test
    fun h3OnlineTabShowsBannersRecentCategoriesAndTheFreeLibrary() {
        // stored is set by hand here because post needs the token before the app is launched.
        stored = RikiTestApp.loggedIn()
        // One video is marked as viewed beforehand, so the recent row holds exactly one item at
        // first.
        post("online/marked-view", "{\"id\":50001,\"type\":0,\"id_part\":1111,\"current_time\":30}")
        val activity = RikiTestApp.launch(stored).get()
        val online = page(activity, 2).requireView()
        val library = online.findViewById<RecyclerView>(R.id.collectionsLibraryFree)
        waitUntil { library.adapter != null }
        assertEquals(2, library.adapter!!.itemCount) // all the stand-in's free items (at most four show)
        val banners = online.findViewById<ViewPager2>(R.id.bannerViewPager)
        assertTrue(banners.adapter!!.itemCount > 1)
        waitUntil(9_000) { banners.currentItem == 1 } // the banner loop ticks every 5 s
        assertEquals(View.VISIBLE, online.findViewById<View>(R.id.recentView).visibility)
        assertEquals(1, online.findViewById<ViewGroup>(R.id.recentVideoCollectionView).childCount)
        // Another video is watched elsewhere; pulling the feed down past its top reloads it.
        post("online/marked-view", "{\"id\":50002,\"type\":0,\"id_part\":1111,\"current_time\":10}")
        // The feed is dragged down from y = 100 in steps of 40 px, ending near y = 1700. This pull
        // past the top starts the reload.
        val scroll = online.findViewById<View>(R.id.baseScrollView)
        fun touch(action: Int, y: Float) = scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, y, 0))
        touch(MotionEvent.ACTION_DOWN, 100f)
        (2..40).forEach { touch(MotionEvent.ACTION_MOVE, 100f + it * 40) }
        touch(MotionEvent.ACTION_UP, 1_700f)
        // After the reload the recent row holds the two viewed videos.
        waitUntil { online.findViewById<ViewGroup>(R.id.recentVideoCollectionView).childCount == 2 }
        val categories = online.findViewById<RecyclerView>(R.id.recyclerViewRikiCourse)
        assertTrue(categories.adapter!!.itemCount > 0)
        clickRow(categories, 0)
        // The first category opens one of two screens, depending on its kind, so both class names
        // are accepted.
        waitUntil { shown(activity)?.javaClass?.simpleName in listOf("CourseCollectionFragment", "CollectionsFlashCardFragment") }
        activity.onBackPressed()
        idle(800)
        // The page is fetched again after back because the pager now shows the pages it restored,
        // not the view held in online.
        click(page(activity, 2).requireView().findViewById(R.id.textViewAll))
        assertTrue(shown(activity) is LibraryFragment)
    }

    @Test
    fun h3AFeedThatGrewOnReloadSpringsBackToItsNewBottom() {
        stored = RikiTestApp.loggedIn()
        val activity = RikiTestApp.launch(stored).get()
        val online = page(activity, 2).requireView()
        waitUntil { online.findViewById<RecyclerView>(R.id.collectionsLibraryFree).adapter != null }
        // With no video viewed yet, the recent row is gone from the layout, so the feed is at its
        // shortest.
        assertEquals(View.GONE, online.findViewById<View>(R.id.recentView).visibility)
        // A video watched elsewhere comes with the pull to reload, and its row makes the feed longer.
        post("online/marked-view", "{\"id\":50001,\"type\":0,\"id_part\":1111,\"current_time\":30}")
        val scroll = online.findViewById<ScrollView>(R.id.baseScrollView)
        // Sends a down, 60 equal moves and an up. For example, drag(100f, 1_700f) moves about 26.7
        // px per step.
        fun drag(from: Float, to: Float) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, from, 0))
            (1..60).forEach {
                scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100f, from + (to - from) * it / 60, 0))
            }
            scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100f, to, 0))
        }
        // The pull down past the top reloads the feed, which now includes the recent row.
        drag(100f, 1_700f)
        waitUntil { online.findViewById<View>(R.id.recentView).visibility == View.VISIBLE }
        // The extra 1.5 s idle lets the reload and any spring-back animation finish before the
        // next drag.
        idle(1_500)
        // Pulled up past the new bottom edge, the feed springs back to that edge, not to its top.
        drag(1_200f, -1_200f)
        idle(2_000)
        // The child's height minus the viewport height is the largest scroll offset, that is, the
        // new bottom edge.
        assertEquals(scroll.getChildAt(0).height - scroll.height, scroll.scrollY)
    }

    @Test
    fun h4StoreTabOpensTheMessengerLink() {
        val activity = start()
        tab(activity, R.id.buttonStore)
        // The suggestion link must start a VIEW intent to a messenger address.
        click(page(activity, 0).requireView().findViewById(R.id.textReceiveSuggest))
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertTrue(opened.dataString!!.startsWith("https://m.me/"))
    }

    @Test
    fun h5NotificationsListPagesRefreshesMarksSeenAndOpensTheTarget() {
        val activity = start()
        tab(activity, R.id.buttonNotifications)
        // The notifications list is found by its view tag, not by an id.
        val list = page(activity, 3).requireView().findViewWithTag<RecyclerView>("RecyclerView")
        // The first page of notifications holds ten rows.
        waitUntil { (list.adapter?.itemCount ?: 0) == 10 }
        // The stand-in can't be reached when the next page is asked for: the loading mark goes, and the page comes
        // on a later scroll once it can be reached.
        val port = StubServer.port()
        StubServer.stop()
        // Scrolling to the last row asks for the next page while the server is down.
        list.scrollToPosition(9)
        waitUntil { activity.shows(vn.evtaria.riki._re.base.Constant.SYSTEM_LOAD_DATA_FAILED) }
        val loading = page(activity, 3).requireView().findViewById<View>(R.id.loadingBottomNotification)
        assertTrue(loading.visibility != View.VISIBLE)
        // With the server back, scrolling away and back to the last row asks for the page again,
        // and 12 rows means the two extra notifications arrived.
        StubServer.start(port)
        list.scrollToPosition(0)
        idle(300)
        list.scrollToPosition(9)
        waitUntil { list.adapter!!.itemCount == 12 }
        val refresh = page(activity, 3).requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshNotifications)
        // The refresh listener is private inside SwipeRefreshLayout, so reflection is used to call
        // onRefresh directly, without a pull gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The page joins the rows' list on the main thread, with the rows' notice of it: once the answer is in (the
        // loading mark goes), the list the rows are drawn from waits for the main thread's next task.
        val looper = shadowOf(android.os.Looper.getMainLooper())
        // asked turns true once the loading mark has been seen. The loop ends when the mark has
        // been shown and has gone again.
        var asked = false
        var tasks = 0
        while (!asked || loading.visibility == View.VISIBLE) {
            // Caps the loop at 5000 tasks so a refresh that never answers fails the test instead
            // of hanging it.
            check(++tasks < 5_000) { "no answer" }
            // Runs main-looper tasks one at a time, so no task after the answer arrives runs
            // early.
            looper.runOneTask()
            asked = asked || loading.visibility == View.VISIBLE
            // The short sleep leaves time for the background request between tasks.
            Thread.sleep(2)
        }
        // Sleeping, rather than idling, leaves the main looper's queued tasks unrun, so the
        // adapter still shows the list as the refresh cleared it.
        Thread.sleep(500)
        assertEquals(0, list.adapter!!.itemCount)
        // Letting the looper run joins the refreshed first page: ten rows, with the spinner
        // stopped.
        waitUntil { list.adapter!!.itemCount == 10 && !refresh.isRefreshing }
        clickRow(list, 0) // newest: a flashcard topic
        waitUntil { shown(activity) is StudyFlashCardFragment }
        // The server must now show the newest notification as seen.
        val first = get("notifications?record=0").getAsJsonArray("notifications")[0].asJsonObject
        assertEquals(1, first.get("seen").asInt)
    }

    @Test
    fun h6APushShowsASystemNotificationTheInAppBannerAndItsTapOpensTheCommentFlashcardOrLink() {
        // The controller is kept so later taps can be delivered to the same activity through
        // newIntent.
        val controller = launch()
        val activity = controller.get()
        val service = Robolectric.buildService(RikiFirebaseMessagingService::class.java).create().get()
        // A new token reaching the service must be stored in preferences, as checked below.
        service.onNewToken("token-moi")
        val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The gcm.n.* keys form the notification part of the message as RemoteMessage reads it.
        // Data entries are added as plain keys.
        fun message(action: String, data: Map<String, String>) = RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Trả lời bình luận")
            putString("gcm.n.body", "Có người đã trả lời bạn")
            putString("gcm.n.click_action", action)
            data.forEach { (key, value) -> putString(key, value) }
        })
        // Delivers the message, idles, and returns the intent saved in the content PendingIntent
        // of the notification posted under the given id.
        fun push(action: String, id: Int, data: Map<String, String>): Intent {
            service.onMessageReceived(message(action, data))
            idle(300)
            return shadowOf(shadowOf(manager).getNotification(id).contentIntent).savedIntent
        }
        val tap = push("REPLY_COMMENT_HANDLER", 5, mapOf("id_notification" to "5", "id_part" to "1111",
            "id_course" to "111", "id_topic" to "50001", "id_parent" to "3"))
        assertEquals("token-moi", prefs().getString("key_fcm_token", ""))
        // A reply push also lights the unread dot on the home bar.
        assertEquals(View.VISIBLE, home(activity).requireView().findViewById<View>(R.id.dotNotificationAppBar).visibility)
        waitUntil { activity.shows("Trả lời bình luận") }
        idle(600)
        // A finger tap on the in-app banner opens the video that the comment belongs to.
        RikiTestApp.fingerTap(activity, activity.findViewById<ViewGroup>(R.id.alertNotification).getChildAt(0))
        idle(800)
        waitUntil { (shown(activity) as? CourseViewerFragment)?.view
            ?.findViewById<TextView>(R.id.tvNameCourse)?.text.toString() == "Hàng あ - か" }
        // The thread opens over the video: back closes its replies, then the comments, then the viewer
        repeat(3) {
            activity.onBackPressed()
            idle(800)
        }
        assertTrue(shown(activity) is HomeFragment)
        // Replaying the system notification's saved intent opens the viewer again from Home.
        controller.newIntent(tap)
        idle(800)
        assertTrue(shown(activity) is CourseViewerFragment)
        controller.newIntent(push("FLASHCARD_HANDLER", 23, mapOf("id_flashcard" to "401")))
        idle(800)
        assertTrue(shown(activity) is StudyFlashCardFragment)
        // The ads action starts a VIEW intent for the url_ads value.
        controller.newIntent(push("ADS_HANDLER", 22, mapOf("url_ads" to "https://example.com/uu-dai")))
        assertEquals("https://example.com/uu-dai", shadowOf(activity).nextStartedActivity.dataString)
        // A newer comment leaves the older notification opening its own comment.
        push("REPLY_COMMENT_HANDLER", 6, mapOf("id_notification" to "6", "id_part" to "1112", "id_course" to "111",
            "id_topic" to "50005", "id_parent" to "4"))
        // The older notification's intent keeps its own topic after the newer push under id 6.
        assertEquals("50001", tap.getStringExtra("id_topic"))
        // Messages arrive on the messaging worker thread: a picture is shown, one that can't be loaded is left out.
        val media = StubServer.baseUrl().replace("/api/", "/media/img/")
        listOf("push.png", "push.gif").forEach { image ->
            manager.cancelAll()
            // The message is delivered on a separate thread, and join waits until delivery has
            // finished before the wait below.
            thread { service.onMessageReceived(message("", mapOf("gcm.n.image" to media + image))) }.join()
            waitUntil { shadowOf(manager).getNotification(0) != null }
            // The PNG must appear as the large icon, while the GIF case must post the notification
            // without one.
            assertEquals(image.endsWith(".png"), shadowOf(manager).getNotification(0).getLargeIcon() != null)
        }
    }

    @Test
    fun h7PersonalMenuOpensItsScreensAndShowsTheUpdateBanner() {
        val activity = start()
        tab(activity, R.id.buttonPersonal)
        val personal = page(activity, 4) as PersonalFragment
        waitUntil { personal.requireView().findViewById<TextView>(R.id.tvNameUser).text.toString() == "Nguyễn Văn An" }
        // true adds the update banner, tagged TAG_VIEW_UPDATE, to the personal page.
        activity.maybeShowDialogUpdateApp(true)
        idle(300)
        val banner = personal.requireView().findViewWithTag<View>(PersonalFragment.TAG_VIEW_UPDATE)
        assertNotNull(banner)
        click(personal.requireView().findViewById(R.id.itemDownloaded))
        assertTrue(shown(activity) is DownloadedFragment)
        activity.onBackPressed()
        idle(800)
        // After back, the personal tab is selected again, and page() then returns the restored
        // page.
        tab(activity, R.id.buttonPersonal)
        // Back on Home the pager shows the pages it restored; the update check reaches the one shown.
        activity.maybeShowDialogUpdateApp(false)
        idle(300)
        assertNull(page(activity, 4).requireView().findViewWithTag<View>(PersonalFragment.TAG_VIEW_UPDATE))
        activity.maybeShowDialogUpdateApp(true)
        idle(300)
        assertNotNull(page(activity, 4).requireView().findViewWithTag<View>(PersonalFragment.TAG_VIEW_UPDATE))
        click(page(activity, 4).requireView().findViewById(R.id.itemHistoryTest))
        assertEquals("TestHistoryFragment", shown(activity)?.javaClass?.simpleName)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the gallery's picture is decoded by ImageDecoder
    fun h8EditProfileSavesNameAndPhoneAndAnAvatarFromCameraOrGallery() {
        val activity = start()
        tab(activity, R.id.buttonPersonal)
        val personal = page(activity, 4)
        waitUntil { personal.requireView().findViewById<TextView>(R.id.tvNameUser).text.isNotEmpty() }
        click(personal.requireView().findViewById(R.id.userInforView))
        val edit = shown(activity) as UserInfoFragment
        val name = edit.requireView().findViewById<TextView>(R.id.inputName)
        val phone = edit.requireView().findViewById<TextView>(R.id.inputPhone)
        waitUntil { name.text.isNotEmpty() }
        // Each field takes its new text and then the DONE editor action, as the keyboard would
        // send it.
        name.text = "Trần Thị Bình"
        name.onEditorAction(EditorInfo.IME_ACTION_DONE)
        phone.text = "0987654321"
        phone.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // The camera icon opens a dialog whose capture entry starts the camera for a result.
        click(edit.requireView().findViewById(R.id.imageCamera))
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.captureImage))
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888)
        // The camera's answer carries the bitmap in the "data" extra.
        shadowOf(activity).receiveResult(camera.intent, android.app.Activity.RESULT_OK, Intent().putExtra("data", photo))
        idle(500)
        click(edit.requireView().findViewById(R.id.userInfoTextActionSave))
        // The wait ends once the saved phone reaches the server. Name and avatar are then read
        // from the same record.
        waitUntil { get("member/information").get("phone").asString == "0987654321" }
        val user = get("member/information")
        assertEquals("Trần Thị Bình", user.get("name").asString)
        assertTrue(user.get("avatar").asString.contains("/avatar/"))
        waitUntil { name.text.toString() == "Trần Thị Bình" }
        // Then a picture from the gallery.
        val before = get("member/information").get("avatar").asString
        // The bitmap is written as a PNG file in the cache, so the gallery result can point at it
        // with a file Uri.
        val file = java.io.File(RuntimeEnvironment.getApplication().cacheDir, "anh.png")
        file.outputStream().use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }
        click(edit.requireView().findViewById(R.id.imageCamera))
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.selectAlbum))
        val chooser = shadowOf(activity).nextStartedActivityForResult
        // The album entry starts a chooser for a result, not a specific gallery app.
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        shadowOf(activity).receiveResult(chooser.intent, android.app.Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle(500)
        click(edit.requireView().findViewById(R.id.userInfoTextActionSave))
        // A second save must replace the avatar stored on the server.
        waitUntil { get("member/information").get("avatar").asString != before }
    }

    @Test
    fun h9PoliciesListOpenOneAndBack() {
        val activity = start()
        tab(activity, R.id.buttonPersonal)
        click(page(activity, 4).requireView().findViewById(R.id.itemUserDocument))
        // The policies screen is found by its class string used as the fragment tag.
        val policies = activity.supportFragmentManager.findFragmentByTag(PoliciesFragment::class.toString())!!
        val four = policies.requireView().findViewById<TextView>(R.id.itemFour)
        // The fourth title is waited for, so the server's list is bound before any item is tapped.
        waitUntil { four.text.toString() == "Chính sách hoàn tiền" }
        click(policies.requireView().findViewById(R.id.containerTwo))
        val web = policies.requireView().findViewById<WebView>(R.id.policyWebView)
        assertEquals(View.VISIBLE, web.visibility)
        // The first back only hides the web view and leaves the policies screen in place.
        activity.onBackPressed()
        idle(800)
        assertTrue(web.visibility != View.VISIBLE)
        // A shorter list from the server: the cards it fills show, the others stay empty.
        (policies as PoliciesFragment).bindPolicyData(PolicyData(listOf(Policy("Điều khoản", "<p>1</p>"), Policy("Bảo mật", "<p>2</p>"))))
        assertEquals("Bảo mật", policies.requireView().findViewById<TextView>(R.id.itemTwo).text.toString())
        assertEquals("", policies.requireView().findViewById<TextView>(R.id.itemThree).text.toString())
        // A second back removes the policies fragment entirely.
        activity.onBackPressed()
        idle(800)
        assertTrue(activity.supportFragmentManager.findFragmentByTag(PoliciesFragment::class.toString()) == null)
    }

    @Test
    fun h10SettingsTestDisplayModeIsStoredAndReadBack() {
        val activity = start()
        tab(activity, R.id.buttonPersonal)
        click(page(activity, 4).requireView().findViewById(R.id.itemSettings))
        val switch = (shown(activity) as SettingsFragment).requireView().findViewById<SwitchMaterial>(R.id.switchModeTesting)
        // The switch starts checked.
        assertTrue(switch.isChecked)
        click(switch)
        // The default of true means the wait passes only once false has actually been written.
        waitUntil { !prefs().getBoolean("key_testing_mode", true) }
        activity.onBackPressed()
        idle(800)
        tab(activity, R.id.buttonPersonal)
        click(page(activity, 4).requireView().findViewById(R.id.itemSettings))
        // Reopening the settings reads the stored value back, leaving the switch off.
        assertFalse((shown(activity) as SettingsFragment).requireView().findViewById<SwitchMaterial>(R.id.switchModeTesting).isChecked)
        // A test screen reads the stored mode: horizontal opens the paged test.
        activity.onBackPressed()
        idle(800)
        tab(activity, R.id.buttonTest)
        val levels = page(activity, 1).requireView()
        waitUntil { levels.findViewById<View>(R.id.testN5Container).isShown }
        click(levels.findViewById(R.id.testN5Container))
        // Whatever screen the N5 level opened holds the examination list that is tapped next.
        val exams = RikiTestApp.screen(activity)!!.requireView().findViewById<RecyclerView>(R.id.examinationRecyclerView)
        waitUntil { (exams.adapter?.itemCount ?: 0) > 0 }
        clickRow(exams, 0)
        // With the horizontal mode stored, the first exam opens TestGeneralFragment.
        waitUntil { shown(activity)?.javaClass?.simpleName == "TestGeneralFragment" }
    }

    @Test
    fun h11AnUpdatePromptLightsThePersonalDotAndLinksToTheStore() {
        val controller = launch()
        // The first version check writes dotPersonal.
        waitUntil { prefs().contains("dotPersonal") }
        assertFalse(prefs().getBoolean("dotPersonal", true)) // the stand-in serves this build's version
        // A newer version is published on the server.
        StubServer.publishAndroidVersion("2.5.0")
        // The activity is taken through pause, stop, start and resume. After that the test expects
        // the alert dialog and the personal dot.
        controller.pause().stop().start().resume()
        val activity = controller.get()
        val tag = vn.evtaria.riki._re.ui.uicomponents.dialog.RikiAlertDialog::class.toString()
        waitUntil { activity.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        assertEquals(View.VISIBLE, home(activity).requireView().findViewById<View>(R.id.dotPersonalAppBar).visibility)
        val dialog = activity.supportFragmentManager.findFragmentByTag(tag) as androidx.fragment.app.DialogFragment
        // The dialog's positive button must start a VIEW intent.
        click(dialog.requireView().findViewById(R.id.alertDialogButtonPositive))
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun h12ErrorReportsFromPlayerScreensReachTheServer() {
        val controller = launch()
        val activity = controller.get()
        // The reply action and its extras are delivered straight through newIntent, with no push,
        // which opens the course viewer.
        controller.newIntent(Intent(activity, MainActivity::class.java).setAction("REPLY_COMMENT_HANDLER")
            .putExtra("id_part", "1111").putExtra("id_course", "111").putExtra("id_topic", "50001").putExtra("id_parent", "3"))
        waitUntil { shown(activity) is CourseViewerFragment }
        // System.out is redirected to a buffer because the report is checked through what gets
        // printed.
        val out = ByteArrayOutputStream()
        val console = System.out
        System.setOut(PrintStream(out, true))
        // finally puts the console back even when the wait fails.
        try {
            // What VideoService tells the player screen when a server's stream fails.
            (shown(activity) as CourseViewerFragment).maybeReportError("http://may-chu-video/1111.mp4")
            waitUntil { out.toString().contains("http://may-chu-video/1111.mp4") }
        } finally {
            System.setOut(console)
        }
        // The printed report must also carry the logged-in account's email.
        assertTrue(out.toString().contains("an.nguyen@example.com"))
    }
}
