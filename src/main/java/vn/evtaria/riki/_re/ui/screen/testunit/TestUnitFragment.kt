/*
 * Runs a test screen built from two linked pagers and a bottom sheet. One pager shows one question
 * per page. The other shows numbered questions grouped into sessions, with tabs attached. The
 * bottom sheet shows the current question's group content and holds the group audio. The views are
 * built first, then initData asks the presenter for the exercise, and the presenter fills both
 * adapters through bindTestUnitData. Each settled page change in the question pager moves the
 * session pager, marks the current item and reloads the bottom sheet and the question audio.
 * Leaving the screen goes through a confirm dialog unless the result dialog was closed.
 */
package vn.evtaria.riki._re.ui.screen.testunit

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayoutMediator
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.BaseFragment
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.base.extensions.bouncingAnimation
import vn.evtaria.riki._re.base.extensions.getTutorialView
import vn.evtaria.riki._re.base.extensions.hideTutorialView
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.courseviewer.MarkedItem
import vn.evtaria.riki._re.domain.entities.testunit.ItemUnitTest
import vn.evtaria.riki._re.domain.entities.testunit.Question
import vn.evtaria.riki._re.ui.uicomponents.PhotoViewerView
import vn.evtaria.riki._re.ui.uicomponents.QuestionContentView
import vn.evtaria.riki._re.ui.uicomponents.QuestionGroupView
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView
import vn.evtaria.riki._re.ui.uicomponents.bottomsheet.BottomSheetCallbacks
import vn.evtaria.riki._re.ui.uicomponents.bottomsheet.LockableBottomSheetBehavior
import vn.evtaria.riki._re.ui.uicomponents.dialog.ResultTestDialog
import vn.evtaria.riki._re.ui.uicomponents.dialog.RikiAlertDialog

