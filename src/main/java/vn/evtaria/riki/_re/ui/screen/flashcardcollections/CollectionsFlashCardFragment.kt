/*
 * Shows a flashcard collection as a horizontal row of topic groups over a two-column grid of
 * topics. The course category from the arguments is requested through the presenter, and again on
 * each reconnection; results arrive via bindDataFlashCard or emptyData. Selecting a group,
 * including the default one, saves its position and swaps the grid's topics. Tapping a topic opens
 * the study screen.
 */
package vn.evtaria.riki._re.ui.screen.flashcardcollections

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.BaseFragment
import vn.evtaria.riki._re.base.extensions.addScreen
import vn.evtaria.riki._re.domain.entities.flashcard.DataFC
import vn.evtaria.riki._re.domain.entities.flashcard.TopicFC
import vn.evtaria.riki._re.domain.entities.online.CourseCategory
import vn.evtaria.riki._re.ui.screen.flashcardstudy.StudyFlashCardFragment
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView

class CollectionsFlashCardFragment : BaseFragment<CollectionsFlashCardContract.View, CollectionsFlashCardContract.Presenter<CollectionsFlashCardContract.View>>(),
    CollectionsFlashCardContract.View {

    override fun getLayoutResId(): Int
        = R.layout.screen_collections_flash_card

    override var presenter: CollectionsFlashCardContract.Presenter<CollectionsFlashCardContract.View>?
        = CollectionsFlashCardPresenter()

    override fun isShowActionBar(): Boolean = true

    override fun initData(argument: Bundle?) {
        // Without a stored course category, nothing is requested and no network listener is set; a
        // missing id is sent as -1.
        val courseCategory = argument?.getParcelable<CourseCategory>("key_data_course_category") ?: return
        presenter?.requestFlashCard(idFC = courseCategory.id ?: -1)
        setNetWorkChangeListener { isConnected ->
            if (isConnected) presenter?.requestFlashCard(idFC = courseCategory.id ?: -1)
        }
    }

    override fun initViews() {}

    override fun initActions() {}

    override fun bindDataFlashCard(dataFC: DataFC, positionGroupTopic: Int) {
        setTittleScreen(dataFC.title?:"Riki")
        // Clears any empty-state text that emptyData showed earlier.
        requireView().findViewById<RikiTextView>(R.id.textEmptyData).visibility = View.INVISIBLE
        // With no categories, only the title changes.
        dataFC.categories?.also { listCategoryFC ->
            requireView().findViewById<RecyclerView>(R.id.groupTopicsRecyclerView).layoutManager = LinearLayoutManager(
                context,
                RecyclerView.HORIZONTAL,
                false
            )
            // Keep this call order: setSelectedDefault reads the list and fires the callback at
            // once, so both must be set first, and positionGroupTopic must index a real category.
            requireView().findViewById<RecyclerView>(R.id.groupTopicsRecyclerView).adapter =
                GroupTopicAdapter().setData(listCategoryFC)
                    .setItemClickedCallback { categoryFC, positionGroupTopic ->
                        presenter?.savePositionGroupTopic(positionGroupTopic)
                        // Posting defers the grid update until the current call returns. This
                        // matters when setSelectedDefault fires this callback while the adapter is
                        // still being built. A group with no topics leaves the grid unchanged.
                        categoryFC.topics?.also { listTopic ->
                            requireView().findViewById<RecyclerView>(R.id.groupTopicsRecyclerView).post { changeDataTopic(listTopic) }
                        }
                    }.setSelectedDefault(positionGroupTopic)
        }
    }

    override fun emptyData() {
        requireView().findViewById<RikiTextView>(R.id.textEmptyData).visibility = View.VISIBLE
    }

    override fun notifyItem() {
        (requireView().findViewById<RecyclerView>(R.id.collectionsTopicsRecyclerView).adapter as? TopicAdapter)?.notifyItemCompleted()
    }
    /**
     * A null layout manager marks the first call, which builds the grid, its entry animation and
     * its adapter; later calls swap the topics into that adapter and redraw all items.
     */
    private fun changeDataTopic(listTopics: List<TopicFC>) {
        if (requireView().findViewById<RecyclerView>(R.id.collectionsTopicsRecyclerView) != null
            && requireView().findViewById<RecyclerView>(R.id.collectionsTopicsRecyclerView).layoutManager == null) {
            val controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_from_bottom_scale)
            // Each item's entry animation lasts 500 ms.
            controller.animation.duration = 500
            requireView().findViewById<RecyclerView>(R.id.collectionsTopicsRecyclerView).layoutAnimation = controller
            requireView().findViewById<RecyclerView>(R.id.collectionsTopicsRecyclerView).layoutManager = GridLayoutManager(
                context,
                2
            )
            // Recycler config
            requireView().findViewById<RecyclerView>(R.id.collectionsTopicsRecyclerView).adapter =
                TopicAdapter().setData(listTopics).setItemClickedCallback { topicSelected ->
                    moveToStudyFCScreen(topicSelected)
                }
            return
        }
        (requireView().findViewById<RecyclerView>(R.id.collectionsTopicsRecyclerView)?.adapter as? TopicAdapter)?.setData(listTopics)?.notifyDataSetChanged()
    }

    /**
     * Passes the topic under key_data_item_topic and adds the screen tagged with the class's
     * string form; without an activity, nothing opens.
     */
    private fun moveToStudyFCScreen(topic: TopicFC) {
        val studyFragment = StudyFlashCardFragment()
        val bundle = Bundle()
        bundle.putParcelable("key_data_item_topic", topic)
        studyFragment.arguments = bundle
        activity?.supportFragmentManager?.also {
            it.addScreen(studyFragment, StudyFlashCardFragment::class.toString())
        }
    }
}
