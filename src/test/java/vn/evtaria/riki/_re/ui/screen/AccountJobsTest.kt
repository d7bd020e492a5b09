/*
 * Runs the account flows end to end under Robolectric. Each test launches MainActivity through
 * RikiTestApp against a freshly reset StubServer, fills fields and clicks views, then waits for a
 * fragment or a shown text. The companion's helpers look views up inside the top visible fragment,
 * so a step only works once its screen is showing. Results are checked in the app's preferences,
 * the Retrofit base URL, the toast text and StubServer's own records.
 */
package vn.evtaria.riki._re.ui.screen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.facebook.login.LoginClient
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import vn.evtaria.riki.R
import vn.evtaria.riki._re.RikiTestApp
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.base.RikiApplication
import vn.evtaria.riki._re.domain.AppRetrofit
import vn.evtaria.riki._re.ui.screen.forgot.ForgotFragment
import vn.evtaria.riki._re.ui.screen.home.HomeFragment
import vn.evtaria.riki._re.ui.screen.login.LoginFragment
import vn.evtaria.riki._re.ui.screen.resetpassword.ResetPasswordFragment
import vn.evtaria.riki._re.ui.screen.tutorial.TutorialFragment
import vn.evtaria.riki._re.ui.uicomponents.dialog.RikiAlertDialog
import java.net.HttpURLConnection
import java.net.URL

