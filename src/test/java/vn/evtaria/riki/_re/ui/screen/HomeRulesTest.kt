/*
 * Robolectric tests that drive MainActivity on a 360×640 dp screen, each starting from a logged-in
 * launch, to check four home rules: how often the app-update prompt may appear, what the alert
 * dialog's buttons and back report, how notifications load page by page, and how the profile
 * editor validates the phone and name fields. Three helpers share the same path: home finds the
 * HomeFragment in the screen container, tab taps a bottom button on it, and page picks the freshly
 * created tab fragment from its child fragment manager. So tab must run before page for the wanted
 * tab.
 */
package vn.evtaria.riki._re.ui.screen

import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import vn.evtaria.riki.R
import vn.evtaria.riki._re.RikiTestApp
import vn.evtaria.riki._re.RikiTestApp.idle
import vn.evtaria.riki._re.RikiTestApp.waitUntil
import vn.evtaria.riki._re.ui.screen.home.HomeFragment
import vn.evtaria.riki._re.ui.screen.notifications.NotificationsFragment
import vn.evtaria.riki._re.ui.screen.personal.PersonalFragment
import vn.evtaria.riki._re.ui.screen.userinfo.UserInfoFragment
import vn.evtaria.riki._re.ui.uicomponents.dialog.RikiAlertDialog

