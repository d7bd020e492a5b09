/*
 * Runs one multi-part general test screen for an injected presenter: initData asks the presenter
 * for the test content, and the presenter then calls back into this view to build the part icons,
 * start each part and show dialogs or the final result. Questions appear in two linked ViewPager2
 * pagers, a session grid with tabs and a content pager, plus a bottom sheet for the current
 * question group. One countdown timer and one audio controller are shared by all parts and
 * questions. The lifecycle callbacks pause and resume both of them. The requestBackPress flag
 * decides whether back navigation may actually leave the screen.
 */
package vn.evtaria.riki._re.ui.screen.testgeneral

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayoutMediator
import java.text.SimpleDateFormat
import java.util.LinkedHashMap
import java.util.Locale
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.screen_base.*
import kotlinx.android.synthetic.main.screen_test_general.*
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.BaseDialogFragment
import vn.evtaria.riki._re.base.BaseFragment
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.base.RikiApplication
import vn.evtaria.riki._re.base.Utils
import vn.evtaria.riki._re.base.extensions.bouncingAnimation
import vn.evtaria.riki._re.base.extensions.enterFromBottom
import vn.evtaria.riki._re.base.extensions.getTutorialView
import vn.evtaria.riki._re.base.extensions.hideTutorialView
import vn.evtaria.riki._re.base.extensions.imageFileNames
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.base.extensions.showActionSaveView
import vn.evtaria.riki._re.domain.entities.ConfigActionSave
import vn.evtaria.riki._re.domain.entities.examinations.TemplateExamination
import vn.evtaria.riki._re.domain.entities.test.TestLevel
import vn.evtaria.riki._re.domain.entities.testgeneral.PartOfExamination
import vn.evtaria.riki._re.domain.entities.testgeneral.result.TestDataResult
import vn.evtaria.riki._re.ui.screen.testcomposite.DismissBottomSheetAction
import vn.evtaria.riki._re.ui.screen.testunit.ContentQuestionsAdapter
import vn.evtaria.riki._re.ui.screen.testunit.PageSessionTabConfigurationStrategy
import vn.evtaria.riki._re.ui.screen.testunit.QuestionSessionAdapter
import vn.evtaria.riki._re.ui.uicomponents.PhotoViewerView
import vn.evtaria.riki._re.ui.uicomponents.QuestionContentView
import vn.evtaria.riki._re.ui.uicomponents.TestGeneralJLPTResultView
import vn.evtaria.riki._re.ui.uicomponents.bottomsheet.BottomSheetCallbacks
import vn.evtaria.riki._re.ui.uicomponents.bottomsheet.LockableBottomSheetBehavior
import vn.evtaria.riki._re.ui.uicomponents.dialog.RikiAlertDialog
import vn.evtaria.riki._re.ui.uicomponents.dialog.TestGeneralDialog

/**
 * The presenter is injected in onAttach and is nullable, so every presenter call goes through a
 * safe call and does nothing if injection did not happen.
 */
