/*
 * Shows the ranking charts of one test level. initData reads the level from the fragment arguments
 * and asks the presenter for rankings, and the presenter answers through bindDataRaking, which
 * fills the title and the chart list. The filter icon also goes through the presenter, which calls
 * showDialogFilter with the loaded categories. The bottom sheet is built on first use and then
 * reused, and choosing an exam in it redraws the list through setDataForRankingRecyclerView.
 */
package vn.evtaria.riki._re.ui.screen.ranking

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.BaseFragment
import vn.evtaria.riki._re.base.extensions.bouncingAnimation
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.ranking.RankCategory
import vn.evtaria.riki._re.domain.entities.ranking.RankData
import vn.evtaria.riki._re.domain.entities.ranking.RankExamination
import vn.evtaria.riki._re.domain.entities.test.TestLevel
import vn.evtaria.riki._re.ui.uicomponents.RankPickerView
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView

class RankingFragment : BaseFragment<RankingContract.View, RankingContract.Presenter<RankingContract.View>>(),
    RankingContract.View {

    /**
     * The presenter is created together with the fragment, so it exists before any lifecycle
     * callback uses it.
     */
    override var presenter: RankingContract.Presenter<RankingContract.View>? = RankingPresenter()

    override fun getLayoutResId(): Int = R.layout.screen_ranking

    override fun isShowActionBar(): Boolean = true

    /**
     * It stays null until the first filter click; after that the same sheet and picker are shown
     * again instead of being rebuilt.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null

    override fun initViews() {
        requireView().findViewById<ImageView>(R.id.iconAction).setImageResource(R.drawable.exam_chart_filter)
        requireView().findViewById<View>(R.id.shadowOfActionsBar).visibility = View.INVISIBLE
        Glide.with(requireView().findViewById<ImageView>(R.id.backgroundBottomScreenRanking))
            .load(R.drawable.image_rikimo_jlpt)
            .into(requireView().findViewById<ImageView>(R.id.backgroundBottomScreenRanking))
    }

    override fun initActions() {
        requireView().findViewById<ImageView>(R.id.iconAction).setOnSingleClickListener {
            it.bouncingAnimation()
            presenter?.iconFilterClicked()
        }
    }

    override fun initData(argument: Bundle?) {
        // The level comes from the fragment's own arguments, not from the argument parameter.
        // Without it the title is empty and the presenter receives null.
        val testLevel = arguments?.getParcelable<TestLevel>("key_data_test_level")
        setTittleScreen(testLevel?.title ?: "")
        presenter?.requestRanking(testLevel)
    }

    override fun bindDataRaking(rankData: RankData) {
        // A null or empty title only reveals the empty label, and the list is still set below.
        // Nothing here hides that label again.
        if(rankData.title.isNullOrEmpty()){
            requireView().findViewById<RikiTextView>(R.id.textEmptyDataRanking).visibility = View.VISIBLE
        }else{
            setTittleScreen(rankData.title)
        }
        // The screen opens on the first exam of the first category, if there is one; choosing an
        // exam in the picker replaces it.
        setDataForRankingRecyclerView(rankData.listCategories?.firstOrNull()?.listRankExam?.firstOrNull())
    }

    override fun showDialogFilter(listCategories: List<RankCategory>) {
        // The first call builds the sheet, and context!! throws if the fragment is not attached.
        if (bottomSheetDialog == null) {
            val context = context!!
            bottomSheetDialog = BottomSheetDialog(context, R.style.SheetDialog)
            // The picker's selection callback swaps the shown exam and then closes the sheet.
            bottomSheetDialog?.setContentView(RankPickerView(context, null).setData(listCategories)
                .setRankingOfExamSelectedCallback {
                    setDataForRankingRecyclerView(it)
                    bottomSheetDialog?.dismiss()
                })
            // Dragging is turned off, so the sheet cannot be dragged down to close it.
            bottomSheetDialog?.behavior?.isDraggable = false
            bottomSheetDialog?.show()
        } else {
            // On later calls the categories passed in are not used; the existing picker, found by
            // its id, only has syncPosition called on it before the sheet is shown again.
            bottomSheetDialog?.findViewById<RankPickerView>(RankPickerView.ID_PICKER_VIEW)?.syncPosition()
            bottomSheetDialog?.show()
        }
    }

    /**
     * Each call sets a new layout animation, layout manager and adapter, so the list replays its
     * entrance animation on every exam chosen. A null exam clears the title and hands null charts
     * to the adapter.
     */
    private fun setDataForRankingRecyclerView(rankExam: RankExamination?) {
        requireView().findViewById<RikiTextView>(R.id.textExamination).text = rankExam?.title
        requireView().findViewById<RecyclerView>(R.id.rankingRecyclerView).layoutAnimation =
            AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_from_bottom_scale)
        requireView().findViewById<RecyclerView>(R.id.rankingRecyclerView).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rankingRecyclerView).adapter =
            RankingAdapter().setData(rankExam?.listCharts)
        // Fades the bottom background to 5% opacity over 300 ms once a chart list is shown.
        requireView().findViewById<ImageView>(R.id.backgroundBottomScreenRanking).animate()
            .alpha(0.05f).setDuration(300).start()
    }
}
