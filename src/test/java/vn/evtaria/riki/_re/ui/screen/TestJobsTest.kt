package vn.evtaria.riki._re.ui.screen

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import vn.evtaria.riki.R
import vn.evtaria.riki._re.RikiTestApp
import vn.evtaria.riki._re.ui.screen.examinations.ExaminationsFragment
import vn.evtaria.riki._re.ui.screen.home.HomeFragment
import vn.evtaria.riki._re.ui.screen.test.TestFragment
import vn.evtaria.riki._re.ui.screen.testcomposite.CompositeTestFragment
import vn.evtaria.riki._re.ui.uicomponents.TestCollectionsView
import vn.evtaria.riki._re.ui.uicomponents.TestGeneralJLPTResultView
import vn.evtaria.riki._re.ui.uicomponents.dialog.TestGeneralDialog
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/** T1-T10: the test tab, examinations, exams, lesson exercises, history, ranking, hints. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class TestJobsTest {

    private fun openTestTab(stored: Map<String, Any> = RikiTestApp.loggedIn()): Pair<MainActivity, TestFragment> {
        val activity = RikiTestApp.launch(stored).get()
        val home = RikiTestApp.screen(activity) as HomeFragment
        home.requireView().findViewById<ViewPager2>(R.id.fragmentPager).currentItem = 1
        var test: TestFragment? = null
        RikiTestApp.waitUntil {
            test = home.childFragmentManager.fragments.filterIsInstance<TestFragment>().firstOrNull()
            test?.view?.findViewById<TestCollectionsView>(R.id.testCollectionsView)?.kindOfTest != null
        }
        return activity to test!!
    }

    private fun openLevel(activity: MainActivity, test: TestFragment, tile: Int = R.id.testN5Container): RecyclerView {
        test.requireView().findViewById<View>(tile).performClick()
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is ExaminationsFragment }
        val list = RikiTestApp.screen(activity)!!.requireView().findViewById<RecyclerView>(R.id.examinationRecyclerView)
        RikiTestApp.waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        return list
    }

    private fun clickItem(list: RecyclerView, position: Int) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 1280)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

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
    }

    @Test
    fun t2ALevelListsItsExaminationsAndAClosedOneDoesNotOpen() {
        val (activity, test) = openTestTab()
        val list = openLevel(activity, test)
        assertEquals(2, list.adapter!!.itemCount)
        clickItem(list, 1)
        RikiTestApp.idle(500)
        assertTrue(RikiTestApp.screen(activity) is ExaminationsFragment)
        clickItem(list, 0)
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is CompositeTestFragment }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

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
        test.requireView().findViewById<View>(R.id.testAbilityContainer).performClick()
        RikiTestApp.idle(100)
        clickItem(openLevel(activity, test), 0)
        RikiTestApp.waitUntil { RikiTestApp.screen(activity) is CompositeTestFragment }
        val exam = RikiTestApp.screen(activity) as CompositeTestFragment
        val content = exam.requireView().findViewById<RecyclerView>(R.id.contentTestCollectionsView)
        RikiTestApp.waitUntil { (content.adapter?.itemCount ?: 0) > 0 }
        return activity to exam
    }

    @Test
    fun t3AVerticalExamIsAnsweredSubmittedAndCertified() {
        val (_, exam) = openVerticalExam()
        val view = exam.requireView()
        val content = view.findViewById<RecyclerView>(R.id.contentTestCollectionsView)
        clickItem(content, 1)
        val first = content.findViewHolderForAdapterPosition(1)!!.itemView
        first.findViewById<TextView>(R.id.answerA).performClick()
        assertEquals("の", first.findViewById<TextView>(R.id.answerA).text.toString())
        view.findViewById<View>(R.id.iconActionCompositeTest).performClick()
        confirmDialog(exam)
        RikiTestApp.waitUntil { view.findViewById<View>(R.id.iconActionCompositeTest).tag == "LastIndex" }
        view.findViewById<View>(R.id.iconActionCompositeTest).performClick()
        confirmDialog(exam)
        RikiTestApp.waitUntil { view.findViewWithTag<View>(TestGeneralJLPTResultView::class.toString()) != null }
        val result = texts(view.findViewWithTag<View>(TestGeneralJLPTResultView::class.toString()))
        assertTrue("25" in result && "不合格　Not Pass" in result)
    }
}