class TestGeneralFragment : BaseFragment<TestGeneralContract.View, TestGeneralContract.Presenter<TestGeneralContract.View>>(),
    TestGeneralContract.View,
    BottomSheetCallbacks {

    override fun getLayoutResId(): Int = R.layout.screen_test_general
    override fun isShowActionBar(): Boolean = false

    @set:Inject
    override var presenter: TestGeneralContract.Presenter<TestGeneralContract.View>? = null

    /**
     * Assigned in initBottomSheetQuestionGroup during initActions; enableSwipe before that throws,
     * and its cast throws if the sheet's layout behavior is not a LockableBottomSheetBehavior.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>

    private var tabLayoutMediator: TabLayoutMediator? = null
    var mediaPlayer: MediaPlayer? = null
    private var photoViewerView: PhotoViewerView? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * Holds at most one test dialog; each show method dismisses the current one before creating
     * the next, so dialogs never stack.
     */
    private var testGeneralDialog: BaseDialogFragment? = null
    /**
     * Stays false until the user confirms leaving or taps back on the result view; onBackPressed
     * lets the screen close only once it is true.
     */
    private var requestBackPress = false
    /**
     * Read in onActivityResult after a share returns, to delete the shared temporary file; when
     * null, nothing is deleted.
     */
    var uriTempWhenShareImage: Uri? = null

    private val pageSessionChangeCallback = PageSessionChangeCallback(this)
    /**
     * Every selection updates the session grid, but the bottom sheet is loaded on the first
     * selection only; after that it reloads when scrolling settles to idle. A fast swipe across
     * several pages therefore loads the sheet and its audio once, for the page it lands on, and
     * not for each page passed. runSingle is never reset, so later parts rely on bindDataToView to
     * load the sheet for their first page.
     */
    private val pageContentChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        private var pageSelected = 0
        private var runSingle = false
        override fun onPageSelected(position: Int) {
            pageSelected = position
            setStateItemOnSessionQuestionView(position = position)
            if (!runSingle) {
                setDataForBottomSheet(pageSelected)
                runSingle = true
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
            if (state == ViewPager2.SCROLL_STATE_IDLE) {
                setDataForBottomSheet(pageSelected)
            }
        }
    }

    /**
     * Shared by the listening-part audio view, the question content views and the lifecycle
     * methods, so pausing it stops whichever source was set last.
     */
    private val audioController = AudioController(this)

    override fun onAttach(context: Context) {
        // If the application is not a RikiApplication or has no component, nothing is injected and
        // presenter stays null.
        super.onAttach(context)
        (activity?.applicationContext as? RikiApplication)?.appComponent?.inject(this)
    }

    override fun initViews() {
        initSessionQuestions()
        initPageUnitQuestion()
        (screenTestContainer.layoutParams as FrameLayout.LayoutParams).run {
            topMargin = Utils.getStatusBarHeight(requireContext())
            screenTestContainer.layoutParams = this
        }
    }

    override fun initActions() {
        buttonBackTestScreen.setOnSingleClickListener {
            it.bouncingAnimation()
            alertBackPressDialog()
        }
        iconActions.setOnSingleClickListener {
            it.bouncingAnimation()
            presenter?.iconActionClicked()
        }
        initBottomSheetQuestionGroup()
    }

    override fun initData(argument: Bundle?) {
        val data = argument?.getParcelable<TemplateExamination>("key_data_examination")
        // A missing argument or examination requests id -1.
        presenter?.requestContentTestGeneral(data?.id ?: -1)
    }

    override fun onStart() {
        super.onStart()
        // The countdown text is read back as "HH:mm:ss" to resume the timer that onStop cancelled;
        // for example "00:05:30" gives 0 + 300000 + 30000 = 330000 ms. Empty text means no part
        // has started, and a shown result means the test has ended, so nothing resumes. Any other
        // shape throws when split or parsed.
        val times = textCountDownTimer.text
        if (times.isNotEmpty() && baseFragmentContainer.findViewWithTag<View>(TestGeneralJLPTResultView::class.toString()) == null) {
            val timesSplit = times.split(":")
            val hour = timesSplit[0].toInt() * 3600 * 1000
            val minutes = timesSplit[1].toInt() * 60 * 1000
            val seconds = timesSplit[2].toInt() * 1000
            val milliseconds = (hour + minutes + seconds).toLong()
            // A zero reading such as "00:00:00" means time ran out. Unless a test dialog is
            // already showing, a delayed runnable is posted after 300 ms instead of restarting the
            // timer.
            if (milliseconds > 0) {
                setCountDownTimer(milliseconds.toInt())
            } else {
                if (childFragmentManager.findFragmentByTag(TestGeneralDialog::class.toString()) == null) {
                    RikiApplication.mainHandler.postDelayed(RunDelayOnUIThread(this), 300)
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // The timer is cancelled but its last shown text stays, which is what onStart parses to
        // resume it.
        audioController.pause()
        countDownTimer?.cancel()
    }

    override fun onDestroyView() {
        // The viewer lives in this view's container; the next view makes and adds its own.
        photoViewerView = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Runs after the view is gone; the timer is cancelled again here in case onStop did not
        // run after a newer timer was started.
        audioController.release()
        countDownTimer?.cancel()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // CODE_SHARE_FILE is the request used for sharing an image. On return, the temporary shared file is
        // deleted, and a failure to delete is only logged.
        if (requestCode == Constant.CODE_SHARE_FILE) {
            RikiApplication.isStartingActivityForResult = false
            uriTempWhenShareImage?.let {
                try {
                    context?.contentResolver?.delete(it, null, null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // A false return keeps the screen open. An open photo viewer is closed first, and a shown
        // result swallows back. Before confirmation the leave dialog appears. Only after
        // confirmation is the tutorial overlay hidden and true returned.
        if (photoViewerView?.visibility == View.VISIBLE) {
            photoViewerView?.display(false)
            return false
        } else if (baseFragmentContainer.findViewWithTag<View>(TestGeneralJLPTResultView::class.toString()) != null) {
            return false
        } else if (!requestBackPress) {
            alertBackPressDialog()
            return false
        } else {
            activity?.hideTutorialView()
            return true
        }
    }

    override fun enableSwipe(enable: Boolean) {
        (bottomSheetBehavior as LockableBottomSheetBehavior<View>).isSwipeEnabled = enable
    }

    override fun setupActionBar(arrayPartOfExamination: Array<PartOfExamination>) {
        // weightSum equals the part count, so each icon gets an equal share of the row; types
        // other than 1, 2 or 3 leave an empty ImageView that still takes a slot.
        partOfTestContainer.weightSum = arrayPartOfExamination.size.toFloat()
        for (partOfExamination in arrayPartOfExamination) {
            val iconPart = ImageView(requireContext())
            when (partOfExamination.type) {
                1 -> {
                    iconPart.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.selector_icon_vocab_grammar))
                }
                2 -> {
                    iconPart.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.selector_icon_reading))
                }
                3 -> {
                    iconPart.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.selector_icon_listening))
                }
            }
            val paramsPartIcon = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            paramsPartIcon.weight = 1f
            paramsPartIcon.gravity = Gravity.CENTER
            partOfTestContainer.addView(iconPart, paramsPartIcon)
        }
        // Posted so the icons have been measured. Every icon has the same width, so half the first
        // icon's width as both side margins makes the line run from the center of the first icon
        // to the center of the last; with three 100 px icons both margins are 50.
        partOfTestContainer.post {
            val paramsLineCenter = backgroundLineCenter.layoutParams as RelativeLayout.LayoutParams
            paramsLineCenter.marginStart = partOfTestContainer.getChildAt(0).width / 2
            paramsLineCenter.marginEnd = partOfTestContainer.getChildAt(0).width / 2
            paramsLineCenter.topMargin = resources.getDimensionPixelSize(R.dimen.test_general_screen_height_action_bar) / 2
            backgroundLineCenter.layoutParams = paramsLineCenter
            backgroundLineCenter.visibility = View.VISIBLE
            val paramsIconAction = iconActions.layoutParams as RelativeLayout.LayoutParams
            // Vertically centers the action icon in the bar; a 56 px bar and a 24 px icon give 28
            // - 12 = 16.
            paramsIconAction.topMargin =
                resources.getDimensionPixelSize(R.dimen.test_general_screen_height_action_bar) / 2 - iconActions.height / 2
            iconActions.layoutParams = paramsIconAction
            iconActions.visibility = View.VISIBLE
            moveTimerToPosition(0)
        }
    }

    override fun setPartOfExamination(partOfExamination: PartOfExamination, position: Int) {
        // Restarts the timer with this part's duration and moves it over the part's icon, whose
        // selected state switches its selector drawable.
        setCountDownTimer(partOfExamination.duration)
        moveTimerToPosition(position = position)
        partOfTestContainer.getChildAt(position).isSelected = true
        // A part without audio leaves the audio view at whatever visibility it already had.
        partOfExamination.audio?.let {
            audioViewForPartListening.visibility = View.VISIBLE
            audioViewForPartListening.prepareData(audioController)
            audioController.setDataSource(it)
        }
        bindDataToView(partOfExamination)
    }

    override fun changeIconAction() {
        iconActions.setImageResource(R.drawable.icon_submit_exam)
    }

    override fun showDialogAlertNext() {
        // When the fragment is hidden or not showing, the request is dropped, not queued.
        if (isVisible && isShowing()) {
            testGeneralDialog?.dismiss()
            testGeneralDialog = TestGeneralDialog()
                .setImage(R.drawable.image_rikimo_1)
                .setTextOne(resources.getString(R.string.dialog_text_test_general_one_next))
                .setTextTwo(resources.getString(R.string.dialog_text_test_general_two_next))
                .setPositiveCallback {
                    presenter?.nextPartOfExamination()
                }
            // The class-name tag is what onStart looks for to avoid posting the time-out runnable
            // while a dialog is up.
            testGeneralDialog?.show(childFragmentManager, TestGeneralDialog::class.toString())
        }
    }

    override fun showDialogConfirmShowResult() {
        if (isVisible && isShowing()) {
            testGeneralDialog?.dismiss()
            testGeneralDialog = TestGeneralDialog()
                .setImage(R.drawable.image_rikimo_1)
                .setTextOne(resources.getString(R.string.dialog_text_test_general_one_next))
                .setTextTwo(resources.getString(R.string.dialog_text_test_general_two_result))
                .setPositiveCallback {
                    presenter?.nextPartOfExamination()
                }
            testGeneralDialog?.show(childFragmentManager, TestGeneralDialog::class.toString())
        }
    }

    /**
     * The part title is appended to the first line of text, and timeBreak is handed to the dialog
     * before it is shown.
     */
    override fun showDialogNotifyTimeFinished(timeBreak: Int, title: String) {
        if (isVisible && isShowing()) {
            testGeneralDialog?.dismiss()
            testGeneralDialog = TestGeneralDialog()
                .setImage(R.drawable.image_rikimo_2, true)
                .setTextOne(resources.getString(R.string.dialog_text_test_general_one_time_finish) + " $title rồi nha!")
                .setTextTwo(resources.getString(R.string.dialog_text_test_general_two_time_finish))
                .setTimeBreak(timeBreak)
                .setPositiveCallback {
                    presenter?.nextPartOfExamination()
                }
            testGeneralDialog?.show(childFragmentManager, TestGeneralDialog::class.toString())
        }
    }

    override fun showDialogResult(testDataResult: TestDataResult?) {
        if (isVisible && isShowing()) {
            testGeneralDialog?.dismiss()
            // The timer and audio are stopped before the result appears. The user name falls back
            // to the stored email, then to an empty string.
            countDownTimer?.cancel()
            audioController.pause()
            var nameUser =
                context?.getSharedPreferences("RikiOnlineSharedPrefes", Activity.MODE_PRIVATE)?.getString("key_name_user", "") ?: ""
            if (nameUser.isEmpty()) {
                nameUser = context?.getSharedPreferences("RikiOnlineSharedPrefes", Activity.MODE_PRIVATE)?.getString("key_email_user", "")
                    ?: ""
            }
            showJLPTResultView(testDataResult, nameUser)
        }
    }

    override fun saveResultResponsesWhenPostData(isSuccess: Boolean) {
        // Stores whether posting the responses succeeded, for reading elsewhere under the same
        // preference key.
        context?.getSharedPreferences("RikiOnlineSharedPrefes", Activity.MODE_PRIVATE)?.edit()?.run {
            putBoolean("key_data_post", isSuccess)
            apply()
        }
    }

    override fun checkTutorial() {
        val mSharedPrefes = context?.getSharedPreferences("RikiOnlineSharedPrefes", Activity.MODE_PRIVATE)
        // The tutorial is shown only while the done flag is false or absent. If the preferences
        // cannot be read, the comparison is null == false, which is false, so nothing is shown.
        if (mSharedPrefes?.getBoolean("key_done_tutorial_test_gen", false) == false) {
            // LinkedHashMap keeps insertion order, so the action icon is focused before the
            // question group.
            val focuses: LinkedHashMap<String, View?> = LinkedHashMap()
            focuses[resources.getString(R.string.test_general_description_for_icon_action)] = iconActions
            focuses[resources.getString(R.string.test_general_description_for_question_group)] = testGeneralSheetQuestionGroup
            activity?.getTutorialView()?.focusToView(focuses)?.setCancelListener(CheckTutorialCancelListener(mSharedPrefes))
        }
    }

    private fun showJLPTResultView(dataResult: TestDataResult?, nameUser: String) {
        // A null result shows nothing. The level falls back to -1 when the test-level argument is
        // missing.
        dataResult?.let {
            val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            // Background layer that swallows clicks behind the result view.
            val darkBackground = View(requireContext(), null).apply {
                setOnSingleClickListener(callback = JlptResultViewNoOpListener)
            }
            baseFragmentContainer.addView(darkBackground, layoutParams)
            val level = arguments?.getParcelable<TestLevel>("key_data_test_level")?.type ?: -1
            val viewJLPTResult = TestGeneralJLPTResultView(requireContext(), null).setData(dataResult, nameUser, level)
                .setOnButtonBackClickedListener {
                    // Sets the leave flag before forwarding back to the activity, so the
                    // confirmation dialog is not shown again.
                    requestBackPress = true
                    activity?.onBackPressed()
                }
                .setOnButtonShareClickedListener(ResultViewShareAction(this))
                .setOnButtonDownloadClickedListener(ResultViewSaveAction(this))
                .setCertificateClickedListener {
                    showPhotoView(it, true)
                }
            val layoutTestGeneralJLPTResult = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            layoutTestGeneralJLPTResult.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            // The tag is how onStart and onBackPressed detect that the result is on screen.
            viewJLPTResult.tag = TestGeneralJLPTResultView::class.toString()
            baseFragmentContainer.addView(viewJLPTResult, layoutTestGeneralJLPTResult)
            viewJLPTResult.enterFromBottom()
        }
    }

    private fun setCountDownTimer(duration: Int?) {
        // A fresh mutable box is made for each timer and shared with it, so its callbacks can flip
        // the flag without touching earlier timers. A null duration counts down from 0 ms.
        val isNotify = Ref.BooleanRef()
        isNotify.element = false
        // Cancelling first keeps exactly one timer ticking into textCountDownTimer.
        countDownTimer?.cancel()
        countDownTimer = CountDownTimerForDuration(this, duration, isNotify, (duration ?: 0).toLong(), 1000).start()
    }

    private fun moveTimerToPosition(position: Int) {
        (textCountDownTimer.layoutParams as RelativeLayout.LayoutParams).run {
            // The timer takes one icon's width and is shifted by whole icons; with the container
            // at x = 16, 100 px icons and position 2, the start margin is 16 + 200 = 216. This
            // needs the icons to be laid out already.
            width = partOfTestContainer.getChildAt(0).width
            marginStart = partOfTestContainer.x.toInt() + (position * partOfTestContainer.getChildAt(0).width)
            textCountDownTimer.layoutParams = this
        }
    }

    private fun bindDataToView(partOfExamination: PartOfExamination) {
        (testGeneralSessionQuestion.adapter as? QuestionSessionAdapter)?.setData(partOfExamination.listItemQuestion)
        testGeneralSessionQuestion.adapter?.notifyDataSetChanged()

        (testGeneralUnitQuestion.adapter as? ContentQuestionsAdapter)?.setData(partOfExamination.listItemQuestion)
        testGeneralUnitQuestion.adapter?.notifyDataSetChanged()

        // Posted so the reset runs after the adapters refresh. The sheet is loaded directly
        // because a pager already on page 0 reports no new selection.
        testGeneralUnitQuestion.post {
            testGeneralUnitQuestion.currentItem = 0
            setDataForBottomSheet(0)
        }
    }

    // Init QuestionSessionPagerView.
    private fun initSessionQuestions() {
        // Tapping a question in the grid moves the content pager, whose callback then updates the
        // grid state.
        testGeneralSessionQuestion.adapter = QuestionSessionAdapter().setQuestionItemClickedCallback { position ->
            testGeneralUnitQuestion.currentItem = position
        }
        testGeneralSessionQuestion.registerOnPageChangeCallback(pageSessionChangeCallback)
        // The tab strip follows the session pager's pages through the shared configuration
        // strategy.
        tabLayoutMediator = TabLayoutMediator(questionSessionTabLayout, testGeneralSessionQuestion, PageSessionTabConfigurationStrategy)
        tabLayoutMediator?.attach()
    }

    private fun initPageUnitQuestion() {
        testGeneralUnitQuestion.adapter = ContentQuestionsAdapter().setImageClickCallback {
            showPhotoView(it, false)
        }
        testGeneralUnitQuestion.registerOnPageChangeCallback(pageContentChangeCallback)
    }

    // Set state for item of ViewPager SessionQuestions when page changed.
    private fun setStateItemOnSessionQuestionView(position: Int) {
        // Each session page holds AMOUNT_QUESTION_ON_PAGE questions, so integer division gives the
        // page. With N per page, content position 2N + 1 lands on session 2, and the item is
        // marked with the 1-based number 2N + 2.
        val sessionNumber = position / QuestionSessionAdapter.AMOUNT_QUESTION_ON_PAGE
        if (testGeneralSessionQuestion.currentItem != sessionNumber) {
            testGeneralSessionQuestion.currentItem = sessionNumber
        }
        (testGeneralSessionQuestion.adapter as QuestionSessionAdapter).setStateItemQuestion(sessionNumber, position + 1)
    }

    private fun setDataForBottomSheet(position: Int) {
        // A missing adapter or item passes null to the sheet.
        val adapter = (testGeneralUnitQuestion.adapter as? ContentQuestionsAdapter)
        val dataQuestion = adapter?.getDataAt(position)
        testGeneralSheetQuestionGroup.setData(dataQuestion, position)
        // Audio is wired only for questions that have it. The post waits for the page to be laid
        // out.
        if (dataQuestion?.question?.audio != null) {
            testGeneralSheetQuestionGroup.post {
                // A ViewPager2's first child is its internal RecyclerView. If no holder is bound
                // for the position, only the data source is set.
                val view = testGeneralUnitQuestion.getChildAt(0)
                ((view as? RecyclerView)?.findViewHolderForAdapterPosition(position) as? ContentQuestionsAdapter.ContentQuestionViewHolder)
                    ?.itemView?.findViewById<QuestionContentView>(R.id.questionContentView)?.prepareData(audioController)
                audioController.setDataSource(dataQuestion?.question?.audio ?: "")
            }
        }
    }

    private fun initBottomSheetQuestionGroup() {
        // Besides the state callback, the sheet view gets this fragment as its own callback and
        // reports image taps to the photo viewer.
        bottomSheetBehavior = BottomSheetBehavior.from<View>(testGeneralSheetQuestionGroup).apply {
            addBottomSheetCallback(BottomSheetStateCallback())
        }
        testGeneralSheetQuestionGroup.setBottomSheetCallback(this)
        testGeneralSheetQuestionGroup.setImageClickCallback {
            showPhotoView(it, false)
        }
    }

    // Collapsing the question-group sheet turns swiping back on and pauses the group audio;
    // expanding it pauses the question audio.
    inner class BottomSheetStateCallback : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                // A collapsed sheet gives swiping back to the content pager.
                enableSwipe(true)
                if (testGeneralSheetQuestionGroup.getAudioOfGroup().isPlaying()) {
                    testGeneralSheetQuestionGroup.getAudioOfGroup().pause()
                }
            }
            if (newState == BottomSheetBehavior.STATE_EXPANDED && audioController.isPlaying()) {
                audioController.pause()
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }
    }

    private fun showPhotoView(data: Any, isShowButtonShare: Boolean) {
        // The viewer is created and added once for each view, then reused. Elevation 2 keeps it
        // above the other children. Data that is neither String nor Bitmap sets nothing.
        if (photoViewerView == null) {
            // Share and save taps go to permission and save helpers that receive this fragment.
            photoViewerView = PhotoViewerView(requireContext(), null)
                .setOnClickShareCallback(PhotoViewRequestPermission(this))
                .setOnClickSaveCallback(PhotoViewSaveRequest(this))
                .apply {
                    elevation = 2F
                    if (data is String) {
                        setData(data, isShowButtonShare)
                    } else if (data is Bitmap) {
                        setData(data, isShowButtonShare)
                    }
                    val layoutPhotoView = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                    baseFragmentContainer.addView(this, layoutPhotoView)
                }
        } else {
            if (data is String) {
                photoViewerView?.setData(data, isShowButtonShare)
            } else if (data is Bitmap) {
                photoViewerView?.setData(data, isShowButtonShare)
            }
        }
    }

    fun showActionSaveImage(bitmap: Bitmap) {
        // The file name carries a timestamp formatted with Locale.US so its digits stay ASCII. The
        // map records the bare file name for the bitmap, taken after the last slash.
        val pathToStore = "/DCIM/Riki/RikiCertificate_${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(System.currentTimeMillis())}.png"
        imageFileNames[bitmap] = pathToStore.substringAfterLast('/')
        val actionSaveImageConfig = ConfigActionSave(pathToStore, R.drawable.image_thumb_certificate)
        // The sheet offers dismiss, save and share, and the save and share actions receive this
        // fragment and the bitmap.
        screenTestContainer.showActionSaveView(
            DismissBottomSheetAction,
            SaveImageSheetSaveAction(this, bitmap),
            SaveImageSheetShareAction(this, bitmap),
            actionSaveImageConfig
        )
    }

    // Asks for confirmation before leaving the test screen.
    private fun alertBackPressDialog() {
        // Confirming sets requestBackPress before triggering back, so onBackPressed takes its
        // final branch and returns true; tapping outside cancels and leaves the flag false.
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
