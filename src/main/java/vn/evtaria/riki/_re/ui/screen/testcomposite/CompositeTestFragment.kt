/*
 * Runs a multi-part test screen: it lays out one icon per exam part, shows the current part's
 * questions in a list beside a question-number strip, and times each part with a countdown. Data
 * comes from CompositeTestViewModel: initData asks it to fetch the content,
 * fragmentTransactionAnimationEnded starts observing its current part, and part changes, submits
 * and retries all go back through it. With no nonzero lesson item id in the arguments, the
 * fragment draws its own top bar with section icons, a timer and a next/submit icon whose tag
 * becomes LAST_INDEX so that a tap submits. Otherwise that bar is removed and the base action bar
 * is used. Leaving is gated by a confirm dialog through requestBackPress, and temporary shared
 * images are deleted when the launched activity returns.
 */
package vn.evtaria.riki._re.ui.screen.testcomposite

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import kotlinx.android.synthetic.main.screen_base.*
import kotlinx.android.synthetic.main.screen_composite_test.*
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.BaseDialogFragment
import vn.evtaria.riki._re.base.BaseFragmentX
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.base.RikiApplication
import vn.evtaria.riki._re.base.Utils
import vn.evtaria.riki._re.base.common.IOnBackPressed
import vn.evtaria.riki._re.base.extensions.bouncingAnimation
import vn.evtaria.riki._re.base.extensions.enterFromBottom
import vn.evtaria.riki._re.base.extensions.hideTutorialView
import vn.evtaria.riki._re.base.extensions.imageFileNames
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.base.extensions.showActionSaveView
import vn.evtaria.riki._re.base.extensions.showAlertDialog
import vn.evtaria.riki._re.di.component.ApplicationComponent
import vn.evtaria.riki._re.domain.entities.ConfigActionSave
import vn.evtaria.riki._re.domain.entities.courseviewer.MarkedItem
import vn.evtaria.riki._re.domain.entities.examinations.TemplateExamination
import vn.evtaria.riki._re.domain.entities.test.TestLevel
import vn.evtaria.riki._re.domain.entities.testgeneral.PartOfExamination
import vn.evtaria.riki._re.domain.entities.testgeneral.result.TestDataResult
import vn.evtaria.riki._re.ui.uicomponents.PhotoViewerView
import vn.evtaria.riki._re.ui.uicomponents.TestGeneralJLPTResultView
import vn.evtaria.riki._re.ui.uicomponents.dialog.ResultTestDialog
import vn.evtaria.riki._re.ui.uicomponents.dialog.TestGeneralDialog

class CompositeTestFragment : BaseFragmentX<CompositeTestViewModel>(), IOnBackPressed {

    companion object {
        /**
         * Tag value that marks the action icon as being on the last part; initActions compares
         * against it to choose submit over next.
         */
        private const val LAST_INDEX = "LastIndex"
    }

    /**
     * Built by the injected viewModelFactory; the viewModel override hands this same instance to
     * the base class.
     */
    private val testViewModel by viewModels<CompositeTestViewModel> { viewModelFactory }
    /**
     * Created once with the fragment and attached in initViews; it is removed in onDestroyView
     * because the list view is recreated with each view while this listener lives as long as the
     * fragment.
     */
    private val onScrollListener = CompositeTestScrollListener(this)
    /**
     * Paused when the exam is submitted and released in onDestroy.
     */
    internal val audioController = CompositeTestAudioController(this)

    /**
     * Once true it stays true for this fragment: showResultTestUnit only overwrites it while it is
     * false, so a failed retry after a pass does not reset it.
     */
    var isPassed = false
    private var countDownTimer: CountDownTimer? = null
    private var requestBackPress = false
    /**
     * Holds at most one dialog at a time; each show path dismisses the previous one before
     * replacing it.
     */
    private var testGeneralDialog: BaseDialogFragment? = null
    private var photoViewerView: PhotoViewerView? = null