class TestUnitFragment
    : BaseFragment<TestUnitContract.View, TestUnitContract.Presenter<TestUnitContract.View>>(),
    TestUnitContract.View, BottomSheetCallbacks {

    override fun getLayoutResId(): Int = R.layout.screen_test_unit

    override var presenter: TestUnitContract.Presenter<TestUnitContract.View>? = TestUnitPresenter()

    // Set to true only by the confirm dialog's positive button or the result dialog's close
    // button. While false, onBackPressed opens the confirm dialog instead of letting the press
    // through. Nothing shown here sets it back to false.
    private var requestBackPress = false

    // Created the first time showPhotoView runs for the current view and cleared in onDestroyView.
    // The next view then adds a viewer to its own container.
    private var photoViewerView: PhotoViewerView? = null

    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>

    // Fed a question's audio in setDataForBottomSheet. It is paused in onStop, when the bottom
    // sheet expands and when a page has no audio, and released in onDestroyView.
    private val audioController = TestUnitAudioController(this)

    private var tabLayoutMediator: TabLayoutMediator? = null

    // Goes only from false to true, from the result dialog's callback. Once any attempt passes, a
    // later failed retry does not clear it.
    var isPassed: Boolean = false

    var mediaPlayer: MediaPlayer? = null

    override fun isShowActionBar(): Boolean = true

    // Both pagers get their adapters and registered callbacks here, before any data arrives.
    // bindTestUnitData later casts those adapters to fill them.
    override fun initViews() {
        initPageSessionQuestions()
        initPageContentQuestion()
        // Change width of text title
        val layoutParams =
            requireView().findViewById<RikiTextView>(R.id.titleScreen).layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = resources.getDimensionPixelSize(R.dimen.base_fragment_width_title_fixed)
        requireView().findViewById<RikiTextView>(R.id.titleScreen).layoutParams = layoutParams
        // Back icon asks before leaving the screen
        val ibBack: ImageView = requireView().findViewById(R.id.buttonBackScreen)
        ibBack.setOnSingleClickListener {
            it.bouncingAnimation()
            alertBackPressDialog()
        }
    }

    override fun initActions() {
        initBottomSheetQuestionGroup()
    }

    override fun initData(argument: Bundle?) {
        val mTitleOfLesson: String? = argument?.getString("key_title_item_of_lesson")
        // A null bundle or a missing key both give 0 here, because Bundle.getInt returns 0 for an
        // absent key.
        val exId: Int = argument?.getInt("key_ex_item_of_lesson") ?: 0
        // The exercise is requested only when a title is present. Without a title the screen stays
        // empty and bindTestUnitData is never reached through this path.
        mTitleOfLesson?.let { tittle ->
            setTittleScreen(tittle)
            presenter?.requestExercise(exId)
        }
    }

    override fun onStop() {
        super.onStop()
        audioController.pause()
    }

    // Teardown mirrors setup: the tab mediator is detached, the audio is released and both page
    // callbacks are unregistered. The callback objects are fields, so they would otherwise remain
    // registered on pagers of a destroyed view.
    override fun onDestroyView() {
        tabLayoutMediator?.detach()
        audioController.release()
        with(requireView()) {
            findViewById<ViewPager2>(R.id.pageSessionQuestion).unregisterOnPageChangeCallback(
                pageSessionChangeCallback
            )
            findViewById<ViewPager2>(R.id.pageContentQuestions).unregisterOnPageChangeCallback(
                pageContentChangeCallback
            )
        }
        // The next view's first page fills its own bottom sheet once again.
        pageContentChangeCallback.runSingle = false
        // The viewer lives in this view's container; the next view makes and adds its own.
        photoViewerView = null
        super.onDestroyView()
    }

    // The press is used up in the first two branches: a visible photo viewer is hidden, or the
    // confirm dialog opens. True is returned only after requestBackPress was set, once the
    // tutorial overlay is hidden.
    override fun onBackPressed(): Boolean {

        //If Back press on PhotoView
        if (photoViewerView != null && photoViewerView?.visibility == View.VISIBLE) {
            photoViewerView?.display(false)
            return false
        }

        //Check require not to show AlertDialogBackPress
        if (!requestBackPress) {

            // Alert back press Dialog
            alertBackPressDialog()
            return false
        }
        activity?.hideTutorialView()
        return true
    }

    // Only a LockableBottomSheetBehavior can lock swiping; any other behavior makes this a no-op
    // returning Unit. The lateinit behavior must already be set by initBottomSheetQuestionGroup,
    // or this throws.
    override fun enableSwipe(enable: Boolean) = (bottomSheetBehavior as? LockableBottomSheetBehavior)?.setSwipeEnabled(
        enable
    ) ?: run { }

    //region onViewData
    override fun bindTestUnitData(listUnitTest: List<ItemUnitTest<Question, String>>) {
        // An empty list shows the no-data text and leaves the action button without a done
        // handler. Both adapters still receive the empty list below.
        if (listUnitTest.isEmpty()) {
            requireView().findViewById<RikiTextView>(R.id.textNoData).visibility = View.VISIBLE
        } else {
            requireView()
                .findViewById<RikiTextView>(R.id.textAction)
                ?.let {
                    it.text = resources.getString(R.string.base_fragment_text_done)
                    val onDoneClicked = TestUnitSingleClickListener(it, this)
                    it.setOnSingleClickListener { view -> onDoneClicked(view) }
                }
        }
        with(requireView()) {
            // Send data to SessionQuestion
            val sessionPageAdapter =
                (findViewById<ViewPager2>(R.id.pageSessionQuestion).adapter as? QuestionSessionAdapter)
            // Each adapter gets the same list, and notifyDataSetChanged is called right after. The
            // first page selected from this data fills the bottom sheet through
            // pageContentChangeCallback.
            sessionPageAdapter?.setData(listUnitTest)
            // Then notify ThoseAdapters
            findViewById<ViewPager2>(R.id.pageSessionQuestion).adapter?.notifyDataSetChanged()
            // Send data to PageContentQuestions
            val contentQuestionAdapter =
                findViewById<ViewPager2>(R.id.pageContentQuestions).adapter as? ContentQuestionsAdapter
            contentQuestionAdapter?.setData(listUnitTest)
            // Then notify ThoseAdapters
            findViewById<ViewPager2>(R.id.pageContentQuestions).adapter?.notifyDataSetChanged()
        }
    }

    // Any answer passed to the result callback updates isPassed. Only a true answer reports a
    // MarkedItem. Its exercise id defaults to 0 and its phase and lesson ids to -1 when those
    // arguments are absent, followed by the fixed 1 and result.first.
    override fun showDialogResult(result: Triple<Int, Int, Int>) {
        ResultTestDialog()
            .setData(result)
            .setResultCallback {

                if (isPassed.not()) {
                    isPassed = it
                }
                if (it) {
                    presenter?.markedItem(
                        MarkedItem(
                            arguments?.getInt("key_ex_item_of_lesson") ?: 0,
                            arguments?.getInt("key_data_phase_course") ?: -1,
                            arguments?.getInt("key_data_lesson_item") ?: -1,
                            1,
                            result.first
                        )
                    )
                }
            }
            .setReviewCallback {
                reviewAnswer()
            }
            .setRetryCallback {
                retryTest()
            }
            .setCloseCallback {
                // Setting the flag before re-dispatching back lets this press pass onBackPressed
                // without the confirm dialog.
                requestBackPress = true
                activity?.onBackPressed()
            }
            .show(childFragmentManager, ResultTestDialog::class.toString())
    }

    override fun checkTutorial() {
        context?.let {
            val sharedPreferences = it.getSharedPreferences(
                "RikiOnlineSharedPrefes",
                Context.MODE_PRIVATE
            )
            // The tutorial focuses only the bottom sheet view. It shows on every call until the
            // stored flag is true, and the cancel listener receives the same preferences.
            if (sharedPreferences.getBoolean("key_done_tutorial_test_unit", false)
                    .not()
            ) {
                val focuses: MutableMap<String, View> = mutableMapOf()
                focuses[resources.getString(R.string.test_general_description_for_question_group)] =
                    requireView().findViewById<QuestionGroupView>(R.id.bottomSheetQuestionContent)
                activity?.getTutorialView()
                    ?.focusToView(focuses)
                    ?.setCancelListener(TestUnitCancelListener(sharedPreferences))
            }
        }
    }


    //endregion

    //region Bottom Sheet Question
    private fun initBottomSheetQuestionGroup() {
        // BottomSheetBehavior.from requires the view's parent to be a CoordinatorLayout with a
        // bottom-sheet behavior set, or it throws.
        bottomSheetBehavior = BottomSheetBehavior.from(
            requireView().findViewById<QuestionGroupView>(
                R.id.bottomSheetQuestionContent
            )
        )

        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // When the sheet collapses, swiping is unlocked again and any playing group audio
                // is paused. When it expands, the question audio is paused, so the two players do
                // not sound together.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    enableSwipe(true)
                    requireView().findViewById<QuestionGroupView>(R.id.bottomSheetQuestionContent)
                        ?.let {
                            if (it.getAudioOfGroup().isPlaying()) {
                                requireView().findViewById<QuestionGroupView>(R.id.bottomSheetQuestionContent).getAudioOfGroup().pause()
                            }
                        }

                }
                // Pause playing audio of question
                if (newState == BottomSheetBehavior.STATE_EXPANDED && audioController.isPlaying()) {
                    audioController.pause()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
        // The fragment itself handles the sheet's requests, such as enableSwipe. The group view's
        // images open in the same photo viewer as the question images.
        requireView().findViewById<QuestionGroupView>(R.id.bottomSheetQuestionContent)
            .setBottomSheetCallback(this)

        requireView().findViewById<QuestionGroupView>(R.id.bottomSheetQuestionContent)
            .setImageClickCallback {
                showPhotoView(it)
            }
    }

    //endregion

    //region Handle Paging View
    private fun initPageSessionQuestions() {
        // Tapping a number in the session grid jumps the question pager to that index. That
        // selection then runs pageContentChangeCallback, which syncs the grid and the bottom
        // sheet.
        requireView().findViewById<ViewPager2>(R.id.pageSessionQuestion).adapter =
            QuestionSessionAdapter().setQuestionItemClickedCallback { index: Int ->
                requireView().findViewById<ViewPager2>(R.id.pageContentQuestions).currentItem = index
            }
        requireView().findViewById<ViewPager2>(R.id.pageSessionQuestion)
            .registerOnPageChangeCallback(pageSessionChangeCallback)
        // The mediator builds tabs from the session pager's pages and keeps them in step. It is
        // detached in onDestroyView.
        tabLayoutMediator = TabLayoutMediator(
            requireView().findViewById(R.id.questionTabLayout),
            requireView().findViewById(R.id.pageSessionQuestion),
            PageSessionTabConfigurationStrategy
        )
        tabLayoutMediator?.attach()

    }

    private fun initPageContentQuestion() {
        requireView().findViewById<ViewPager2>(R.id.pageContentQuestions).adapter =
            ContentQuestionsAdapter().setImageClickCallback {
                showPhotoView(it)
            }
        requireView().findViewById<ViewPager2>(R.id.pageContentQuestions)
            .registerOnPageChangeCallback(pageContentChangeCallback)
    }

    // Maps a question index to its session page and marks the item with a 1-based number. For
    // example, if AMOUNT_QUESTION_ON_PAGE is 12, position 25 gives session 25 / 12 = 2 and item
    // 26.
    private fun setStateItemOnSessionQuestionView(positionQuestionContent: Int) {
        //Arrange session question: each session holds 12 questions
        val sessionSelected =
            positionQuestionContent / QuestionSessionAdapter.AMOUNT_QUESTION_ON_PAGE
        // The session pager moves only when the target page differs, so it is not set to the page
        // it already shows.
        if (requireView().findViewById<ViewPager2>(R.id.pageSessionQuestion).currentItem != sessionSelected) {
            requireView().findViewById<ViewPager2>(R.id.pageSessionQuestion)
                .currentItem = sessionSelected
        }
        (requireView().findViewById<ViewPager2>(R.id.pageSessionQuestion).adapter as QuestionSessionAdapter).setStateItemQuestion(
            sessionSelected,
            positionQuestionContent.plus(1)
        )
    }

    //endregion

    //region Set data for BottomSheet Question
    private fun setDataForBottomSheet(adapterPosition: Int) {
        // getDataAt may give null, and the group view then gets null for this position. The audio
        // branch below is skipped, so the previous audio is paused.
        val item: ItemUnitTest<Question, String>? =
            (requireView().findViewById<ViewPager2>(R.id.pageContentQuestions).adapter as? ContentQuestionsAdapter)?.getDataAt(
                adapterPosition
            )
        requireView().findViewById<QuestionGroupView>(R.id.bottomSheetQuestionContent)
            .setData(item, adapterPosition)

        if (item?.question?.audio != null) {
            // The holder is found through ViewPager2's inner RecyclerView, its child at index 0.
            // If that page's holder is not bound yet, prepareData is skipped, but the controller
            // still gets the new audio source.
            val recyclerView =
                requireView().findViewById<ViewPager2>(R.id.pageContentQuestions)
                    .getChildAt(0) as? RecyclerView
            (recyclerView?.findViewHolderForAdapterPosition(
                adapterPosition
            ) as? ContentQuestionsAdapter.ContentQuestionViewHolder)?.itemView?.findViewById<QuestionContentView>(
                R.id.questionContentView
            )?.prepareData(audioController)

            audioController.setDataSource(item?.question?.audio.orEmpty())
        } else {
            audioController.pause()
        }

    }

    //endregion

    //region Handle Callback PageOnPage
    private val pageContentChangeCallback = object : ViewPager2.OnPageChangeCallback() {

        // Kept so the scroll-idle refresh loads the last selected page, not the page under the
        // finger.
        private var pageSelected: Int = 0

        var runSingle: Boolean = false

        override fun onPageSelected(position: Int) {

            pageSelected = position

            // Set state for item session question
            setStateItemOnSessionQuestionView(position)

            // Only the first selection of a view loads the sheet directly, because the initial
            // page can appear without a scroll settling. Later selections wait for
            // SCROLL_STATE_IDLE. onDestroyView resets the flag.
            if (runSingle.not()) {
                setDataForBottomSheet(pageSelected)
                runSingle = true
            }
        }

        override fun onPageScrollStateChanged(state: Int) {

            // Refresh bottom sheet data once scrolling has settled
            if (state == ViewPager2.SCROLL_STATE_IDLE) {
                // Loading at idle means a fling across several pages loads the sheet and audio
                // once, for the page it stops on.
                setDataForBottomSheet(pageSelected)
            }
        }
    }

    // Built at construction with the fragment. It is registered in initPageSessionQuestions and
    // unregistered in onDestroyView.
    private val pageSessionChangeCallback = PageSessionChangeCallback(this)

    //endregion

    //region Handle Action

    private fun reviewAnswer() {
        (requireView().findViewById<ViewPager2>(R.id.pageContentQuestions).adapter as? ContentQuestionsAdapter)?.notifyChangeMode(
            Constant.MODE_REVIEW
        )
        (requireView().findViewById<ViewPager2>(R.id.pageSessionQuestion).adapter as? QuestionSessionAdapter)
            ?.changeMode(Constant.MODE_REVIEW)
            ?.refreshQuestionSessionState(requireView().findViewById<ViewPager2>(R.id.pageSessionQuestion).currentItem)
    }

    // Clears every answer in place to an empty string, returns to the first question and switches
    // both adapters back to testing mode. It also resets the session grid for session 0 and
    // restores the done label on the action button.
    internal fun retryTest() {
        (requireView().findViewById<ViewPager2>(R.id.pageContentQuestions).adapter as? ContentQuestionsAdapter)?.let {
            it.getData()?.let { data: List<ItemUnitTest<Question, String>> ->
                for (item in data) {
                    item.answerUserSelected = ""
                }
            }
        }
        // If this changes the page, pageContentChangeCallback runs and refreshes the grid and the
        // bottom sheet for question 0.
        requireView().findViewById<ViewPager2>(R.id.pageContentQuestions).currentItem = 0
        //Change content question
        (requireView().findViewById<ViewPager2>(R.id.pageContentQuestions).adapter as? ContentQuestionsAdapter)?.notifyChangeMode(
            Constant.MODE_TESTING
        )
        //Change session question
        (requireView().findViewById<ViewPager2>(R.id.pageSessionQuestion).adapter as? QuestionSessionAdapter)?.changeMode(
            Constant.MODE_TESTING
        )
            ?.refreshQuestionSessionState(0)

        requireView().findViewById<RikiTextView>(R.id.textAction)
            .setText(resources.getString(R.string.base_fragment_text_done))
    }


    private fun showPhotoView(data: Any, isShowButtonShare: Boolean = false) {
        // The viewer is created and added to the container only on the first call for a view;
        // later calls only swap its data and return, so it is never added twice. Data that is
        // neither a String nor a Bitmap is not shown.
        if (photoViewerView == null) {
            photoViewerView = PhotoViewerView(requireContext(), null)
            // The elevation draws the viewer above the other children of the container.
            photoViewerView?.elevation = 2f
        } else {
            if (data is String) {

                photoViewerView?.setData(data, isShowButtonShare)

            } else if (data is Bitmap) {
                photoViewerView?.setData(data, isShowButtonShare)
            }
            return
        }
        if (data is String) {
            photoViewerView?.setData(data, isShowButtonShare)
        } else if (data is Bitmap) {
            photoViewerView?.setData(data, isShowButtonShare)
        }


        val paramsPhotoView = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )

        // The viewer fills the fragment's base container, which must be a RelativeLayout for the
        // cast and the layout params to fit.
        requireView().findViewById<RelativeLayout>(R.id.baseFragmentContainer)
            .addView(photoViewerView, paramsPhotoView)

    }
    //endregion

    private fun alertBackPressDialog() {
        // The positive button sets requestBackPress before calling back again. The repeated press
        // then passes onBackPressed, hides the tutorial view and leaves. Touching outside
        // dismisses the dialog without leaving.
        RikiAlertDialog()
            .setTitleDialog(resources.getString(R.string.dialog_title_out_screen))
            .setContentDialog(resources.getString(R.string.dialog_text_out_screen))
            .setTextButtonPositive(resources.getString(R.string.dialog_text_button_positive))
            .setPositiveCallback {
                requestBackPress = true
                activity?.onBackPressed()
            }
            .canCancelWhenTouchOutside()
            .show(childFragmentManager, RikiAlertDialog::class.toString())
    }
}