/** The rules the home jobs rest on: the 4-hour update prompt, notification paging, profile validation. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class HomeRulesTest {

    /**
     * Casts whatever fills screenContainer to HomeFragment, so it throws ClassCastException if
     * another screen has replaced home; callers use it only while home is showing.
     */
    private fun home(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.screenContainer) as HomeFragment

    /**
     * Taps a home tab button by id, then idles 700 ms so the tab's page fragment exists and has a
     * view before page() looks for it.
     */
    private fun tab(activity: MainActivity, buttonId: Int) {
        home(activity).requireView().findViewById<View>(buttonId).performClick()
        idle(700)
    }

    /**
     * Returns the most recently added child fragment of type T that has a view. Reified T lets the
     * is-check run at runtime, and last throws NoSuchElementException when no such fragment exists
     * yet.
     */
    private inline fun <reified T> page(activity: MainActivity): T =
        home(activity).childFragmentManager.fragments.last { it is T && it.view != null } as T

    /**
     * Checks the four-hour throttle, counting 3,600,000 ms per hour against the timestamp stored
     * under key_check_app_version.
     */
    @Test
    fun theUpdatePromptShowsAtMostEveryFourHours() {
        val activity = RikiTestApp.launch(RikiTestApp.loggedIn()).get()
        val prefs = activity.getSharedPreferences(RikiTestApp.PREFS, Context.MODE_PRIVATE)
        // Asks for the prompt and finds it by the class-string tag it is shown with. It dismisses
        // the dialog at once so the next call cannot find a leftover one, and returns null when
        // nothing was shown.
        fun prompt(): DialogFragment? {
            activity.maybeShowDialogUpdateApp(true)
            idle(300)
            val dialog = activity.supportFragmentManager.findFragmentByTag(RikiAlertDialog::class.toString())
            (dialog as? DialogFragment)?.dismissNow()
            return dialog as? DialogFragment
        }
        assertNotNull(prompt())
        // The first showing stamped the time, so an immediate second call is still inside the
        // window.
        assertNull(prompt())
        // Stamps the last check 4 h minus 60 s ago, i.e. 3 h 59 min, which is still inside the
        // window.
        prefs.edit().putLong("key_check_app_version", System.currentTimeMillis() - 4 * 3_600_000L + 60_000).commit()
        assertNull(prompt())
        // Stamps it 4 h plus 1 s ago, just past the window, so the prompt appears again.
        prefs.edit().putLong("key_check_app_version", System.currentTimeMillis() - 4 * 3_600_000L - 1_000).commit()
        assertNotNull(prompt())
        // Showing the prompt is expected to also set the dotPersonal flag in the same preferences.
        assertTrue(prefs.getBoolean("dotPersonal", false))
    }

    /**
     * Each alert gets fresh callbacks appending to one shared list. Comparing the whole list after
     * every step proves each action fired exactly one callback and never a second.
     */
    @Test
    fun eachAlertButtonReportsItsOwnAnswerOnceAndAClosedAlertReportsNo() {
        val activity = RikiTestApp.launch(RikiTestApp.loggedIn()).get()
        val answers = mutableListOf<String>()
        fun alert(): RikiAlertDialog {
            RikiAlertDialog().setTitleDialog("Đăng xuất").canCancelWhenTouchOutside()
                .setPositiveCallback { answers += "yes" }
                .setNegativeCallback { answers += "no" }
                .show(activity.supportFragmentManager, RikiAlertDialog::class.toString())
            idle(300)
            return activity.supportFragmentManager.findFragmentByTag(RikiAlertDialog::class.toString()) as RikiAlertDialog
        }
        alert().requireView().findViewById<View>(R.id.alertDialogButtonPositive).performClick()
        idle(500)
        assertEquals(listOf("yes"), answers)
        alert().requireView().findViewById<View>(R.id.alertDialogButtonNegative).performClick()
        idle(500)
        assertEquals(listOf("yes", "no"), answers)
        // Back closes the dialog without any button; the test expects that to run the negative
        // callback, adding a second "no".
        alert().requireDialog().onBackPressed()
        idle(500)
        assertEquals(listOf("yes", "no", "no"), answers)
    }

    @Test
    fun notificationsComeTenAPageAndTheEndOfTheListAsksForNoMore() {
        val activity = RikiTestApp.launch(RikiTestApp.loggedIn()).get()
        tab(activity, R.id.buttonNotifications)
        val screen = page<NotificationsFragment>(activity).requireView()
        val list = screen.findViewWithTag<RecyclerView>("RecyclerView")
        // The first page is expected to hold ten items; waitUntil polls until the adapter reaches
        // that count.
        waitUntil { (list.adapter?.itemCount ?: 0) == 10 }
        // Scrolling to index 9, the last row of the first page, should request the next page,
        // which here brings two items for a total of 12.
        list.scrollToPosition(9)
        waitUntil { list.adapter!!.itemCount == 12 }
        // Index 11 ends a short second page, so no further request may follow. The 1.5 s idle
        // gives a stray request time to land before the count and the bottom loader are checked.
        list.scrollToPosition(11)
        idle(1_500)
        assertEquals(12, list.adapter!!.itemCount)
        assertTrue(screen.findViewById<View>(R.id.loadingBottomNotification).visibility != View.VISIBLE)
    }

    @Test
    fun aPhoneMustBeEmptyOrTenDigitsAndANameIsRequired() {
        val activity = RikiTestApp.launch(RikiTestApp.loggedIn()).get()
        tab(activity, R.id.buttonPersonal)
        val personal = page<PersonalFragment>(activity)
        // Waits for the profile name to load before opening the editor.
        waitUntil { personal.requireView().findViewById<TextView>(R.id.tvNameUser).text.isNotEmpty() }
        personal.requireView().findViewById<View>(R.id.userInforView).performClick()
        idle(1_100)
        val edit = (RikiTestApp.screen(activity) as UserInfoFragment).requireView()
        val phone = edit.findViewById<TextView>(R.id.inputPhone)
        val name = edit.findViewById<TextView>(R.id.inputName)
        val save = edit.findViewById<View>(R.id.userInfoTextActionSave)
        // Waits until the stored phone is filled in, so the edits below start from the loaded
        // profile.
        waitUntil { phone.text.isNotEmpty() }
        // Sets the text and fires the Done editor action, which is what these checks rely on to
        // run the field's validation.
        fun enter(field: TextView, text: String) {
            field.text = text
            field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        }
        // Nine digits break the ten-digit rule: the container shows an error and save is disabled.
        enter(phone, "090123456")
        assertTrue(edit.findViewById<TextInputLayout>(R.id.inputPhoneContainer).isErrorEnabled)
        assertFalse(save.isEnabled)
        // An empty phone is allowed, so the error clears and save re-enables.
        enter(phone, "")
        assertFalse(edit.findViewById<TextInputLayout>(R.id.inputPhoneContainer).isErrorEnabled)
        assertTrue(save.isEnabled)
        enter(phone, "0901234567")
        assertTrue(save.isEnabled)
        // With a valid ten-digit phone, clearing the name alone is enough to show its error and
        // disable save.
        enter(name, "")
        assertTrue(edit.findViewById<TextInputLayout>(R.id.inputNameContainer).isErrorEnabled)
        assertFalse(save.isEnabled)
    }
}
