/*
 * Drives MainActivity under Robolectric against StubServer to check the account rules: the input
 * checks on Login and Register, what happens once the server no longer knows the session, and
 * which host the testing service calls after the base URL changes. Each test gets a fresh server
 * from freshServer and launches the app through RikiTestApp. It acts through the find, type, tap
 * and shows helpers from AccountJobsTest's companion and reads the stored token back through
 * prefs.
 */
package vn.evtaria.riki._re.ui.screen

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import vn.evtaria.riki.R
import vn.evtaria.riki._re.RikiTestApp
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.base.RikiApplication
import vn.evtaria.riki._re.di.module.AppModule
import vn.evtaria.riki._re.domain.AppRetrofit
import vn.evtaria.riki._re.ui.screen.AccountJobsTest.Companion.find
import vn.evtaria.riki._re.ui.screen.AccountJobsTest.Companion.prefs
import vn.evtaria.riki._re.ui.screen.AccountJobsTest.Companion.shows
import vn.evtaria.riki._re.ui.screen.AccountJobsTest.Companion.tap
import vn.evtaria.riki._re.ui.screen.AccountJobsTest.Companion.type
import vn.evtaria.riki._re.ui.screen.login.LoginFragment

/** The rules the account jobs rest on: input checks on Login and Register, the expired session, the server switch. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AccountRulesTest {

    /**
     * Runs before each test: start(0) gets the server listening, then reset drops whatever
     * sessions and data an earlier test left.
     */
    @Before
    fun freshServer() {
        StubServer.start(0)
        StubServer.reset()
    }

    @Test
    fun loginNeedsAnEmailAndFourCharactersAndChecksTheEmailBeforeSending() {
        // Launched without preferences, so the splash ends on Login and its fields are on screen.
        val a = RikiTestApp.launch().get()
        a.type(R.id.loginTextInputPassword, PASSWORD)
        // The password alone leaves the button disabled.
        assertFalse(a.find<View>(R.id.buttonLogin).isEnabled)
        // An email with no @ still enables the button, so enabling does not depend on the email's
        // format.
        a.type(R.id.loginTextInputEmail, "an.nguyen")
        assertTrue(a.find<View>(R.id.buttonLogin).isEnabled)
        // IME Next on the email field runs the format check and turns on the layout's error.
        a.find<EditText>(R.id.loginTextInputEmail).onEditorAction(EditorInfo.IME_ACTION_NEXT)
        assertTrue(a.find<TextInputLayout>(R.id.layoutUsername).isErrorEnabled)
        a.tap(R.id.buttonLogin)
        assertTrue(a.shows("Email không đúng định dạng."))
        // Half a second after the toast, the app must still be on Login with no token stored, so
        // no login went through.
        RikiTestApp.idle(500)
        assertTrue(RikiTestApp.screen(a) is LoginFragment)
        assertEquals("", prefs().getString(Constant.KEY_TOKEN_RIKI_SERVER, ""))
    }

    @Test
    fun registerFlagsShortAndMismatchedPasswordsAndTheServerWantsSix() {
        // Register is reached from Login.
        val a = RikiTestApp.launch().get()
        a.tap(R.id.buttonRegister)
        a.type(R.id.registerTextInputEmail, "moi@example.com")
        a.type(R.id.registerTextInputPassword, "abc")
        // Three characters are too short: Next flags the password layout, and the Register button
        // stays disabled.
        a.find<EditText>(R.id.registerTextInputPassword).onEditorAction(EditorInfo.IME_ACTION_NEXT)
        assertTrue(a.find<TextInputLayout>(R.id.layoutPassword).isErrorEnabled)
        assertFalse(a.find<View>(R.id.buttonRegister).isEnabled)
        // Five characters pass the app's own check, and the confirmation differs only in its last
        // letter, so Done flags the confirm layout.
        a.type(R.id.registerTextInputPassword, "abcde")
        a.type(R.id.registerTextInputPasswordAgain, "abcdx")
        a.find<EditText>(R.id.registerTextInputPasswordAgain).onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertTrue(a.find<TextInputLayout>(R.id.layoutPasswordAgain).isErrorEnabled)
        a.type(R.id.registerTextInputPasswordAgain, "abcde")
        a.find<EditText>(R.id.registerTextInputPasswordAgain).onEditorAction(EditorInfo.IME_ACTION_DONE)
        // With two matching five-character passwords the request is sent, and the six-character
        // message comes back from the server, which sets a higher minimum than the app.
        a.tap(R.id.buttonRegister)
        RikiTestApp.waitUntil { a.shows("Mật khẩu phải có ít nhất 6 ký tự.") }
    }

    @Test
    fun anExpiredSessionLeadsBackToLoginAndClearsTheToken() {
        // loggedIn() supplies stored preferences with a token, so the app opens on Home.
        val a = RikiTestApp.launch(RikiTestApp.loggedIn()).get()
        // The server forgets the session while the app is open; the next request meets it.
        StubServer.reset()
        a.tap(R.id.buttonNotifications)
        RikiTestApp.waitUntil { RikiTestApp.screen(a) is LoginFragment }
        // Either Constant.LOGIN_TIME_OUT or the literal session message counts as a pass.
        RikiTestApp.waitUntil { a.shows(Constant.LOGIN_TIME_OUT) || a.shows("Phiên đăng nhập đã hết hạn, vui lòng đăng nhập lại.") }
        // The default here is null, so the test passes only if the token key is still present and
        // set to empty, not removed.
        assertEquals("", prefs().getString(Constant.KEY_TOKEN_RIKI_SERVER, null))
    }

    @Test
    fun anExpiredSessionOnAScreenOverHomeLeavesNoScreenUnderLogin() {
        val a = RikiTestApp.launch(RikiTestApp.loggedIn()).get()
        a.tap(R.id.buttonPersonal)
        // Waits until the item is shown, so the click lands on a laid-out row of the Personal
        // screen.
        RikiTestApp.waitUntil { a.findViewById<View>(R.id.itemHistoryTest)?.isShown == true }
        // The session is dropped only after Personal has loaded, so the failing request comes from
        // the screen opened over Home.
        StubServer.reset()
        a.findViewById<View>(R.id.itemHistoryTest).performClick()
        RikiTestApp.waitUntil { RikiTestApp.screen(a) is LoginFragment }
        // No back stack entries remain, so Back cannot return to a screen that needs the session.
        assertEquals(0, a.supportFragmentManager.backStackEntryCount)
        // Back on Login asks for a second press to leave the app.
        a.onBackPressed()
        assertEquals("Nhấn 1 lần nữa để thoát!", ShadowToast.getTextOfLatestToast())
        assertTrue(RikiTestApp.screen(a) is LoginFragment)
    }

    @Test
    fun theTestScreensServiceFollowsTheServerSwitch() {
        val a = RikiTestApp.launch().get()
        // Builds the service directly from AppModule, so the test sees what the provider returns
        // after the switch.
        val service = AppModule(a.application).provideTestingService()
        // host() makes a real request on the IO dispatcher, capped at 10 s, and takes the host
        // from the raw OkHttp request that was actually sent.
        fun host() = runBlocking(Dispatchers.IO) {
            withTimeout(10_000) { service.requestTestGeneral(1, paperRoll = 0) }
        }.raw().request.url.host
        assertEquals("127.0.0.1", host())
        // Same server and port under another host name, so only the host tells the two apart.
        // AppRetrofit.reset() is called before the next request so that the already-built service
        // uses the new base URL.
        RikiApplication.BASE_URL = StubServer.baseUrl().replace("127.0.0.1", "localhost")
        AppRetrofit.reset()
        assertEquals("localhost", host())
    }

    private companion object {
        const val PASSWORD = "matkhau123"
    }
}
