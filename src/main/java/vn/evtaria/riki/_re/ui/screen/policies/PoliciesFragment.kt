/*
 * Shows up to four policy titles as cards, and tapping a card opens that policy's HTML in a
 * WebView on the same screen, titled with the card's text. initData asks the presenter for
 * policies, and the presenter later calls bindPolicyData asynchronously. The WebView's visibility
 * is the state shared between showWebView, hideWebView, the back button and onBackPressed: while
 * it is visible, a back press closes it and restores the list title instead of leaving the screen.
 */
package vn.evtaria.riki._re.ui.screen.policies

import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.BaseFragment
import vn.evtaria.riki._re.base.extensions.changeBackgroundAnimation
import vn.evtaria.riki._re.base.extensions.enterFromRightScreen
import vn.evtaria.riki._re.base.extensions.exitToRightScreen
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.personal.PolicyData
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView

class PoliciesFragment : BaseFragment<PoliciesContract.View, PoliciesContract.Presenter<PoliciesContract.View>>(),
    PoliciesContract.View {
    /**
     * The presenter is created with the fragment, so the base class can attach this view before
     * initData runs.
     */
    override var presenter: PoliciesContract.Presenter<PoliciesContract.View>? = PoliciesPresenter()

    override fun getLayoutResId(): Int {
        return R.layout.screen_policies
    }

    override fun initViews() {
        // Falls back to an empty title when the fragment has no context; hideWebView uses the same
        // title to restore the list heading.
        val tittle =
            context?.resources?.getString(R.string.personal_screen_text_policies) ?: ""
        setTittleScreen(tittle)

        requireView().findViewById<RikiTextView>(R.id.textVersion).text =
            "Version: 2.4.0 - 40 {release}"

    }

    override fun initActions() {
        requireView().findViewById<ImageView>(R.id.buttonBackScreen).setOnSingleClickListener {
            // This is the same visibility test as onBackPressed, but when no policy is open this
            // button leaves the screen through the activity's back handling.
            val isVisible =
                requireView().findViewById<WebView>(R.id.policyWebView).isVisible
            if (isVisible) {
                hideWebView()
            } else {
                activity?.onBackPressed()
            }
        }
    }

    override fun initData(argument: Bundle?) {
        // Nothing is bound until the asynchronous response reaches bindPolicyData, so the cards
        // show their layout text until then.
        presenter?.requestPolicies()
    }

    override fun isShowActionBar(): Boolean {
        return true
    }

    /**
     * The first three cards always read indices 0 to 2, and a card the list has no entry for stays
     * empty; the fourth card is filled, wired and made visible only when the list has four or more
     * entries.
     */
    override fun bindPolicyData(policyData: PolicyData) {
        requireView().findViewById<RikiTextView>(R.id.itemOne).text =
            policyData.policies?.getOrNull(0)?.title
        requireView().findViewById<RikiTextView>(R.id.itemTwo).text =
            policyData.policies?.getOrNull(1)?.title
        requireView().findViewById<RikiTextView>(R.id.itemThree).text =
            policyData.policies?.getOrNull(2)?.title
        // The size check makes get(3) safe; with three entries, the fourth card keeps whatever
        // visibility the layout gives it.
        if ((policyData.policies?.size ?: 0) >= 4) {
            requireView().findViewById<RikiTextView>(R.id.itemFour).text =
                policyData.policies?.get(3)?.title

            // The listener keeps the list passed to this call, so a later bind replaces it with
            // the new data.
            requireView().findViewById<CardView>(R.id.containerFour).setOnSingleClickListener {
                changeBackgroundAnimation(it, android.R.color.white, R.color.app_main_color)
                val content = policyData.policies?.get(3)?.content
                showWebView(content)
                setTittleScreen(
                    requireView().findViewById<RikiTextView>(R.id.itemFour).text.toString()
                )
            }
            requireView().findViewById<CardView>(R.id.containerFour).isVisible = true
        }

        // These listeners are set whatever the list size, so tapping a card with no entry passes
        // null content and shows the no-data text.
        requireView().findViewById<CardView>(R.id.containerOne).setOnSingleClickListener {
            changeBackgroundAnimation(it, android.R.color.white, R.color.app_main_color)
            val content = policyData.policies?.getOrNull(0)?.content
            showWebView(content)
            // The screen title is copied from the card's text, so a null title gives an empty
            // heading.
            setTittleScreen(requireView().findViewById<RikiTextView>(R.id.itemOne).text.toString())
        }
        requireView().findViewById<CardView>(R.id.containerTwo).setOnSingleClickListener {
            changeBackgroundAnimation(it, android.R.color.white, R.color.app_main_color)
            val content = policyData.policies?.getOrNull(1)?.content
            showWebView(content)
            setTittleScreen(requireView().findViewById<RikiTextView>(R.id.itemTwo).text.toString())
        }
        requireView().findViewById<CardView>(R.id.containerThree).setOnSingleClickListener {
            changeBackgroundAnimation(it, android.R.color.white, R.color.app_main_color)
            val content = policyData.policies?.getOrNull(2)?.content
            showWebView(content)
            setTittleScreen(
                requireView().findViewById<RikiTextView>(R.id.itemThree).text.toString()
            )
        }
    }


    // Returns false when the back press only closed the open policy page.
    override fun onBackPressed(): Boolean {
        val isVisible =
            requireView().findViewById<WebView>(R.id.policyWebView).isVisible
        if (isVisible) {
            hideWebView()
            return false
        }
        return true
    }

    private fun showWebView(content: String?) {
        requireView().findViewById<WebView>(R.id.policyWebView).apply {
            // Null content is replaced by the no-data string resource, and the text is loaded as
            // UTF-8 HTML.
            loadDataWithBaseURL(
                "",
                content ?: this@PoliciesFragment.context!!.resources.getString(R.string.course_viewer_screen_text_webview_no_data),
                "text/html",
                "UTF-8",
                ""
            )
        }
        // The slide-in animation runs after the content is loaded.
        requireView().findViewById<WebView>(R.id.policyWebView).enterFromRightScreen()
    }

    private fun hideWebView() {
        // hideWebView animates the WebView out and puts back the policies title.
        requireView().findViewById<WebView>(R.id.policyWebView).exitToRightScreen()
        val tittle =
            context?.resources?.getString(R.string.personal_screen_text_policies) ?: ""
        setTittleScreen(tittle)
    }
}
