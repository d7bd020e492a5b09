/*
 * Checks, with Robolectric on a 360x640dp xhdpi screen, the scoring, pass-mark and quiz rules of
 * the test and flashcard screens against fixed inputs whose expected results are worked out by
 * hand. One shared part, built with item, feeds both the repository scoring check and the check of
 * the answers map sent. The testing service and the flashcard view are filled in by proxy, which
 * hands each call's method name and arguments to a lambda. The dialog check shows real fragments
 * in an activity launched through RikiTestApp and polls until each has drawn its band.
 */
package vn.evtaria.riki._re.ui.screen

import android.widget.TextView
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import vn.evtaria.riki.R
import vn.evtaria.riki._re.RikiTestApp
import vn.evtaria.riki._re.base.extensions.convertInto
import vn.evtaria.riki._re.domain.ITestingService
import vn.evtaria.riki._re.domain.entities.flashcard.FlashCard
import vn.evtaria.riki._re.domain.entities.flashcard.FlashCardTesting
import vn.evtaria.riki._re.domain.entities.testgeneral.PartOfExamination
import vn.evtaria.riki._re.domain.entities.testunit.AnswerRS
import vn.evtaria.riki._re.domain.entities.testunit.ItemUnitTest
import vn.evtaria.riki._re.domain.entities.testunit.Question
import vn.evtaria.riki._re.domain.repository.test.TestRepository
import vn.evtaria.riki._re.ui.screen.flashcardstudy.FlashcardAdapter
import vn.evtaria.riki._re.ui.screen.flashcardstudy.StudyFlashCardContract
import vn.evtaria.riki._re.ui.screen.flashcardstudy.StudyFlashCardPresenter
import vn.evtaria.riki._re.ui.uicomponents.dialog.ResultTestDialog
import java.lang.reflect.Proxy

/** The rules the test and flashcard jobs rest on: answer matching, pass mark and bands, answers sent, quiz pass. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class TestRulesTest {

    /**
     * Every call to the proxy goes to call and returns null, including toString, equals and
     * hashCode. A method with a primitive return type would then throw NullPointerException, so
     * the proxy only fits where the methods used return objects or nothing.
     */
    private inline fun <reified T> proxy(crossinline call: (String, Array<Any?>?) -> Unit): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            call(method.name, args); null
        } as T

    /**
     * Builds one AnswerRS per pair, passing the pair's text and then its number. The scoring check
     * reads that number as the key's type. answer is the text the user gave.
     */
    private fun item(id: Int?, answer: String, vararg keys: Pair<String, Int>) =
        ItemUnitTest(Question(id = id, answerRS = keys.map { AnswerRS(null, it.first, it.second) }), answer)

    /**
     * The expected right count of 3 works out as follows. Item 10 scores 1, because dropping the
     * やま reading leaves 山. Item 14 scores 2, one for each matching key. Item 11 matches only a
     * type-0 key, item 12 differs in case, and item 13 is empty.
     */
    private val part = PartOfExamination(1, "Từ vựng", 0, 1, 0, null, 3, 2, listOf(
        item(null, ""),
        item(10, "山", "<ruby>山<rt>やま</rt></ruby>" to 1, "川" to 0),
        item(11, "川", "<b>水</b>" to 1, "川" to 0),
        item(12, "Arigatou", "arigatou" to 1),
        item(13, "", "" to 1),
        item(14, "に", "に" to 1, "に" to 1)))

    @Test
    fun aChoiceIsRightWhenItEqualsTheRenderedTextOfAKeyOfTypeOne() {
        val repository = TestRepository(proxy<ITestingService> { _, _ -> })
        // Only the first value the flow emits is read, and its data must be non-null or the test
        // stops with a NullPointerException.
        val result = runBlocking { repository.submitTestUnit(arrayOf(part)).first().data!! }
        // Ruby readings and tags are dropped, case counts, an empty answer never counts, each matching key counts.
        assertEquals(Triple("3", "6", 2), result[0])
    }

    @Test
    fun theAnswersSentAreTheQuestionsTextsWithoutGroupRows() {
        val map = mutableMapOf<String, Any>()
        arrayOf(part).convertInto(map)
        // The row with a null id is left out, while item 13's empty text is still sent, under its
        // id as a string key.
        assertEquals(mapOf("10" to "山", "11" to "川", "12" to "Arigatou", "13" to "", "14" to "に"), map)
    }

    @Test
    fun theResultDialogPassesAtThePassMarkAndShowsItsBand() {
        val activity = RikiTestApp.launch().get()
        // The band is also used as the fragment tag. The middle case fails the pass mark (4 < 5)
        // yet expects "Khá", so the band does not follow pass or fail alone.
        listOf(Triple(2, 3, 2) to "Tốt", Triple(4, 10, 5) to "Khá", Triple(1, 3, 2) to "Chưa tốt").forEach { (score, band) ->
            var passed: Boolean? = null
            val dialog = ResultTestDialog().setData(score).setResultCallback { passed = it }
            dialog.show(activity.supportFragmentManager, band)
            // show only commits a fragment transaction, so the view may not exist yet. The test
            // therefore polls until the title shows the expected band.
            RikiTestApp.waitUntil { dialog.view?.findViewById<TextView>(R.id.tvResultTitle)?.text?.toString() == band }
            // If the callback never runs, passed stays null and this check fails.
            assertEquals(score.first >= score.third, passed)
            assertEquals("${score.first}/${score.second}", dialog.requireView().findViewById<TextView>(R.id.textResult).text.toString())
            dialog.dismiss()
        }
    }

    @Test
    fun aQuizWithoutAPassMarkNeedsEveryCardRight() {
        var shown: List<Any?>? = null
        val presenter = StudyFlashCardPresenter()
        presenter.view = proxy<StudyFlashCardContract.View> { name, args -> if (name == "showResult") shown = args!!.toList() }
        val cards = listOf(FlashCardTesting("一", "Số một", textUserSelected = "Số một"),
            FlashCardTesting("二", "Số hai", textUserSelected = "Số ba"))
        // One right card out of two is expected to give (1, 2, false). The single right card on
        // its own gives (1, 1, true).
        presenter.calculationResult(cards)
        assertEquals(listOf(1, 2, false), shown)
        presenter.calculationResult(cards.take(1))
        assertEquals(listOf(1, 1, true), shown)
    }

    @Test
    fun aQuizOfADeckWithFewerThanFourDescriptionsOffersTheOnesItHas() {
        fun card(name: String, description: String) = FlashCard(name, null, null, description, null, null)
        // The deck has four cards but only two distinct non-empty descriptions, because "Số hai"
        // appears twice and 四 has an empty one.
        val deck = listOf(card("一", "Số một"), card("二", "Số hai"), card("三", "Số hai"), card("四", ""))
        var quiz: List<FlashCardTesting>? = null
        // Built on a worker, so a quiz that never gets built fails here instead of hanging the run.
        val worker = Thread { quiz = FlashcardAdapter().setData(deck).getData() }.apply { isDaemon = true }
        worker.start()
        // After five seconds the checks run anyway. An unfinished quiz is still null and fails the
        // size check, and because the thread is a daemon it cannot keep the JVM running.
        worker.join(5_000)
        assertEquals(4, quiz?.size)
        // Each question offers both descriptions once, its own among them, and leaves two slots empty.
        quiz!!.forEach { assertEquals(listOf("", "", "Số hai", "Số một"), listOf(it.textA, it.textB, it.textC, it.textD).sorted()) }
    }
}
