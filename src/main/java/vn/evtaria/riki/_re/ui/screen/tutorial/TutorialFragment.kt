/*
 * Wires a ViewPager2 of guide pages to a single next/start button. initViews attaches the adapter,
 * initData asks the presenter for the guide, and bindDataGuide later fills the adapter. The button
 * label is recomputed from the pager position after each of these steps and on every page change.
 */
package vn.evtaria.riki._re.ui.screen.tutorial

import android.os.Bundle
import androidx.viewpager2.widget.ViewPager2
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.BaseFragment
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.base.extensions.rikiSharedPreferencesEditor
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.tutorial.GuideData
import vn.evtaria.riki._re.ui.screen.home.HomeFragment
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView

/**
 * Shows the guide pages one by one. The last page's button records the tutorial as done and opens
 * Home, so the tutorial is not shown again.
 */
class TutorialFragment :
    BaseFragment<TutorialContract.View, TutorialContract.Presenter<TutorialContract.View>>(),
    TutorialContract.View {

    override var presenter: TutorialContract.Presenter<TutorialContract.View>? = TutorialPresenter()

    private val tutorialAdapter = TutorialAdapter()

    override fun getLayoutResId(): Int = R.layout.screen_tutorial

    override fun isShowActionBar(): Boolean = false

    override fun initViews() {
        // The adapter is still empty here, so the label shows the start text (0 < -1 is false)
        // until bindDataGuide fills it.
        requireView().findViewById<ViewPager2>(R.id.tutorialPager).adapter = tutorialAdapter
        updateButtonText()
    }

    override fun initActions() {
        requireView().findViewById<ViewPager2>(R.id.tutorialPager)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    updateButtonText()
                }
            })
        requireView().findViewById<RikiTextView>(R.id.buttonNextTutorial).setOnSingleClickListener {
            val pager = requireView().findViewById<ViewPager2>(R.id.tutorialPager)
            // Example: with 4 pages the button advances from pages 0 to 2 and finishes on page 3.
            // With no pages it finishes straight away.
            if (pager.currentItem < tutorialAdapter.itemCount - 1) {
                pager.currentItem = pager.currentItem + 1
            } else {
                finishTutorial()
            }
        }
    }

    override fun initData(argument: Bundle?) {
        presenter?.requestGuide()
    }

    override fun bindDataGuide(guideData: GuideData) {
        // A missing tutorial list becomes an empty one, and the whole adapter is redrawn.
        tutorialAdapter.setData(guideData.listTutorials ?: mutableListOf()).notifyDataSetChanged()
        // The page count just changed, so whether the current page is the last one may have
        // changed too.
        updateButtonText()
    }

    private fun updateButtonText() {
        // Returns without effect while the fragment has no view.
        val pager = view?.findViewById<ViewPager2>(R.id.tutorialPager) ?: return
        view?.findViewById<RikiTextView>(R.id.buttonNextTutorial)?.setText(
            if (pager.currentItem < tutorialAdapter.itemCount - 1) R.string.tutorial_screen_text_next
            else R.string.tutorial_screen_text_start
        )
    }

    private fun finishTutorial() {
        // The done flag is written before navigating; with no context the write is skipped.
        context?.rikiSharedPreferencesEditor?.putBoolean(Constant.KEY_DONE_TUTORIAL, true)?.apply()
        // replace removes the tutorial from the container, and with no back-stack entry, back does
        // not return here.
        activity?.supportFragmentManager?.beginTransaction()
            ?.setCustomAnimations(
                R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right
            )
            ?.replace(R.id.screenContainer, HomeFragment(), HomeFragment::class.toString())
            ?.commit()
    }
}