/** S2-S10: the account jobs, run from MainActivity against the server stand-in as a user would. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AccountJobsTest {

    @Before
    fun freshServer() {
        // The reset runs before each test, so accounts, passwords and codes changed by one test do
        // not leak into the next.
        StubServer.start(0)
        StubServer.reset()
    }

    @Test
    fun s2LogInWithEmailAndPassword() {
        val a = RikiTestApp.launch().get()
        a.type(R.id.loginTextInputEmail, SEED)
        a.type(R.id.loginTextInputPassword, "sai")
        // With a three-letter password the login button stays disabled.
        assertFalse(a.find<View>(R.id.buttonLogin).isEnabled)
        a.type(R.id.loginTextInputPassword, "saimatkhau")
        a.tap(R.id.buttonLogin)
        // A wrong password leaves the login screen up and shows the server's error text.
        RikiTestApp.waitUntil { a.shows("Email hoặc mật khẩu không chính xác.") }
        a.type(R.id.loginTextInputPassword, PASSWORD)
        RikiTestApp.idle(1_100)
        a.tap(R.id.buttonLogin)
        RikiTestApp.waitUntil { RikiTestApp.screen(a) is TutorialFragment }
        // Success is read from storage: a non-empty token and the email saved under
        // key_email_login.
        assertTrue(prefs().getString(Constant.KEY_TOKEN_RIKI_SERVER, "")!!.isNotEmpty())
        assertEquals(SEED, prefs().getString("key_email_login", ""))
    }

    @Test
    fun s3LogInWithFacebook() {
        val a = RikiTestApp.launch().get()
        a.tap(R.id.buttonLoginFacebook)
        a.confirm()
        // The Facebook login activity is not run. Its start intent is captured and the request
        // read back from it, so the answer carries the permissions the SDK asked for.
        val started = shadowOf(a).nextStartedActivityForResult.intent
        val request = started.getBundleExtra("com.facebook.LoginFragment:Request")!!
            .getParcelable<LoginClient.Request>("request")
        // The SDK's answer: a Facebook token with the asked permissions (the stand-in takes the e-mail as one).
        val token = AccessToken(SEED, FacebookSdk.getApplicationId(), "1", request!!.permissions, null, null, null, null, null, null)
        val result = Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token))
        // Hands the built result to the started intent as if that activity had finished, so the
        // app's result handling continues the login.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, result)
        RikiTestApp.waitUntil { RikiTestApp.screen(a) is TutorialFragment }
        assertTrue(prefs().getBoolean("login_facebook", false))
    }

    @Test
    fun s4LogInWithGoogle() {
        val a = RikiTestApp.launch().get()
        a.tap(R.id.buttonLoginGoogle)
        a.confirm()
        val started = shadowOf(a).nextStartedActivityForResult.intent
        // The sign-in client's answer: an account whose id token the stand-in reads as the e-mail.
        val account = GoogleSignInAccount.zaa("1", "binh.le@example.com", "binh.le@example.com", "Bình", "Bình", "Lê",
            null, 4_102_444_800L, "1", mutableSetOf<Scope>())
        // A successful sign-in result built from the account and RESULT_SUCCESS, returned to the
        // captured intent like the Facebook one.
        val result = Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, result)
        RikiTestApp.waitUntil { RikiTestApp.screen(a) is TutorialFragment }
        assertTrue(prefs().getBoolean("login_google", false))
    }

    @Test
    fun s5RegisterANewAccount() {
        val a = RikiTestApp.launch().get()
        a.tap(R.id.buttonRegister)
        // The first attempt uses the seed email and must hit the duplicate-email error; then only
        // the email changes before resending.
        a.type(R.id.registerTextInputPassword, "matkhau1")
        a.type(R.id.registerTextInputPasswordAgain, "matkhau1")
        a.type(R.id.registerTextInputEmail, SEED)
        a.tap(R.id.buttonRegister)
        RikiTestApp.waitUntil { a.shows("Email đã được sử dụng.") }
        a.type(R.id.registerTextInputEmail, "moi@example.com")
        RikiTestApp.idle(600)
        a.tap(R.id.buttonRegister)
        RikiTestApp.waitUntil { a.shows("Đăng ký tài khoản thành công.") }
        RikiTestApp.waitUntil { RikiTestApp.screen(a) is TutorialFragment }
        assertTrue(prefs().getString(Constant.KEY_TOKEN_RIKI_SERVER, "")!!.isNotEmpty())
    }

    @Test
    fun s6ForgotPasswordRequestsACode() {
        val a = RikiTestApp.launch().get()
        openReset(a)
        // The code never appears on screen, so the test checks that StubServer recorded one for
        // the seed account.
        assertNotNull(StubServer.lastResetCode(SEED))
    }

    @Test
    fun s7ResetPasswordWithTheCodeThenLogIn() {
        val a = RikiTestApp.launch().get()
        openReset(a)
        val code = StubServer.lastResetCode(SEED)
        // Picks a code that differs from the recorded one, so the first attempt must fail with the
        // wrong-code message.
        a.type(R.id.inputTextOTP, if (code == "111111") "222222" else "111111")
        a.type(R.id.resetTextInputPassword, "matkhaumoi")
        a.type(R.id.resetTextInputPasswordAgain, "matkhaumoi")
        a.tap(R.id.buttonResetPassword)
        RikiTestApp.waitUntil { a.shows("Mã xác nhận không đúng hoặc đã hết hạn.") }
        // The recorded code then succeeds and returns to login. Logging in with the new password
        // shows the change was stored.
        a.type(R.id.inputTextOTP, code)
        RikiTestApp.idle(600)
        a.tap(R.id.buttonResetPassword)
        RikiTestApp.waitUntil { RikiTestApp.screen(a) is LoginFragment }
        a.type(R.id.loginTextInputEmail, SEED)
        a.type(R.id.loginTextInputPassword, "matkhaumoi")
        a.tap(R.id.buttonLogin)
        RikiTestApp.waitUntil { RikiTestApp.screen(a) is TutorialFragment }
    }

    @Test
    fun s8EightTapsSwitchTheServer() {
        val a = RikiTestApp.launch().get()
        a.tap(R.id.textForgotPassword)
        RikiTestApp.waitUntil { RikiTestApp.screen(a) is ForgotFragment }
        // Eight taps on the forgot screen's title switch the API URL. Each switch is checked in
        // preferences, in the toast and in the rebuilt Retrofit instance.
        repeat(8) { a.find<View>(R.id.textForgot).performClick() }
        assertEquals(Constant.BASE_URL_PRODUCTION, prefs().getString(Constant.KEY_URL_API, ""))
        assertEquals("Đã chuyển server production", ShadowToast.getTextOfLatestToast())
        assertEquals(Constant.BASE_URL_PRODUCTION, AppRetrofit.instance.baseUrl().toString())
        RikiTestApp.idle(3_100)
        // After the pause, another eight taps switch back to the test URL, and
        // RikiApplication.BASE_URL follows.
        repeat(8) { a.find<View>(R.id.textForgot).performClick() }
        assertEquals(Constant.BASE_URL_TEST, prefs().getString(Constant.KEY_URL_API, ""))
        assertEquals(Constant.BASE_URL_TEST, RikiApplication.BASE_URL)
        assertEquals("Đã chuyển server test", ShadowToast.getTextOfLatestToast())
        assertEquals(Constant.BASE_URL_TEST, AppRetrofit.instance.baseUrl().toString())
    }

    @Test
    fun s9TutorialPagesThenHomeAndNotAgain() {
        // Logged in with key_done_tutorial false, so launch lands on the tutorial.
        val stored = RikiTestApp.loggedIn(doneTutorial = false)
        val a = RikiTestApp.launch(stored).get()
        RikiTestApp.waitUntil { (a.find<ViewPager2>(R.id.tutorialPager).adapter?.itemCount ?: 0) > 1 }
        // Taps Next until home shows, so the test does not depend on how many tutorial pages there
        // are.
        RikiTestApp.waitUntil {
            a.find<View>(R.id.buttonNextTutorial).performClick()
            RikiTestApp.idle(600)
            RikiTestApp.screen(a) is HomeFragment
        }
        assertTrue(prefs().getBoolean(Constant.KEY_DONE_TUTORIAL, false))
        // The relaunch leaves the key out of the stored map, so launch does not overwrite it. The
        // flag the tutorial wrote keeps the app on home.
        val again = RikiTestApp.launch(stored - Constant.KEY_DONE_TUTORIAL).get()
        assertTrue(RikiTestApp.screen(again) is HomeFragment)
    }

    @Test
    fun s10LogOutFromPersonal() {
        val stored = RikiTestApp.loggedIn()
        val a = RikiTestApp.launch(stored).get()
        a.tap(R.id.buttonPersonal)
        RikiTestApp.waitUntil { a.findViewById<View>(R.id.itemLogout)?.isShown == true }
        a.findViewById<View>(R.id.itemLogout).performClick()
        RikiTestApp.idle()
        // Logout asks for confirmation; confirm taps the dialog's positive button.
        a.confirm()
        RikiTestApp.waitUntil { RikiTestApp.screen(a) is LoginFragment }
        // Logout writes empty strings under these keys instead of removing them, so the null
        // default is not returned.
        assertEquals("", prefs().getString(Constant.KEY_TOKEN_RIKI_SERVER, null))
        assertEquals("", prefs().getString("key_email_user", null))
        // Calls the server directly with the old token; a 401 code in the body shows the server
        // dropped the session too.
        val old = URL(StubServer.baseUrl() + "member/information").openConnection() as HttpURLConnection
        old.setRequestProperty("Authorization", "Bearer ${stored[Constant.KEY_TOKEN_RIKI_SERVER]}")
        assertTrue(old.inputStream.reader().readText().contains("\"code\":401"))
    }

    private fun openReset(a: MainActivity) {
        a.tap(R.id.textForgotPassword)
        RikiTestApp.waitUntil { RikiTestApp.screen(a) is ForgotFragment }
        a.type(R.id.textInputForgotEmail, SEED)
        a.tap(R.id.buttonSendForgot)
        RikiTestApp.waitUntil { RikiTestApp.screen(a) is ResetPasswordFragment }
        RikiTestApp.waitUntil { a.shows("Mã xác nhận đã được gửi tới email của bạn.") }
    }

    companion object {
        const val SEED = "an.nguyen@example.com"
        const val PASSWORD = "matkhau123"

        fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences(RikiTestApp.PREFS, Context.MODE_PRIVATE)

        /**
         * Looks only inside the top visible fragment's view; the !! fails when no fragment is
         * visible.
         */
        fun <T : View> MainActivity.find(id: Int): T = RikiTestApp.screen(this)!!.requireView().findViewById(id)

        fun MainActivity.type(id: Int, text: String) = find<EditText>(id).setText(text)

        /**
         * Idles the looper after each click, so the click's work and short server calls finish
         * before the next step.
         */
        fun MainActivity.tap(id: Int) {
            find<View>(id).performClick()
            RikiTestApp.idle()
        }

        /** Whether the window shows the text on the screen (the alert banner of the activity, for instance). */
        fun MainActivity.shows(text: String): Boolean = texts(window.decorView).any { it == text }

        /**
         * Walks groups depth first and collects the text of every TextView that is shown and has a
         * visible area; other views add nothing.
         */
        private fun texts(v: View): List<String> = when (v) {
            is TextView -> if (v.isShown && v.getGlobalVisibleRect(android.graphics.Rect())) listOf(v.text.toString()) else emptyList()
            is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }

        /** Taps the positive button of the confirm dialog shown by the current screen. */
        fun MainActivity.confirm() {
            // Searches each fragment and, for added ones, their child fragments, returning the
            // first RikiAlertDialog. The !! below fails when no dialog is open.
            fun dialogIn(fm: FragmentManager): RikiAlertDialog? = fm.fragments.firstNotNullOfOrNull { f: Fragment ->
                f as? RikiAlertDialog ?: if (f.isAdded) dialogIn(f.childFragmentManager) else null
            }
            val dialog = dialogIn(supportFragmentManager)!!
            dialog.requireView().findViewById<View>(R.id.alertDialogButtonPositive).performClick()
            RikiTestApp.idle()
        }
    }
}
