package vn.evtaria.riki._re

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.provider.FirebaseInitProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.StubServer
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.base.RikiApplication
import vn.evtaria.riki._re.domain.AppRetrofit
import vn.evtaria.riki._re.ui.screen.MainActivity
import vn.evtaria.riki._re.ui.screen.coursecollection.CourseCollectionFragment
import vn.evtaria.riki._re.ui.screen.coursecontent.CourseContentFragment
import vn.evtaria.riki._re.ui.screen.courseviewer.CourseViewerFragment
import com.google.gson.JsonParser
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.io.FileOutputStream
import java.time.Duration

/**
 * Starts the server stand-in and the app the way the tests and the README's run use them: the app's own setting
 * key_api_url points it at the stand-in when RikiApplication.onCreate reads it, then the real MainActivity is
 * launched and the splash runs out.
 */
object RikiTestApp {

    const val PREFS = "RikiOnlineSharedPrefes"

    /** Starts the app with the given stored values (e.g. the token and key_done_tutorial) and runs the splash. */
    /** Logs in at the stand-in as a seed account and returns its token. */
    fun logIn(email: String = "an.nguyen@example.com", password: String = "matkhau123"): String {
        val connection = URL(StubServer.baseUrl() + "login").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write("{\"email\":\"$email\",\"password\":\"$password\"}".toByteArray()) }
        val answer = JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject
        return answer.getAsJsonObject("data").get("access_token").asString
    }

    /** Stored values of a logged-in user. */
    fun loggedIn(doneTutorial: Boolean = true): Map<String, Any> {
        StubServer.start(0)
        StubServer.reset()
        return mapOf(Constant.KEY_TOKEN_RIKI_SERVER to logIn(), "key_done_tutorial" to doneTutorial)
    }

    /** The activity the last launch started, and the application it ran in. */
    private var last: Pair<RikiApplication, ActivityController<MainActivity>>? = null

    fun launch(stored: Map<String, Any> = emptyMap(), intent: Intent? = null): ActivityController<MainActivity> {
        StubServer.start(0)
        // Robolectric creates the application before a test runs: the stored values are written, the manifest's
        // Firebase provider is created as Android does at a process start, and the application starts again, so
        // that RikiApplication.onCreate reads key_api_url as it does on a phone.
        val app = RuntimeEnvironment.getApplication() as RikiApplication
        // Robolectric leaves a former test's activity running: its timers (the online tab's banner, for one) would
        // still post frames that move this test's clock, so it is closed as leaving the app would.
        // The receiver it registered went with the former test's application and is registered again to be released;
        // its player screens' unbinding reaches no connection of this test, as on a phone.
        last?.let { (oldApp, old) ->
            if (oldApp !== app) runCatching {
                val receiver = MainActivity::class.java.getDeclaredField("fcmReceiver").apply { isAccessible = true }
                ContextCompat.registerReceiver(old.get(), receiver.get(old.get()) as BroadcastReceiver, IntentFilter(),
                    ContextCompat.RECEIVER_NOT_EXPORTED)
                shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
                try {
                    old.pause().stop().destroy()
                    shadowOf(Looper.getMainLooper()).idle()
                } finally {
                    shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(true)
                }
            }
        }
        val editor = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(Constant.KEY_URL_API, StubServer.baseUrl())
        stored.forEach { (key, value) ->
            when (value) {
                is Boolean -> editor.putBoolean(key, value)
                is Long -> editor.putLong(key, value)
                is Int -> editor.putInt(key, value)
                else -> editor.putString(key, value.toString())
            }
        }
        editor.commit()
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "${app.packageName}.firebaseinitprovider")
        app.onCreate()
        AppRetrofit.reset()
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        last = app to controller
        idle(1_600)
        return controller
    }

    /**
     * Robolectric hands bindService's caller no service unless told which: the real VideoService is created and
     * its binder given to the player screens, as Android does.
     */
    fun bindVideoService(): vn.evtaria.riki._re.base.VideoService {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.setupService(vn.evtaria.riki._re.base.VideoService::class.java)
        // On a phone the service is created by the first bind; here it exists beforehand, so the flag it sets in
        // onCreate is put back to what the first player screen sees on a phone.
        RikiApplication.isVideoServiceRunning = false
        shadowOf(app).setComponentNameAndServiceForBindService(
            android.content.ComponentName(app, vn.evtaria.riki._re.base.VideoService::class.java), service.onBind(null))
        return service
    }

    /** Runs the main looper for the given time, letting the app's background calls to the stand-in finish too. */
    fun idle(millis: Long = 0) {
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMillis(millis))
        repeat(10) {
            Thread.sleep(30)
            looper.idle()
        }
    }

    /** Idles until [condition] holds, or fails after [timeoutMs]. */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not reached in $timeoutMs ms" }
            idle(50)
        }
    }

    /** Lays [list] out on the test screen's 720 x 1280 px, as the phone's layout pass would. */
    fun layOut(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 1280)
    }

    /** Waits for the recycler's row [position], lays the list out at its full height and taps the row as a user does. */
    fun tapRow(recycler: () -> RecyclerView?, position: Int) {
        waitUntil { (recycler()?.adapter?.itemCount ?: 0) > position }
        val list = recycler()!!
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 720, list.measuredHeight)
        idle(600)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle(600)
    }

    /**
     * From the Online tab through the category N5 and its course [course] to the first lesson (or [lesson]) of the
     * course's first phase (or of its second, with [secondPhase]) in the viewer.
     */
    fun openLesson(activity: FragmentActivity, course: Int = 0, secondPhase: Boolean = false, lesson: Int = 0): CourseViewerFragment {
        activity.findViewById<View>(R.id.buttonOnline).performClick()
        idle(600)
        tapRow({ activity.findViewById(R.id.recyclerViewRikiCourse) }, 0)
        waitUntil { screen(activity) is CourseCollectionFragment }
        tapRow({ screen(activity)?.view?.findViewById(R.id.courseRecyclerView) }, course)
        waitUntil { screen(activity) is CourseContentFragment }
        if (secondPhase) {
            waitUntil { screen(activity)?.view?.findViewById<View>(R.id.sessionTwoContainer)?.isShown == true }
            screen(activity)!!.requireView().findViewById<View>(R.id.sessionTwoContainer).performClick()
            idle(600)
        }
        tapRow({ screen(activity)?.view?.findViewById(R.id.courseSessionRecyclerView) }, lesson)
        waitUntil { screen(activity) is CourseViewerFragment }
        return screen(activity) as CourseViewerFragment
    }

    /** A finger's tap on the middle of [view] where it shows, sent through the activity's window as a touch arrives. */
    fun fingerTap(activity: FragmentActivity, view: View) {
        val at = IntArray(2).also { view.getLocationOnScreen(it) }
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(
                0, 0, it, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
        }
    }

    /** The fragment shown in the activity's screen container: the screen the user sees. */
    fun screen(activity: FragmentActivity): Fragment? =
        activity.supportFragmentManager.fragments.lastOrNull { it.isVisible }

    /** Draws the activity's window into a PNG file. */
    fun screenshot(activity: FragmentActivity, file: File): File {
        val root: View = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
