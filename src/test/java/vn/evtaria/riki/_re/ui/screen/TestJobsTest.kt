/*
 * Robolectric tests that walk the app's test features end to end against a local stub server: the
 * test tab's kinds and levels, examination lists, vertical and horizontal exams, lesson exercises
 * reached through the course viewer, result history, ranking filters and first-run hints. The
 * helpers build on each other. openTestTab launches the activity and opens the test page,
 * openLevel taps a level tile into its examination list, and clickItem lays a list out before
 * tapping a row. openVerticalExam and takeVerticalExam go on to open and finish an exam, while the
 * lesson helpers open an exercise, submit it and check the result. The controller field is shared
 * state, set by openTestTab, that later lets a test pause, stop, restart or destroy the same
 * activity.
 */
package vn.evtaria.riki._re.ui.screen

import android.provider.MediaStore
import android.Manifest
import android.content.Intent
import org.robolectric.Shadows.shadowOf
import android.view.MotionEvent
import android.view.View
import com.contrarywind.view.WheelView
import org.robolectric.shadows.ShadowDialog
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.ui.screen.personal.PersonalFragment
import vn.evtaria.riki._re.ui.screen.ranking.RankingFragment
import vn.evtaria.riki._re.ui.screen.testgeneral.TestGeneralFragment
import vn.evtaria.riki._re.ui.screen.testhistory.TestHistoryFragment
import vn.evtaria.riki._re.ui.screen.testunit.ContentQuestionsAdapter
import vn.evtaria.riki._re.ui.screen.testunit.TestUnitFragment
import vn.evtaria.riki._re.ui.uicomponents.dialog.ResultTestDialog
import vn.evtaria.riki._re.ui.uicomponents.dialog.RikiAlertDialog
import android.widget.TextView
import android.os.Bundle
import android.widget.ImageView
import com.google.firebase.messaging.RemoteMessage
import org.robolectric.Robolectric
import vn.evtaria.riki._re.base.RikiFirebaseMessagingService
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import vn.evtaria.riki.R
import vn.evtaria.riki._re.RikiTestApp
import vn.evtaria.riki._re.ui.screen.AccountJobsTest.Companion.shows
import vn.evtaria.riki._re.ui.screen.courseviewer.CourseViewerFragment
import vn.evtaria.riki._re.ui.screen.examinations.ExaminationsFragment
import vn.evtaria.riki._re.ui.screen.home.HomeFragment
import vn.evtaria.riki._re.ui.screen.test.TestFragment
import vn.evtaria.riki._re.ui.screen.testcomposite.CompositeTestFragment
import vn.evtaria.riki._re.ui.uicomponents.TestCollectionsView
import vn.evtaria.riki._re.domain.entities.test.KindOfTest
import vn.evtaria.riki._re.domain.entities.test.TestLevel
import vn.evtaria.riki._re.ui.uicomponents.TestGeneralJLPTResultView
import vn.evtaria.riki._re.ui.uicomponents.dialog.TestGeneralDialog
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/** T1-T10: the test tab, examinations, exams, lesson exercises, history, ranking, hints. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class TestJobsTest {

    /**
     * Set only by openTestTab, directly or through the exam helpers. A test that launches another
     * way must not touch it, or the lateinit read throws UninitializedPropertyAccessException.
     */
    private lateinit var controller: ActivityController<MainActivity>

    /**
     * Launches with the given stored preferences, logged in by default, and turns the home pager
     * to index 1, where TestFragment lives.
     */
    private fun openTestTab(stored: Map<String, Any> = RikiTestApp.loggedIn()): Pair<MainActivity, TestFragment> {
        controller = RikiTestApp.launch(stored)
        val activity = controller.get()
        val home = RikiTestApp.screen(activity) as HomeFragment
        home.requireView().findViewById<ViewPager2>(R.id.fragmentPager).currentItem = 1
        var test: TestFragment? = null
        // Polls until the TestFragment exists and its collections view holds a kind of test, the
        // sign that its data has arrived. This is why test!! below cannot be null once the wait
        // returns.
        RikiTestApp.waitUntil {
            test = home.childFragmentManager.fragments.filterIsInstance<TestFragment>().firstOrNull()
            test?.view?.findViewById<TestCollectionsView>(R.id.testCollectionsView)?.kindOfTest != null
        }
        return activity to test!!
    }

    /**
     * Taps a level tile (N5 unless told otherwise) and waits for both the ExaminationsFragment and
     * a non-empty examination list.
     */
    private fun openLevel(activity: MainActivity, test: TestFragment, tile: Int = R.id.testN5Container): RecyclerView {
        test.requireView().findViewById<View>(tile).performClick()
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is ExaminationsFragment }
        val list = RikiTestApp.screen(activity)!!.requireView().findViewById<RecyclerView>(R.id.examinationRecyclerView)
        RikiTestApp.waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        return list
    }

    private fun clickItem(list: RecyclerView, position: Int) {
        // Lays the list out first so a holder exists for the position; without it
        // findViewHolderForAdapterPosition can return null and the !! throws.
        RikiTestApp.layOut(list)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * Tapping the ability kind is expected to make the first level's type 2. The list swap that
     * follows checks that tiles for missing levels are hidden.
     */
    @Test
    fun t1TheTestTabShowsKindsAndLevels() {
        val (_, test) = openTestTab()
        val view = test.requireView()
        assertEquals("JLPT", view.findViewById<TextView>(R.id.textTestJLPT).text.toString())
        assertEquals("Xếp hạng", view.findViewById<TextView>(R.id.textRanking).text.toString())
        assertEquals("N5", view.findViewById<TextView>(R.id.textTestN5).text.toString())
        view.findViewById<View>(R.id.testAbilityContainer).performClick()
        RikiTestApp.idle(100)
        assertEquals(2, view.findViewById<TestCollectionsView>(R.id.testCollectionsView).kindOfTest!!.listLevels!![0].type)
        // A kind with two levels, shown after one with five, leaves only its own two tiles.
        test.changeListForKindOfTest(KindOfTest("Xếp hạng", listOf(TestLevel(21, "N5", "N5", 3), TestLevel(22, "N4", "N4", 3))))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.testN4Container).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.testN3Container).visibility)
    }

    @Test
    fun t2ALevelListsItsExaminationsAndAClosedOneDoesNotOpen() {
        val (activity, test) = openTestTab()
        val list = openLevel(activity, test)
        // The N5 list has two examinations. Per the test name, the one at position 1 is closed, so
        // tapping it leaves the examination list in place while position 0 opens the exam.
        assertEquals(2, list.adapter!!.itemCount)
        clickItem(list, 1)
        RikiTestApp.idle(500)
        assertTrue(RikiTestApp.screen(activity) is ExaminationsFragment)
        clickItem(list, 0)
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is CompositeTestFragment }
    }

    /**
     * Collects texts depth first in child order; Button and other TextView subclasses count as
     * TextView, and any other non-group view adds nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Finds the latest TestGeneralDialog of the fragment that already has a view, taps its
     * positive button and idles 300 ms for the answer to take effect.
     */
    private fun confirmDialog(fragment: Fragment) {
        var dialog: TestGeneralDialog? = null
        RikiTestApp.waitUntil {
            dialog = fragment.childFragmentManager.fragments.filterIsInstance<TestGeneralDialog>().lastOrNull()
            dialog?.view != null
        }
        dialog!!.requireView().findViewById<View>(R.id.buttonPositiveTestGeneral).performClick()
        RikiTestApp.idle(300)
    }

    /** Opens the ability N5 exam (2 parts) in the vertical screen. */
    private fun openVerticalExam(): Pair<MainActivity, CompositeTestFragment> {
        val (activity, test) = openTestTab()
        // Selecting the ability kind first makes the N5 tile open the ability exam; the break test
        // skips this tap and so opens the JLPT one.
        test.requireView().findViewById<View>(R.id.testAbilityContainer).performClick()
        RikiTestApp.idle(100)
        clickItem(openLevel(activity, test), 0)
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is CompositeTestFragment }
        val exam = RikiTestApp.screen(activity) as CompositeTestFragment
        val content = exam.requireView().findViewById<RecyclerView>(R.id.contentTestCollectionsView)
        RikiTestApp.waitUntil { (content.adapter?.itemCount ?: 0) > 0 }
        return activity to exam
    }

    /** Answers one question of the ability N5 exam (2 parts) in the vertical screen, submits, returns the result view. */
    private fun takeVerticalExam(): Pair<MainActivity, View> {
        // Row 0 of the content list is not the first question here: the first question's answer A
        // sits at position 1.
        val (activity, exam) = openVerticalExam()
        val view = exam.requireView()
        val content = view.findViewById<RecyclerView>(R.id.contentTestCollectionsView)
        clickItem(content, 1)
        val first = content.findViewHolderForAdapterPosition(1)!!.itemView
        first.findViewById<TextView>(R.id.answerA).performClick()
        assertEquals("の", first.findViewById<TextView>(R.id.answerA).text.toString())
        // The first action tap plus confirmation ends part one. The button's tag then becomes
        // "LastIndex", marking the last part, and a second tap plus confirmation submits the exam.
        view.findViewById<View>(R.id.iconActionCompositeTest).performClick()
        confirmDialog(exam)
        RikiTestApp.waitUntil { view.findViewById<View>(R.id.iconActionCompositeTest).tag == "LastIndex" }
        view.findViewById<View>(R.id.iconActionCompositeTest).performClick()
        confirmDialog(exam)
        RikiTestApp.waitUntil { view.findViewWithTag<View>(TestGeneralJLPTResultView::class.toString()) != null }
        return activity to view.findViewWithTag(TestGeneralJLPTResultView::class.toString())
    }

    @Test
    fun t3AVerticalExamIsAnsweredSubmittedAndCertified() {
        // The single answer from takeVerticalExam is expected to give a score of 25 and the
        // failing verdict.
        val result = texts(takeVerticalExam().second)
        assertTrue("25" in result && "不合格　Not Pass" in result)
    }

    @Test
    fun t3TimeRunningOutMovesToTheNextPartAndSubmitsAfterTheLast() {
        val (_, exam) = openVerticalExam()
        val view = exam.requireView()
        // Waits 15 min plus 2 s, past the first part's time limit, which should move the exam to
        // its last part without any tap.
        RikiTestApp.idle(15 * 60_000L + 2_000)
        RikiTestApp.waitUntil { view.findViewById<View>(R.id.iconActionCompositeTest).tag == "LastIndex" }
        // The same span again exhausts the last part, which should submit on its own; with nothing
        // answered, the score shown includes "0".
        RikiTestApp.idle(15 * 60_000L + 2_000)
        RikiTestApp.waitUntil { view.findViewWithTag<View>(TestGeneralJLPTResultView::class.toString()) != null }
        assertTrue("0" in texts(view.findViewWithTag(TestGeneralJLPTResultView::class.toString())))
    }

    @Test
    fun t3TheBreakCountdownEndsWithTheScreenThatShowsIt() {
        val (activity, test) = openTestTab()
        clickItem(openLevel(activity, test), 0)
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is CompositeTestFragment }
        val exam = RikiTestApp.screen(activity) as CompositeTestFragment
        val content = exam.requireView().findViewById<RecyclerView>(R.id.contentTestCollectionsView)
        RikiTestApp.waitUntil { (content.adapter?.itemCount ?: 0) > 0 }
        // The JLPT N5 exam: its first part (20 minutes) has no break, its second (40 minutes) a five-minute one.
        RikiTestApp.idle(20 * 60_000L + 2_000)
        RikiTestApp.idle(40 * 60_000L + 2_000)
        // Waits for a TestGeneralDialog with a view to show, which is how the break between the
        // parts appears.
        RikiTestApp.waitUntil { exam.childFragmentManager.fragments.filterIsInstance<TestGeneralDialog>().any { it.view != null } }
        // The app is closed during the break: the countdown stops with it.
        controller.pause().stop().destroy()
        // Lets the full five-minute break elapse after the activity is destroyed. The test has no
        // assertion, so it passes as long as nothing fails while the stopped countdown would have
        // fired.
        RikiTestApp.idle(5 * 60_000L)
    }

    @Test
    fun t7ACertificateIsSavedUnderTheNameItsSheetShowsAndSharedAsAnImage() {
        val (activity, result) = takeVerticalExam()
        // Grants storage write so the download path is not stopped by a permission request.
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        result.findViewById<View>(R.id.buttonTestJLPTDownload).performClick()
        // The save sheet is a plain Dialog, so it is reached through ShadowDialog rather than the
        // fragment manager.
        RikiTestApp.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val sheet = ShadowDialog.getLatestDialog()
        val shown = sheet.findViewById<TextView>(R.id.textPathFile).text.toString()
        sheet.findViewById<View>(R.id.btnSaveToStore).performClick()
        val resolver = shadowOf(activity.contentResolver)
        RikiTestApp.waitUntil { resolver.insertStatements.isNotEmpty() }
        val saved = resolver.insertStatements.last().contentValues
        // The path the sheet shows must equal "/" + RELATIVE_PATH + "/" + DISPLAY_NAME of the
        // MediaStore insert; a relative path "Pictures/x" and name "a.png" give
        // "/Pictures/x/a.png".
        assertEquals(shown, "/${saved.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)}/${saved.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)}")
        result.findViewById<View>(R.id.buttonShareTestJLPT).performClick()
        var started: Intent? = null
        // Polls the shadow activity for the next started intent; the value is consumed, so it is
        // kept in started once non-null.
        RikiTestApp.waitUntil {
            started = shadowOf(activity).nextStartedActivity
            started != null
        }
        assertEquals(Intent.ACTION_CHOOSER, started!!.action)
        // The chooser wraps the actual send intent in EXTRA_INTENT, which must carry a PNG type
        // and a stream Uri.
        val send = started!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", send.type)
        assertTrue(send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM) != null)
    }

    /**
     * Reads a stub-server path directly over HTTP with a Bearer header. A null token is sent as
     * "Bearer null", and an error status makes inputStream throw IOException.
     */
    private fun serverGet(path: String, token: Any?): String {
        val connection = java.net.URL(stubserver.StubServer.baseUrl() + path).openConnection() as java.net.HttpURLConnection
        connection.setRequestProperty("Authorization", "Bearer $token")
        return connection.inputStream.reader().readText()
    }

    @Test
    fun t4AHorizontalExamGoesThroughPagesAndIsSubmitted() {
        // Turning testing mode off is expected to open the horizontal TestGeneralFragment. Marking
        // its tutorial done keeps the hints from covering the screen, which t10 checks separately.
        val stored = RikiTestApp.loggedIn() + mapOf("key_testing_mode" to false, "key_done_tutorial_test_gen" to true)
        val (activity, test) = openTestTab(stored)
        test.requireView().findViewById<View>(R.id.testAbilityContainer).performClick()
        RikiTestApp.idle(100)
        clickItem(openLevel(activity, test), 0)
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is TestGeneralFragment }
        val exam = RikiTestApp.screen(activity) as TestGeneralFragment
        val view = exam.requireView()
        val pager = view.findViewById<ViewPager2>(R.id.testGeneralUnitQuestion)
        RikiTestApp.waitUntil { (pager.adapter?.itemCount ?: 0) == 2 }
        RikiTestApp.idle(300)
        // ViewPager2 keeps its pages in an internal RecyclerView, its only child, so page 0's
        // holder is read from there.
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        page.findViewById<TextView>(R.id.answerA).performClick()
        // As in the vertical exam, the first action tap plus confirmation ends part one and the
        // second submits.
        view.findViewById<View>(R.id.iconActions).performClick()
        confirmDialog(exam)
        view.findViewById<View>(R.id.iconActions).performClick()
        confirmDialog(exam)
        RikiTestApp.waitUntil { view.findViewWithTag<View>(TestGeneralJLPTResultView::class.toString()) != null }
        val result = texts(view.findViewWithTag<View>(TestGeneralJLPTResultView::class.toString()))
        assertTrue("25" in result && "不合格　Not Pass" in result)
        // key_data_post true means the result reached the server; t8 shows it false while the
        // server is down.
        assertTrue(activity.getSharedPreferences(RikiTestApp.PREFS, 0).getBoolean("key_data_post", false))
        // Leaving the app and coming back starts no countdown behind the result.
        val timer = view.findViewById<TextView>(R.id.textCountDownTimer)
        val time = timer.text.toString()
        // Runs the full lifecycle to background and back; the timer text must stay as it was 3 s
        // later.
        controller.pause().stop().restart().start().resume()
        RikiTestApp.idle(3_000)
        assertEquals(time, timer.text.toString())
    }

    /** From the Online tab through the course and lesson "Bài 1" (or [lesson]) to the viewer, where its exercise is tapped. */
    private fun openExerciseFromTheViewer(stored: Map<String, Any>, lesson: Int = 0): Pair<MainActivity, RecyclerView> {
        // Binds the video service before the viewer opens, then opens the course lesson chosen by
        // lesson.
        val activity = RikiTestApp.launch(stored).get()
        RikiTestApp.bindVideoService()
        val lessons = RikiTestApp.openLesson(activity, lesson = lesson).requireView().findViewById<RecyclerView>(R.id.collectionLessons)
        RikiTestApp.waitUntil { (lessons.adapter?.itemCount ?: 0) > 0 }
        // Taps the first lesson row and then reads its nested item list. Position 2 of that list
        // is the exercise, the same row closeAndSeeTheExerciseDone later checks.
        clickItem(lessons, 0)
        val items = lessons.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.collectionVideos)
        clickItem(items, 2)
        return activity to items
    }

    /** Taps done on the exercise, confirms, and returns the result once it is shown. */
    private fun submitAndConfirm(exercise: Fragment): ResultTestDialog {
        // Done raises a RikiAlertDialog whose positive button confirms; only after that does a
        // ResultTestDialog with a view appear among the exercise's child fragments.
        exercise.requireView().findViewById<View>(R.id.textAction).performClick()
        var alert: RikiAlertDialog? = null
        RikiTestApp.waitUntil {
            alert = exercise.childFragmentManager.fragments.filterIsInstance<RikiAlertDialog>().lastOrNull()
            alert?.view != null
        }
        alert!!.requireView().findViewById<View>(R.id.alertDialogButtonPositive).performClick()
        var dialog: ResultTestDialog? = null
        RikiTestApp.waitUntil {
            dialog = exercise.childFragmentManager.fragments.filterIsInstance<ResultTestDialog>().lastOrNull()
            dialog?.view != null
        }
        return dialog!!
    }

    /** Submits the answered exercise, confirms, waits for the result 2/3 and for the pass marked on the server. */
    private fun submitTwoOfThreeAndSeeThePassMarked(exercise: Fragment, stored: Map<String, Any>): ResultTestDialog {
        // Waits for the device-side score "2/3", then polls the stub server until item 50003
        // reports completed 1. The pattern's [^}]* keeps both fields inside one JSON object.
        val dialog = submitAndConfirm(exercise)
        RikiTestApp.waitUntil { dialog.requireView().findViewById<TextView>(R.id.textResult).text.toString() == "2/3" }
        RikiTestApp.waitUntil {
            Regex("\"id\":50003[^}]*\"completed\":1").containsMatchIn(
                serverGet("online/course-detail?id_course=111&id_part=1111", stored[Constant.KEY_TOKEN_RIKI_SERVER]))
        }
        return dialog
    }

    /** Closes the result and checks that the viewer beneath shows the exercise as done. */
    private fun closeAndSeeTheExerciseDone(activity: MainActivity, dialog: ResultTestDialog, items: RecyclerView) {
        // Closing the result returns to the course viewer. The row at position 2 is laid out on
        // every poll, because the list may be rebound when the completion arrives, until its lock
        // icon shows.
        dialog.requireView().findViewById<View>(R.id.buttonCloseTestDialog).performClick()
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is CourseViewerFragment }
        RikiTestApp.waitUntil {
            RikiTestApp.layOut(items)
            items.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.iconLockVideo).visibility == View.VISIBLE
        }
    }

    @Test
    fun t5AVerticalLessonExerciseIsScoredOnTheDeviceAndAPassIsMarked() {
        // The content list counts four rows: one leading row plus the three questions at positions
        // 1 to 3.
        val stored = RikiTestApp.loggedIn()
        val (activity, items) = openExerciseFromTheViewer(stored)
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is CompositeTestFragment }
        val exercise = RikiTestApp.screen(activity) as CompositeTestFragment
        val view = exercise.requireView()
        val content = view.findViewById<RecyclerView>(R.id.contentTestCollectionsView)
        RikiTestApp.waitUntil { (content.adapter?.itemCount ?: 0) == 4 }
        // Two of three right: a, ka and a wrong "shi"; the pass mark (reference_point) is 2.
        listOf(1 to R.id.answerA, 2 to R.id.answerB, 3 to R.id.answerA).forEach { (position, answer) ->
            clickItem(content, position)
            content.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(answer).performClick()
        }
        val dialog = submitTwoOfThreeAndSeeThePassMarked(exercise, stored)
        // A 2/3 score that reaches the pass mark is expected to show this title.
        RikiTestApp.waitUntil { dialog.requireView().findViewById<TextView>(R.id.tvResultTitle).text.toString() == "Tốt" }
        closeAndSeeTheExerciseDone(activity, dialog, items)
    }

    @Test
    fun t6AHorizontalLessonExerciseIsScoredOnTheDeviceAndAPassIsMarked() {
        // Testing mode off opens the horizontal TestUnitFragment; its tutorial flag is preset so
        // no hint overlay blocks the taps.
        val stored = RikiTestApp.loggedIn() + mapOf("key_done_tutorial_test_unit" to true, "key_testing_mode" to false)
        val (activity, items) = openExerciseFromTheViewer(stored)
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is TestUnitFragment }
        val exercise = RikiTestApp.screen(activity) as TestUnitFragment
        val view = exercise.requireView()
        val pager = view.findViewById<ViewPager2>(R.id.pageContentQuestions)
        RikiTestApp.waitUntil { (pager.adapter?.itemCount ?: 0) == 3 }
        // Moves to each page without animation and idles 200 ms so the page's holder is bound
        // before its answer is tapped.
        listOf(R.id.answerA, R.id.answerB, R.id.answerA).forEachIndexed { position, answer ->
            pager.setCurrentItem(position, false)
            RikiTestApp.idle(200)
            (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position)!!.itemView
                .findViewById<TextView>(answer).performClick()
        }
        closeAndSeeTheExerciseDone(activity, submitTwoOfThreeAndSeeThePassMarked(exercise, stored), items)
    }

    @Test
    fun t6AnAnswerTappedAsARetryRedrawsTheQuestionsIsTakenOnceTheyAreRedrawn() {
        val stored = RikiTestApp.loggedIn() + mapOf("key_done_tutorial_test_unit" to true, "key_testing_mode" to false)
        val (activity, _) = openExerciseFromTheViewer(stored)
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is TestUnitFragment }
        val exercise = RikiTestApp.screen(activity) as TestUnitFragment
        val pager = exercise.requireView().findViewById<ViewPager2>(R.id.pageContentQuestions)
        RikiTestApp.waitUntil { (pager.adapter?.itemCount ?: 0) == 3 }
        RikiTestApp.idle(200)
        // Looks up answer A anew on each call, so it returns whichever view currently shows the
        // first question.
        fun answerA() = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<TextView>(R.id.answerA)
        // Keeps the view from before the retry, which the retry replaces when the questions are
        // redrawn.
        val shown = answerA()
        // Nothing answered: done, confirmed, and retried from the result.
        submitAndConfirm(exercise).requireView().findViewById<View>(R.id.buttonRetryTestDialog).performClick()
        // The first question is tapped while its page waits to be redrawn, then again once it is.
        shown.performClick()
        // After 600 ms the questions are redrawn. Tapping the fresh view must record its text as
        // the first question's selected answer, and the earlier tap on the old view must not break
        // that.
        RikiTestApp.idle(600)
        answerA().performClick()
        assertEquals(answerA().text.toString(), (pager.adapter as ContentQuestionsAdapter).getData()!![0].answerUserSelected)
    }

    @Test
    fun t6TheGroupPictureOpensInTheViewerAfterAReturnToTheExercise() {
        val stored = RikiTestApp.loggedIn() + mapOf("key_done_tutorial_test_unit" to true, "key_testing_mode" to false,
            "key_done_tutorial_comment" to true, "key_done_tutorial_document" to true)
        // Lesson 1 is used because its first question belongs to a group with a picture. The
        // comment and document tutorials are preset so their hints stay out of the way.
        val (activity, _) = openExerciseFromTheViewer(stored, lesson = 1)
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is TestUnitFragment }
        val exercise = RikiTestApp.screen(activity) as TestUnitFragment
        /** Taps the picture of the first question's group and returns the viewer's backdrop in the screen. */
        fun tapThePicture(): View? {
            // Waits for the picture to load before tapping; the viewer's backdrop is looked up in
            // the exercise's current view.
            val view = exercise.requireView()
            val picture = view.findViewById<ImageView>(R.id.imageQuestionGroup)
            RikiTestApp.waitUntil { picture.drawable != null }
            picture.performClick()
            RikiTestApp.idle(300)
            return view.findViewById(R.id.photoViewerContainer)
        }
        assertTrue(tapThePicture()!!.isShown)
        // Back closes the picture viewer and leaves the exercise showing.
        activity.onBackPressed()
        RikiTestApp.idle(300)
        // A reply arrives as an in-app banner; its tap opens the thread over the exercise, and back comes back to it.
        val firstView = exercise.requireView()
        // Delivers a message straight to the messaging service with notification title, body and
        // click action plus the comment's course, part, topic and parent ids as data fields.
        val service = Robolectric.buildService(RikiFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Trả lời bình luận")
            putString("gcm.n.body", "Có người đã trả lời bạn")
            putString("gcm.n.click_action", "REPLY_COMMENT_HANDLER")
            mapOf("id_notification" to "5", "id_part" to "1111", "id_course" to "111", "id_topic" to "50001",
                "id_parent" to "3").forEach { (key, value) -> putString(key, value) }
        }))
        val banners = activity.findViewById<ViewGroup>(R.id.alertNotification)
        RikiTestApp.waitUntil { activity.shows("Trả lời bình luận") }
        RikiTestApp.idle(600)
        // The newest banner is the last child of the banner container.
        RikiTestApp.fingerTap(activity, banners.getChildAt(banners.childCount - 1))
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is CourseViewerFragment }
        // Three backs unwind from the opened thread back to the exercise.
        repeat(3) {
            activity.onBackPressed()
            RikiTestApp.idle(800)
        }
        // The same fragment instance must be on screen with a new view, so the picture tap below
        // is checked on the rebuilt view.
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) === exercise && exercise.view !== firstView }
        assertTrue(tapThePicture()?.isShown == true)
    }

    @Test
    fun t8AResultThatCouldNotBeSentIsResentByTheHistory() {
        val (activity, exam) = openVerticalExam()
        val view = exam.requireView()
        view.findViewById<View>(R.id.iconActionCompositeTest).performClick()
        confirmDialog(exam)
        RikiTestApp.waitUntil { view.findViewById<View>(R.id.iconActionCompositeTest).tag == "LastIndex" }
        // Keeps the port so the server can be restarted at the same address the app uses.
        val port = stubserver.StubServer.port()
        stubserver.StubServer.stop()
        view.findViewById<View>(R.id.iconActionCompositeTest).performClick()
        confirmDialog(exam)
        val prefs = activity.getSharedPreferences(RikiTestApp.PREFS, 0)
        // With the server down, the submission is kept locally under key_data_testing (matched by
        // exam id 511), and key_data_post stays false.
        RikiTestApp.waitUntil { prefs.getString("key_data_testing", "")!!.contains("\"id_exam\":\"511\"") }
        assertFalse(prefs.getBoolean("key_data_post", true))
        stubserver.StubServer.start(port)
        // A fresh launch with no stored map is used, after which the home pager is turned to index
        // 4, the personal page.
        val home = RikiTestApp.screen(RikiTestApp.launch().get()) as HomeFragment
        home.requireView().findViewById<ViewPager2>(R.id.fragmentPager).currentItem = 4
        var options: View? = null
        RikiTestApp.waitUntil {
            options = home.childFragmentManager.fragments.filterIsInstance<PersonalFragment>().firstOrNull()?.view
                ?.findViewById(R.id.itemHistoryTest)
            options != null
        }
        options!!.performClick()
        RikiTestApp.waitUntil { RikiTestApp.screen(home.requireActivity()) is TestHistoryFragment }
        val list = RikiTestApp.screen(home.requireActivity())!!.requireView().findViewById<RecyclerView>(R.id.testHistoryRecyclerView)
        // Once the history shows two entries, the kept result is expected to have been sent,
        // flipping key_data_post to true.
        RikiTestApp.waitUntil { (list.adapter?.itemCount ?: 0) == 2 }
        assertTrue(prefs.getBoolean("key_data_post", false))
    }

    @Test
    fun t9TheRankingOfALevelIsFilteredWithTheWheelPicker() {
        val (activity, test) = openTestTab()
        // In ranking mode, a level tile opens the ranking for that level; the first title expected
        // is the N5 JLPT examination.
        test.requireView().findViewById<View>(R.id.ranking).performClick()
        RikiTestApp.idle(100)
        test.requireView().findViewById<View>(R.id.testN5Container).performClick()
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is RankingFragment }
        val view = RikiTestApp.screen(activity)!!.requireView()
        val title = view.findViewById<TextView>(R.id.textExamination)
        RikiTestApp.waitUntil { title.text.toString() == "Đề thi thử JLPT N5 - Đề 01" }
        view.findViewById<View>(R.id.iconAction).performClick()
        RikiTestApp.idle(300)
        val sheet = ShadowDialog.getLatestDialog()
        val wheel = sheet.findViewById<WheelView>(R.id.categoryPickerView)
        RikiTestApp.waitUntil { wheel.height > 0 }
        // Presses and releases 10 ms apart at the wheel's bottom edge, height minus 1 px. The test
        // expects this to select the entry below the current one, which confirm then applies to
        // the title.
        val y = wheel.height - 1f
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, y, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10f, y, 0))
        RikiTestApp.idle(500)
        sheet.findViewById<View>(R.id.buttonPickerConfirm).performClick()
        RikiTestApp.idle(300)
        assertEquals("Kiểm tra năng lực N5 - Đề 01", title.text.toString())
    }

    @Test
    fun t9ALevelWithoutRankedExaminationsSaysSo() {
        val (activity, test) = openTestTab()
        test.requireView().findViewById<View>(R.id.ranking).performClick()
        RikiTestApp.idle(100)
        // N3 has no ranked examinations here, so the empty notice is shown instead of a ranking.
        test.requireView().findViewById<View>(R.id.testN3Container).performClick()
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is RankingFragment }
        val notice = RikiTestApp.screen(activity)!!.requireView().findViewById<TextView>(R.id.textEmptyDataRanking)
        RikiTestApp.waitUntil { notice.isShown }
        assertEquals("Chưa có bảng xếp hạng", notice.text.toString())
        // With nothing to filter, the filter opens no picker.
        RikiTestApp.screen(activity)!!.requireView().findViewById<View>(R.id.iconAction).performClick()
        RikiTestApp.idle(300)
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)
    }

    @Test
    fun t10TheHorizontalExamsHintsShowOnce() {
        // Only testing mode is turned off and the tutorial flag is left unset, so the hints appear
        // on the horizontal exam.
        val stored = RikiTestApp.loggedIn() + mapOf("key_testing_mode" to false)
        val (activity, test) = openTestTab(stored)
        test.requireView().findViewById<View>(R.id.testAbilityContainer).performClick()
        RikiTestApp.idle(100)
        clickItem(openLevel(activity, test), 0)
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is TestGeneralFragment }
        val hints = activity.getTutorialView()
        RikiTestApp.waitUntil { hints.visibility == View.VISIBLE }
        // Two taps step through the hints, leaving them invisible and storing
        // key_done_tutorial_test_gen so they do not show again.
        hints.performClick()
        hints.performClick()
        assertEquals(View.INVISIBLE, hints.visibility)
        assertTrue(activity.getSharedPreferences(RikiTestApp.PREFS, 0).getBoolean("key_done_tutorial_test_gen", false))
    }
}
