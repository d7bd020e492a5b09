/*
 * Robolectric tests of the base-layer helpers that presenters and repositories share. Each test
 * calls one helper directly and compares plain values or recorded view calls, with no screen or
 * server involved. Time formatting uses a fixed reference instant, and preference writes are read
 * back through the app's own preferences accessor.
 */
package vn.evtaria.riki._re.base

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vn.evtaria.riki._re.base.extensions.compareWithTime
import vn.evtaria.riki._re.base.extensions.convertInto
import vn.evtaria.riki._re.base.extensions.convertResource
import vn.evtaria.riki._re.base.extensions.rikiSharedPreferences
import vn.evtaria.riki._re.base.extensions.saveToSharedPreferences
import vn.evtaria.riki._re.domain.entities.Resource
import vn.evtaria.riki._re.domain.entities.Status
import vn.evtaria.riki._re.domain.entities.testgeneral.PartOfExamination
import vn.evtaria.riki._re.domain.entities.testunit.ItemUnitTest
import vn.evtaria.riki._re.domain.entities.testunit.Question

/** The rules of the base layer that every screen rests on. */
@RunWith(RobolectricTestRunner::class)
class BaseRulesTest {

    /**
     * A fake view that records only the calls the assertions need, as strings in call order; the
     * other callbacks do nothing.
     */
    private class RecordingView : IBaseView {
        val calls = mutableListOf<String>()
        override fun displayLoadingView(isLoading: Boolean) { calls += "loading $isLoading" }
        override fun showAlertNotification(content: String, isChangeBackground: Boolean) { calls += "alert $content" }
        override fun displayLogoRiki(isDisplay: Boolean) {}
        override fun clearAlertNotification() {}
        override fun backToLoginInterruptBackStack() { calls += "login" }
        override fun displayBackgroundTrans(isDisplay: Boolean, type: String) {}
    }

    @Test
    fun handleCodeRunsSuccessSendsAnExpiredSessionToLoginAndShowsOtherMessages() {
        val view = RecordingView()
        // The anonymous subclass adds nothing, so handleCode runs exactly as BasePresenter defines
        // it.
        val presenter = object : BasePresenter<IBaseView>() {}.also { it.view = view }
        val outcome = mutableListOf<String>()
        presenter.handleCode(Status(200, "ok"), { outcome += "success" }, { outcome += "failure" })
        presenter.handleCode(Status(401, "hết hạn"), { outcome += "success" }, { outcome += "failure" })
        presenter.handleCode(Status(422, "Email đã tồn tại"), { outcome += "success" }, { outcome += "failure" })
        assertEquals(listOf("success", "failure", "failure"), outcome)
        // A 401 shows the LOGIN_TIME_OUT alert instead of the server text and then sends the user
        // to login. Other non-200 codes show the server's message. Both count as failure.
        assertEquals(listOf("alert ${Constant.LOGIN_TIME_OUT}", "login", "alert Email đã tồn tại"), view.calls)
    }

    @Test
    fun compareWithTimeTellsHowLongAgo() {
        // A fixed "now" keeps the results independent of the real clock.
        val now = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).parse("2024-05-20 12:00:00")!!.time
        // The cases step through the units: 30 s back, 5 min, 3 h and 2 days. A time more than two
        // months back comes out as a day/month/year date.
        assertEquals("Vừa xong", "2024-05-20 11:59:30".compareWithTime(now))
        assertEquals("5 phút trước", "2024-05-20 11:55:00".compareWithTime(now))
        assertEquals("3 giờ trước", "2024-05-20 09:00:00".compareWithTime(now))
        assertEquals("2 ngày trước", "2024-05-18 12:00:00".compareWithTime(now))
        assertEquals("01/03/2024", "2024-03-01 08:00:00".compareWithTime(now))
        // Text that does not parse as a timestamp is returned unchanged.
        assertEquals("hôm qua", "hôm qua".compareWithTime(now))
    }

    @Test
    fun convertIntoKeysTheAnswersByQuestionAndLeavesGroupRowsOut() {
        // The first item is a group heading with no question id; the other two have ids 11 and 12,
        // one with an empty answer.
        val part = PartOfExamination(1, "Từ vựng", 10, 1, 0, null, 10, 5, listOf(
            ItemUnitTest(Question(textGroup = "Nhóm 1"), ""),
            ItemUnitTest(Question(id = 11), "ねこ"),
            ItemUnitTest(Question(id = 12), "")
        ))
        val answers = mutableMapOf<String, Any>()
        arrayOf(part).convertInto(answers)
        // Keys are question ids as strings; the heading row is absent and an empty answer is still
        // kept.
        assertEquals(mapOf("11" to "ねこ", "12" to ""), answers)
    }

    @Test
    fun convertResourceBuildsOnSuccessAndPassesTheOtherStatesOn() {
        assertEquals(Resource.success(3), Resource.success("abc").convertResource { Resource.success(3) })
        // A non-success resource keeps its status and message under the new type with null data,
        // and the builder's result is not used.
        assertEquals(Resource<Int>(Resource.Status.EXPIRED, null, "hết hạn"),
            Resource.expired<String>("hết hạn").convertResource { Resource.success(3) })
    }

    @Test
    fun saveToSharedPreferencesStoresEachTypeInTheAppsPreferences() {
        val context: Context = RuntimeEnvironment.getApplication()
        context.saveToSharedPreferences("dotPersonal", true)
        context.saveToSharedPreferences("key_check_app_version", 1_700_000_000_000L)
        context.saveToSharedPreferences("key_testing_mode", false, true)
        context.saveToSharedPreferences("key_name_user", "An")
        // Reading back through rikiSharedPreferences checks that saving and reading use the same
        // preferences file.
        val prefs = context.rikiSharedPreferences
        assertEquals(true, prefs.getBoolean("dotPersonal", false))
        assertEquals(1_700_000_000_000L, prefs.getLong("key_check_app_version", 0))
        assertEquals(false, prefs.getBoolean("key_testing_mode", true))
        assertEquals("An", prefs.getString("key_name_user", null))
    }
}