    internal var mediaPlayer: MediaPlayer? = null
    /**
     * Uri of the temporary image handed to another activity; both result paths delete it through
     * the content resolver.
     */
    internal var uriTempWhenShareImage: Uri? = null
    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment reaches STARTED. On any result, including a cancel, it deletes the
     * temporary image; a failed delete is only logged and does not stop the flag reset.
     */
    internal val resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        uriTempWhenShareImage?.let { uri ->
            try {
                requireContext().contentResolver.delete(uri, null, null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Cleared whether or not a file was deleted, so the application no longer treats an
        // activity-for-result as in progress.
        RikiApplication.isStartingActivityForResult = false
    }

    /**
     * Request codes other than CODE_SHARE_FILE get only the base-class handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The share chooser (showChooserImage) returns here with CODE_SHARE_FILE; its temporary image is
        // deleted as in resultLauncher.
        if (requestCode == Constant.CODE_SHARE_FILE) {
            uriTempWhenShareImage?.let { uri ->
                try {
                    requireContext().contentResolver.delete(uri, null, null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            RikiApplication.isStartingActivityForResult = false
        }
    }

    override fun isShowActionBar(): Boolean {
        // A missing key with arguments present gives 0 and so false. With no arguments at all the
        // safe call yields null, and null != 0 is true, so that case also takes the action-bar
        // branch.
        return arguments?.getInt("key_ex_item_of_lesson", 0) != 0
    }

    override fun getLayoutResId(): Int = R.layout.screen_composite_test
    override val viewModel: CompositeTestViewModel get() = testViewModel
    override fun inject(component: ApplicationComponent) {
        component.inject(this)
    }

    override fun initViews() {
        // The adapter's callbacks tie the list to the rest of the screen: an image tap opens the
        // photo viewer without a share button, and a selected answer is mirrored in the question
        // strip.
        contentTestCollectionsView.layoutManager = LinearLayoutManager(context)
        contentTestCollectionsView.adapter = ContentTestAdapter()
            .setImageClickCallback { showPhotoView(data = it, isShowButtonShare = false) }
            .setAnswerSelectedCallback {
                amountQuestionsView.updateItemAnswerSelected(it)
            }
        contentTestCollectionsView.addOnScrollListener(onScrollListener)
        amountQuestionsView.setItemQuestionClickCallback(ItemTestClickHandler(this))

        // Without the action bar the fragment draws its own top bar, so the container is pushed
        // down by the status-bar height. With the action bar, the fragment's own bar views are
        // removed from the container.
        if (!isShowActionBar()) {
            val lp = compositeTestContainer.layoutParams as FrameLayout.LayoutParams
            lp.topMargin = Utils.getStatusBarHeight(requireContext())
            compositeTestContainer.layoutParams = lp
        } else {
            compositeTestContainer.removeView(compositeTestTextCountDownTimer)
            compositeTestContainer.removeView(sessionsCompositeTest)
            compositeTestContainer.removeView(lineCenterCompositeTest)
            compositeTestContainer.removeView(buttonBackCompositeTest)
            compositeTestContainer.removeView(iconActionCompositeTest)
            compositeTestContainer.removeView(shadowOfCompositeTestActionsBar)
        }
    }

    override fun initActions() {
        buttonBackCompositeTest.setOnSingleClickListener {
            it.bouncingAnimation()
            alertBackPressDialog()
        }
        // A missing tag is treated like any tag other than LAST_INDEX, so it asks to move to the
        // next part. Only after changeIconAction has run does a tap lead to the submit
        // confirmation.
        iconActionCompositeTest.setOnSingleClickListener {
            (it.tag?.toString() ?: "").let {
                if (LAST_INDEX.contentEquals(it)) {
                    showDialogConfirmShowResult()
                } else {
                    showDialogAlertNext()
                }
            }
        }
    }

    override fun initData(argument: Bundle?) {
        if (isShowActionBar()) {
            // Action-bar mode fetches by the lesson item id, or -1 when there are no arguments.
            testViewModel.fetchTestContent(
                argument?.getInt("key_ex_item_of_lesson") ?: -1,
                false,
                initDataCallback
            )
        } else {
            // The examination template's id, or -1 if it is absent, selects the content. The
            // callback builds the section bar from the returned parts.
            val templateExamination = argument?.getParcelable<TemplateExamination>("key_data_examination")
            testViewModel.fetchTestContent(
                idItemOfLesson = templateExamination?.id ?: -1,
                dataCallback = { setupActionBar(it) }
            )
        }
    }

    /**
     * Checks run in order: an open photo viewer is closed first, then back is ignored while the
     * result view is shown so that its own back button must be used, and otherwise the confirm
     * dialog is shown. Only after that dialog sets requestBackPress does a repeated back return
     * true.
     */
    override fun onBackPressed(): Boolean {
        if (photoViewerView?.visibility == View.VISIBLE) {
            photoViewerView?.display(false)
            return false
        }

        // Found by the tag that showJLPTResultView puts on the result view.
        if (baseFragmentContainer.findViewWithTag<View?>(TestGeneralJLPTResultView::class.toString()) != null) {
            return false
        }
        if (!requestBackPress) {
            alertBackPressDialog()
            return false
        }
        activity?.hideTutorialView()
        return true
    }

    override fun fragmentTransactionAnimationEnded() {
        // Observation starts only after the fragment transaction animation has ended, and
        // TransactionAnimationObserver receives each part the view model emits from then on.
        testViewModel.partOfExam.observe(viewLifecycleOwner, TransactionAnimationObserver(this))
    }

    override fun onDestroyView() {
        contentTestCollectionsView.removeOnScrollListener(onScrollListener)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Clears the ViewModels held by this fragment's store, then stops audio and the timer and
        // unregisters the launcher before the base teardown.
        viewModelStore.clear()
        audioController.release()
        countDownTimer?.cancel()
        resultLauncher.unregister()
        super.onDestroy()
    }

    /**
     * A null array changes nothing. Each part gets one icon of weight 1 against a weightSum equal
     * to the part count, so with 3 parts each icon takes a third of the bar. A type other than 1,
     * 2 or 3 still takes a slot, but with no drawable.
     */
    private fun setupActionBar(partOfExaminations: Array<PartOfExamination>?) {
        partOfExaminations?.let { data ->
            // Setup sections
            sessionsCompositeTest.weightSum = data.size.toFloat()
            data.forEach { partOfExamination ->
                val icon = ImageView(context)
                when (partOfExamination.type) {
                    1 -> icon.setImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.selector_icon_vocab_grammar
                        )
                    )
                    2 -> icon.setImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.selector_icon_reading
                        )
                    )
                    3 -> icon.setImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.selector_icon_listening
                        )
                    )
                }
                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                params.weight = 1F
                params.gravity = Gravity.CENTER
                sessionsCompositeTest.addView(icon, params)
            }
            // setup line
            sessionsCompositeTest.post {
                val lp = lineCenterCompositeTest.layoutParams as RelativeLayout.LayoutParams
                // Because every icon has the same width, half a width on each side makes the line
                // run from the centre of the first icon to the centre of the last. For example, a
                // 120 px slot gives 60 px margins.
                lp.marginStart = sessionsCompositeTest.getChildAt(0).width / 2
                lp.marginEnd = sessionsCompositeTest.getChildAt(0).width / 2
                lp.topMargin = resources.getDimensionPixelSize(R.dimen.test_general_screen_height_action_bar) / 2
                lineCenterCompositeTest.layoutParams = lp
                lineCenterCompositeTest.visibility = View.VISIBLE
                // setup action
                val iconLp = iconActionCompositeTest.layoutParams as RelativeLayout.LayoutParams
                // Centres the icon vertically in the bar: a 56 px bar and a 24 px icon give (56 /
                // 2) − (24 / 2) = 16 px.
                iconLp.topMargin = resources.getDimensionPixelSize(R.dimen.test_general_screen_height_action_bar) / 2 - iconActionCompositeTest.height / 2
                iconActionCompositeTest.layoutParams = iconLp
                iconActionCompositeTest.visibility = View.VISIBLE
                // change to submit icon if 1 index
                if (data.size == 1) {
                    changeIconAction()
                }
            }
        }
    }

    /**
     * Handler messages run in order, so the task runs after runnables already posted to this view,
     * such as the bar setup in setupActionBar.
     */
    internal fun setPartOfExamination(partOfExamination: PartOfExamination, position: Int) {
        sessionsCompositeTest.post(
            PartOfExaminationTask(
                this,
                partOfExamination,
                position
            )
        )
    }

    /**
     * Turns textAction into a done button that submits. The strip and the list get the same
     * question list, and the scroll back to the top is posted so that it runs after the adapter
     * has the new data.
     */
    internal fun setDataExercise(partOfExamination: PartOfExamination) {
        textAction.run {
            text = this.resources.getString(R.string.base_fragment_text_done)
            setOnSingleClickListener {
                ExerciseSubmitAction(this, this@CompositeTestFragment).invoke(it)
            }
        }
        // A null title is shown as an empty title.
        setTittleScreen(partOfExamination.title ?: "")
        amountQuestionsView.setData(partOfExamination.listItemQuestion)
        (contentTestCollectionsView.adapter as? ContentTestAdapter)?.setData(partOfExamination.listItemQuestion)
        contentTestCollectionsView.post {
            contentTestCollectionsView.smoothScrollToPosition(0)
        }
    }

    internal fun retryTestUnit() {
        testViewModel.retryTestUnit()
    }

    /**
     * Switches both the list and the strip into review mode using the answers they already hold;
     * nothing is fetched.
     */
    private fun reviewAnswerTestUnit() {
        (contentTestCollectionsView.adapter as? ContentTestAdapter)?.requestReview()
        amountQuestionsView.requestReview()
    }

    /**
     * Places the timer text over the icon for the given part: it is one slot wide and starts at
     * the strip's x plus position slots. For example, with x = 16 and a 100 px slot, position 2
     * gives a start margin of 216. This relies on the equal slot widths set in setupActionBar.
     */
    internal fun moveCountDownTimer(position: Int) {
        sessionsCompositeTest.post {
            val lp = compositeTestTextCountDownTimer.layoutParams as RelativeLayout.LayoutParams
            lp.width = sessionsCompositeTest.getChildAt(0).width
            lp.marginStart = sessionsCompositeTest.x.toInt() + (position * sessionsCompositeTest.getChildAt(0).width)
            compositeTestTextCountDownTimer.layoutParams = lp
        }
    }

    /**
     * Cancelling first means only one timer counts down at a time. Each new timer gets a fresh
     * BooleanRef.
     */
    internal fun setCountDownTimer(duration: Int?, timeBreak: Int?, namePartOfExam: String?) {
        countDownTimer?.cancel()
        // Duration is read as milliseconds and ticks every second. A null duration gives 0, so the
        // timer finishes at once. On the last part the timer submits the exam.
        countDownTimer = CompositeTestCountDownTimer(
            this, timeBreak, namePartOfExam, duration, Ref.BooleanRef(), duration?.toLong() ?: 0, 1000
        ).start()
    }

    /**
     * The confirm action sets requestBackPress and then dispatches back again, so onBackPressed
     * lets it through on that second pass. Dismissing the dialog leaves the flag false.
     */
    private fun alertBackPressDialog() {
        val dialogTitle = resources.getString(R.string.dialog_title_out_screen)
        val dialogText = resources.getString(R.string.dialog_text_out_screen)
        childFragmentManager.showAlertDialog(title = dialogTitle, content = dialogText) {
            requestBackPress = true
            activity?.onBackPressed()
        }
    }

    private fun showDialogAlertNext() {
        // Does nothing while the fragment is not visible, so no dialog is shown over a hidden
        // screen.
        if (!this.isVisible) return
        testGeneralDialog?.dismiss()
        testGeneralDialog = TestGeneralDialog()
            .setImage(R.drawable.image_rikimo_1)
            .setTextOne(resources.getString(R.string.dialog_text_test_general_one_next))
            .setTextTwo(resources.getString(R.string.dialog_text_test_general_two_next))
            .setPositiveCallback {
                nextPartOfExam()
            }
        testGeneralDialog?.show(childFragmentManager, TestGeneralDialog::class.toString())
    }

    internal fun showDialogNotifyTimeFinished(timeBreak: Int, namePartOfExam: String) {
        if (!this.isVisible) return
        // A zero break moves to the next part at once with no dialog. Any other value shows a
        // dialog that carries the break time and advances on its positive button.
        if (timeBreak == 0) {
            nextPartOfExam()
        } else {
            testGeneralDialog?.dismiss()
            testGeneralDialog = TestGeneralDialog()
                .setImage(R.drawable.image_rikimo_2, true)
                .setTextOne(
                    resources.getString(R.string.dialog_text_test_general_one_time_finish) + " $namePartOfExam rồi nha!"
                )
                .setTextTwo(resources.getString(R.string.dialog_text_test_general_two_time_finish))
                .setTimeBreak(timeBreak)
                .setPositiveCallback {
                    nextPartOfExam()
                }
            testGeneralDialog?.show(childFragmentManager, TestGeneralDialog::class.toString())
        }
    }

    /**
     * The callback switches the action icon to submit; the view model decides whether and when it
     * is called.
     */
    private fun nextPartOfExam() {
        testViewModel.nextPartOfExam {
            changeIconAction()
        }
    }

    private fun showDialogConfirmShowResult() {
        if (!this.isVisible) return
        testGeneralDialog?.dismiss()
        testGeneralDialog = TestGeneralDialog()
            .setImage(R.drawable.image_rikimo_1)
            .setTextOne(resources.getString(R.string.dialog_text_test_general_one_next))
            .setTextTwo(resources.getString(R.string.dialog_text_test_general_two_result))
            .setPositiveCallback {
                submitExam()
            }
        testGeneralDialog?.show(childFragmentManager, TestGeneralDialog::class.toString())
    }

    private fun changeIconAction() {
        iconActionCompositeTest.setImageResource(R.drawable.icon_submit_exam)
        iconActionCompositeTest.tag = LAST_INDEX
    }

    /**
     * Runs in lifecycleScope, so the coroutine is cancelled with the fragment's lifecycle. Inside
     * the result callback the dialog, the timer and the audio are stopped before the result view
     * is shown.
     */
    internal fun submitExam() {
        lifecycleScope.launch { testViewModel.submitTestGeneral {
            testGeneralDialog?.dismiss()
            // Stop countdown timer
            countDownTimer?.cancel()
            // Pause audio
            audioController.pause()
            // get user's name, falling back to the e-mail
            val sharePrefes = context?.getSharedPreferences(
                "RikiOnlineSharedPrefes",
                Context.MODE_PRIVATE
            )
            var nameUser = sharePrefes?.getString("key_name_user", "")
            // A null name, for example when there are no preferences, skips the e-mail lookup and
            // ends as an empty string.
            if (nameUser?.isEmpty() == true) {
                nameUser = sharePrefes?.getString("key_email_user", "")
            }
            showJLPTResultView(it, nameUser ?: "")
        } }
    }

    /**
     * Builds the triple (correct, total, level) from the first result entry. The total comes from
     * the strip's item count, not from the result. For example, 8 correct out of 10 questions
     * gives (8, 10, level). A missing result gives -1 for the correct count and for the level.
     */
    internal fun submitExercise() {
        lifecycleScope.launch { testViewModel.submitTestExercise {
            val correctAnswers = it?.get(0)?.first?.toInt() ?: -1
            val totalAnswers = amountQuestionsView.getItemCount()
            val levelNumber = it?.get(0)?.third ?: -1
            showResultTestUnit(
                Triple(
                    correctAnswers,
                    totalAnswers,
                    levelNumber
                )
            )
        } }
    }

    /**
     * A passed exercise records a MarkedItem of type 1 whose point is the correct count. Missing
     * arguments default the id to 0 and the course and part ids to -1. Retry resets through the
     * view model, review reuses the current answers, and close leaves through the same
     * requestBackPress path as the back dialog.
     */
    private fun showResultTestUnit(result: Triple<Int, Int, Int>) {
        ResultTestDialog()
            .setData(result)
            .setResultCallback { isPassedExercise ->
                if (!isPassed) {
                    isPassed = isPassedExercise
                }
                if (isPassedExercise) {
                    val markedItem = MarkedItem(
                        id = arguments?.getInt("key_ex_item_of_lesson") ?: 0,
                        courseID = arguments?.getInt("key_data_phase_course") ?: -1,
                        partID = arguments?.getInt("key_data_lesson_item") ?: -1,
                        type = 1,
                        point = result.first
                    )
                    testViewModel.markedItemTestUnit(markedItem)
                }
            }
            .setReviewCallback { reviewAnswerTestUnit() }
            .setRetryCallback { retryTestUnit() }
            .setCloseCallback {
                // close Result
                requestBackPress = true
                activity?.onBackPressed()
            }
            .show(childFragmentManager, ResultTestDialog::class.toString())
    }

    /**
     * Creates a single viewer on first use and adds it full-screen to baseFragmentContainer with
     * elevation 2 so that it draws above the content; later calls reuse it and only reset its
     * data. Data that is neither a String nor a Bitmap leaves the viewer's content unchanged.
     */
    private fun showPhotoView(data: Any?, isShowButtonShare: Boolean) {
        if (photoViewerView == null) {
            photoViewerView = PhotoViewerView(requireContext(), null)
                .setOnClickShareCallback(PhotoViewShareAction(this))
                .setOnClickSaveCallback(PhotoViewBitmapCallback(this))
            photoViewerView?.elevation = 2f
            when (data) {
                is String -> photoViewerView?.setData(data, isShowButtonShare)
                is Bitmap -> photoViewerView?.setData(data, isShowButtonShare)
            }
            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            baseFragmentContainer.addView(photoViewerView, params)
        } else {
            when (data) {
                is String -> photoViewerView?.setData(data, isShowButtonShare)
                is Bitmap -> photoViewerView?.setData(data, isShowButtonShare)
            }
        }
    }

    /**
     * The date format uses Locale.US so the timestamp does not change with the device locale. The
     * full path goes into the save config, while imageFileNames keeps only the part after the last
     * slash, RikiCertificate_<timestamp>.png, keyed by this bitmap.
     */
    internal fun showActionSaveImage(bitmap: Bitmap) {
        val fileName = "/DCIM/Riki/RikiCertificate_" + SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss",
            Locale.US
        ).format(System.currentTimeMillis()) + ".png"
        imageFileNames[bitmap] = fileName.substringAfterLast('/')
        val configActionSave = ConfigActionSave(fileName, R.drawable.image_thumb_certificate)
        compositeTestContainer.showActionSaveView(
            itemCancelClickedCallback = DismissBottomSheetAction,
            itemShownClickedCallback = SaveImageSheetAction(this, bitmap),
            itemSaveClickedCallback = SaveImageAction(this, bitmap),
            config = configActionSave
        )
    }

    // Called on an IO coroutine by the sheet's show button: saves the image, then opens it through
    // resultLauncher, which deletes it on return.
    internal fun saveImageInBackground(bitmap: Bitmap) {
        with(ShareImageTask(this, bitmap)) { lifecycleScope.saveAndShare() }
    }

    /**
     * A null result shows nothing. A full-screen click-catching view is added first and the result
     * view after it, so the result view sits on top and is anchored to the bottom at its wrapped
     * height. Its tag lets onBackPressed detect it. The level type is -1 when no TestLevel
     * argument is present, and a certificate tap opens the photo viewer with sharing enabled.
     */
    private fun showJLPTResultView(testDataResult: TestDataResult?, nameUser: String) {
        if (testDataResult != null) {
            val blockViewParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            // Overlay that catches clicks behind the result view
            val blockView = View(requireContext(), null)
            blockView.setOnSingleClickListener { JlptResultViewClickAction(it) }
            baseFragmentContainer.addView(blockView, blockViewParams)

            val levelType = arguments?.getParcelable<TestLevel>("key_data_test_level")?.type ?: -1
            val jlptResultView = TestGeneralJLPTResultView(requireContext(), null)
                .setData(testDataResult, nameUser, levelType)
                .setOnButtonBackClickedListener {
                    requestBackPress = true
                    activity?.onBackPressed()
                }
                .setOnButtonShareClickedListener(JlptResultShareAction(this))
                .setOnButtonDownloadClickedListener(JlptResultSaveAction(this))
                .setCertificateClickedListener {
                    showPhotoView(data = it, isShowButtonShare = true)
                }
            val jlptResultViewParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            jlptResultViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            jlptResultView.tag = TestGeneralJLPTResultView::class.toString()
            baseFragmentContainer.addView(jlptResultView, jlptResultViewParams)
            jlptResultView.enterFromBottom()
        }
    }

    /**
     * Changes in network state are ignored on this screen.
     */
    override fun networkStateChange(isConnection: Boolean) {
        // Do nothing
    }
}
