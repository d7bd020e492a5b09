package vn.evtaria.riki._re.ui.screen.testgeneral

import androidx.viewpager2.widget.ViewPager2
import vn.evtaria.riki.R
import vn.evtaria.riki._re.ui.screen.testunit.QuestionSessionAdapter

/**
 * Restyles the session page that comes into view, so its cells show the answers given meanwhile.
 */
class PageSessionChangeCallback(private val fragment: TestGeneralFragment) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        (fragment.view?.findViewById<ViewPager2>(R.id.testGeneralSessionQuestion)?.adapter as? QuestionSessionAdapter)
            ?.refreshQuestionSessionState(position)
    }
}
