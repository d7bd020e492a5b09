/*
 * Runs the test screen: a fading header image, three tabs for kinds of test, and a collection view
 * of test levels. Collections are requested from the presenter on resume or on reconnect, but only
 * while no kind is set on the collection view. bindDataToHeader and changeListForKindOfTest put
 * the supplied data into the tab titles and the level list. A tab tap restyles the tabs locally
 * and forwards an index to the presenter. Picking a level pushes a ranking or examinations screen
 * on top of this one.
 */
package vn.evtaria.riki._re.ui.screen.test

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.BaseFragment
import vn.evtaria.riki._re.base.RikiApplication
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.test.KindOfTest
import vn.evtaria.riki._re.domain.entities.test.TestLevel
import vn.evtaria.riki._re.ui.screen.examinations.ExaminationsFragment
import vn.evtaria.riki._re.ui.screen.ranking.RankingFragment
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView
import vn.evtaria.riki._re.ui.uicomponents.TestCollectionsView

class TestFragment : BaseFragment<TestContract.View, TestContract.Presenter<TestContract.View>>(),
    TestContract.View {

    /**
     * The nullable type lets every call use ?., so without a presenter, taps and requests do
     * nothing.
     */
    override var presenter: TestContract.Presenter<TestContract.View>? = TestPresenter()

    override fun isShowActionBar(): Boolean {
        return false
    }

    override val layoutBase: Int get() {
        return R.layout.screen_base_header
    }

    override fun getLayoutResId(): Int {
        return R.layout.screen_test
    }

    override fun initViews() {
        setImageBackground()
    }

    /**
     * Each tab highlights itself with a 1-based type but tells the presenter a 0-based index; for
     * example, the ability tab sends 2 and then 1. Keep both in step if the tabs are reordered.
     */
    override fun initActions() {
        requireView().findViewById<RelativeLayout>(R.id.testJLPTContainer).setOnSingleClickListener {
            changeStateKindOfTest(1)
            presenter?.clickedKindOfTest(0)
        }

        requireView().findViewById<RelativeLayout>(R.id.testAbilityContainer).setOnSingleClickListener {
            changeStateKindOfTest(2)
            presenter?.clickedKindOfTest(1)
        }

        requireView().findViewById<RelativeLayout>(R.id.ranking).setOnSingleClickListener {
            changeStateKindOfTest(3)
            presenter?.clickedKindOfTest(2)
        }

        // A level of type 3 opens the ranking screen; any other type, or a null level, opens
        // examinations.
        requireView().findViewById<TestCollectionsView>(R.id.testCollectionsView).setClickCallback{ testLevel ->
            when(testLevel?.type){
                3 -> moveToRankingScreen(testLevel)
                else -> moveToExaminationsScreen(testLevel)
            }
        }
    }

    override fun initData(argument: Bundle?) {
        // Runs on connectivity changes and requests only when connected while the collection view
        // has no kind of test. A reconnect after a kind is set therefore does nothing.
        setNetWorkChangeListener {
            if (it && requireView().findViewById<TestCollectionsView>(R.id.testCollectionsView).kindOfTest == null) presenter?.requestTestCollections()
        }
    }

    override fun onResume() {
        super.onResume()
        // Uses the same guard as the network listener, so returning here does not refetch once a
        // kind is set. With no network, nothing happens until the listener reports a connection.
        if (RikiApplication.isNetworkAvailable() && requireView().findViewById<TestCollectionsView>(R.id.testCollectionsView).kindOfTest == null) presenter?.requestTestCollections()
    }

    /**
     * A null list counts as size -1 and sets nothing. Each title needs enough items: a 2-item list
     * sets the first two tabs and leaves the ranking label unchanged.
     */
    override fun bindDataToHeader(listKind: List<KindOfTest>?) {
        if ((listKind?.size ?: -1) >= 1) requireView().findViewById<RikiTextView>(R.id.textTestJLPT).text = listKind?.get(0)?.title
        if ((listKind?.size ?: -1) >= 2) requireView().findViewById<RikiTextView>(R.id.textTestAbility).text = listKind?.get(1)?.title
        if ((listKind?.size ?: -1) >= 3) requireView().findViewById<RikiTextView>(R.id.textRanking).text = listKind?.get(2)?.title
    }

    /**
     * Passes the kind, possibly null, straight to the collection view.
     */
    override fun changeListForKindOfTest(kindOfTest: KindOfTest?) {
        requireView().findViewById<TestCollectionsView>(R.id.testCollectionsView).setData(kindOfTest)
    }

    /**
     * Shows the underline and bold text only on the chosen tab and clears the other two. A type
     * outside 1 to 3 matches no branch and leaves the tabs as they were.
     */
    override fun changeStateKindOfTest(type: Int) {
        when (type) {
            1 -> {
                requireView().findViewById<View>(R.id.lineTestJLPT).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.lineTestAbility).visibility = View.INVISIBLE
                requireView().findViewById<View>(R.id.lineRanking).visibility = View.INVISIBLE

                requireView().findViewById<RikiTextView>(R.id.textTestJLPT).typeface = Typeface.DEFAULT_BOLD
                requireView().findViewById<RikiTextView>(R.id.textTestAbility).typeface = Typeface.DEFAULT
                requireView().findViewById<RikiTextView>(R.id.textRanking).typeface = Typeface.DEFAULT
            }

            2 -> {
                requireView().findViewById<View>(R.id.lineTestJLPT).visibility = View.INVISIBLE
                requireView().findViewById<View>(R.id.lineTestAbility).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.lineRanking).visibility = View.INVISIBLE

                requireView().findViewById<RikiTextView>(R.id.textTestJLPT).typeface = Typeface.DEFAULT
                requireView().findViewById<RikiTextView>(R.id.textTestAbility).typeface = Typeface.DEFAULT_BOLD
                requireView().findViewById<RikiTextView>(R.id.textRanking).typeface = Typeface.DEFAULT
            }

            3 -> {
                requireView().findViewById<View>(R.id.lineTestJLPT).visibility = View.INVISIBLE
                requireView().findViewById<View>(R.id.lineTestAbility).visibility = View.INVISIBLE
                requireView().findViewById<View>(R.id.lineRanking).visibility = View.VISIBLE

                requireView().findViewById<RikiTextView>(R.id.textTestJLPT).typeface = Typeface.DEFAULT
                requireView().findViewById<RikiTextView>(R.id.textTestAbility).typeface = Typeface.DEFAULT
                requireView().findViewById<RikiTextView>(R.id.textRanking).typeface = Typeface.DEFAULT_BOLD
            }
        }
    }

    /**
     * Replaces whatever fills screenContainer with a new examinations screen carrying the level.
     * The transaction goes on the back stack, so back returns here; with no activity, the safe
     * calls skip it.
     */
    private fun moveToExaminationsScreen(testLevel: TestLevel?){
        val examinationsFragment = ExaminationsFragment()
        val bundle = Bundle()

        // The level may be null and is stored as a parcelable under this key in the new fragment's
        // arguments.
        bundle.putParcelable("key_data_test_level", testLevel)
        examinationsFragment.arguments = bundle
        // The four animations are enter, exit, and the reverse pair played when the back stack
        // pops.
        activity?.supportFragmentManager?.beginTransaction()?.setCustomAnimations(R.anim.enter_from_right,R.anim.exit_to_left,R.anim.enter_from_left,R.anim.exit_to_right)?.replace(R.id.screenContainer, examinationsFragment, ExaminationsFragment::class.toString())?.addToBackStack(null)?.commit()
    }

    /**
     * Same transaction as moveToExaminationsScreen, but with a ranking screen and its class name
     * as the tag.
     */
    private fun moveToRankingScreen(testLevel: TestLevel?){
        val rankingFragment = RankingFragment()
        val bundleRanking = Bundle()
        bundleRanking.putParcelable("key_data_test_level", testLevel)
        rankingFragment.arguments = bundleRanking
        activity?.supportFragmentManager?.beginTransaction()?.setCustomAnimations(R.anim.enter_from_right,R.anim.exit_to_left,R.anim.enter_from_left,R.anim.exit_to_right)?.replace(R.id.screenContainer, rankingFragment, RankingFragment::class.toString())?.addToBackStack(null)?.commit()
    }

    /**
     * Fades the top image in from fully transparent over 300 ms. Its height is set to the screen
     * width times 0.42666668; for example, a width of 1080 gives 460.8, truncated to 460 pixels.
     */
    private fun setImageBackground() {
        requireView().findViewById<ImageView>(R.id.baseBackgroundTop).alpha = 0.0F
        requireView().findViewById<ImageView>(R.id.baseBackgroundTop).animate().alpha(1F).setDuration(300).start()
        // The cast throws unless the image's layout params are RelativeLayout params; reassigning
        // them below requests a layout with the new height.
        val params = requireView().findViewById<ImageView>(R.id.baseBackgroundTop).layoutParams as RelativeLayout.LayoutParams
        params.height = ((screenSize.width * 0.42666668f).toInt())
        requireView().findViewById<ImageView>(R.id.baseBackgroundTop).layoutParams = params
        // Glide decodes the drawable at the same width and height computed above and shows the
        // fallback shape if loading fails.
        Glide.with(requireContext())
            .load(R.drawable.image_background_5)
            .error(R.drawable.background_shape_corner_main)
            .override(screenSize.width, (screenSize.width * 0.42666668f).toInt())
            .into(requireView().findViewById(R.id.baseBackgroundTop))
    }
}
