/*
 * Runs a flashcard study screen for one topic, switching between a study deck (FlashCardView with
 * a progress bar) and a swipeable test mode (ViewPager2 with FlashcardAdapter). Topic data arrives
 * as a bundle argument and is handed to the presenter, which calls back into bindDataOfTopic and
 * showResult. Deck settings for mode and auto audio are stored in shared preferences. They are
 * read when actions are wired, applied to the deck, and written back from the settings bottom
 * sheet. Once the deck reports its card size, reConfigView places the progress bar and the bottom
 * buttons around the centred card.
 */
package vn.evtaria.riki._re.ui.screen.flashcardstudy

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide

import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.BaseFragment
import vn.evtaria.riki._re.base.RikiApplication
import vn.evtaria.riki._re.base.extensions.bouncingAnimation
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.courseviewer.MarkedItem
import vn.evtaria.riki._re.domain.entities.flashcard.DataTopic
import vn.evtaria.riki._re.domain.entities.flashcard.TopicFC
import vn.evtaria.riki._re.ui.uicomponents.FlashCardView
import vn.evtaria.riki._re.ui.uicomponents.FlashcardResult
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView
import vn.evtaria.riki._re.ui.uicomponents.bottomsheet.BottomSheetSettings
import vn.evtaria.riki._re.ui.uicomponents.dialog.RikiAlertDialog

class StudyFlashCardFragment :
    BaseFragment<StudyFlashCardContract.View, StudyFlashCardContract.Presenter<StudyFlashCardContract.View>>(),
    StudyFlashCardContract.View {

    //Giá trị để xác định đã pass flashcard lần nào hay chưa
    var isPassed = false

    /**
     * Held so onDestroyView can detach the same decoration from the pager; it is only created the
     * first time test mode builds the adapter.
     */
    private var itemDecoration: RecyclerView.ItemDecoration? = null

    /**
     * Created eagerly with the fragment, so presenter calls in the callbacks below act on this
     * instance unless the field is replaced.
     */
    override var presenter: StudyFlashCardContract.Presenter<StudyFlashCardContract.View>? =
            StudyFlashCardPresenter()

    override fun getLayoutResId(): Int = R.layout.screen_study_flash_card

    override fun isShowActionBar(): Boolean = true

    override fun onBackPressed(): Boolean = true

    /**
     * Styles the shared action bar for the dark background image, stretches the content frame to
     * fill its parent, then sizes and loads the background.
     */
    override fun initViews() {
        //@1 Resource
        //1.1 ActionBar
        requireView()
            .findViewById<RelativeLayout>(R.id.actionbarContainer)
            .elevation = 1.0f
        requireView()
            .findViewById<ImageView>(R.id.buttonBackScreen)
            .setColorFilter(Color.WHITE)
        requireView()
            .findViewById<RikiTextView>(R.id.titleScreen)
            .setTextColor(Color.WHITE)
        requireView()
            .findViewById<ImageView>(R.id.iconAction)
            .setImageResource(R.drawable.icon_setting_fc)
        //1.2 Content
        val lp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        requireView().findViewById<FrameLayout>(R.id.contentFragment).layoutParams = lp
        setImageBackground()
        //@1 End-Resource
    }

    /**
     * Wires all listeners once the view exists; each handler looks its views up again through
     * requireView(), so it must only fire while the view is attached.
     */
    override fun initActions() {
        //@2 Event
        //2.1 FlashCardView
        val pref = activity?.getSharedPreferences("RikiOnlineSharedPrefes", Context.MODE_PRIVATE)
        // Falls back to FlashCardView.MODE_KANJI and no auto audio when the activity is gone or
        // nothing is saved yet.
        var mode = pref?.getInt("key_setting_kanji", FlashCardView.MODE_KANJI)
                ?: FlashCardView.MODE_KANJI
        var autoAudio = pref?.getBoolean("key_setting_auto_audio", false) ?: false

        // setConfigCompleted delivers the card's pixel size used for layout, and
        // setCallbackProgress reports the position and total used for the progress text and bar.
        requireView()
            .findViewById<FlashCardView>(R.id.flashCardView)
            .setupSettings(mode, autoAudio)
            .setConfigCompleted { width, height ->
                reConfigView(width, height)
            }
            .setCallbackProgress { currentPos, totalSize ->
                changeProgressFlashcard(currentPos, totalSize)
            }

        requireView()
            .findViewById<ImageView>(R.id.iconAction)
            .setOnSingleClickListener {
                it.bouncingAnimation(true)
                // Opening is skipped while the sheet is already showing; preferences are re-read
                // so the sheet shows values saved since the screen opened.
                if (requireView().findViewById<BottomSheetSettings>(R.id.bottomSheetSettings).visibility == View.GONE) {
                    mode = pref?.getInt("key_setting_kanji", FlashCardView.MODE_KANJI)
                        ?: FlashCardView.MODE_KANJI
                    autoAudio = pref?.getBoolean("key_setting_auto_audio", false) ?: false
                    requireView()
                        .findViewById<BottomSheetSettings>(R.id.bottomSheetSettings)
                        .withSetting(mode, autoAudio)
                        .display(true)
                }
            }

        // New settings are applied to the deck immediately and persisted asynchronously with
        // apply(), under the same keys read above.
        requireView()
            .findViewById<BottomSheetSettings>(R.id.bottomSheetSettings)
            .setSaveSettingsCallback { newMode, newAutoAudio ->
                requireView()
                    .findViewById<FlashCardView>(R.id.flashCardView)
                    .setupSettings(newMode, newAutoAudio)

                activity
                    ?.getSharedPreferences("RikiOnlineSharedPrefes", Context.MODE_PRIVATE)
                    ?.edit()
                    ?.apply {
                        putInt("key_setting_kanji", newMode)
                        putBoolean("key_setting_auto_audio", newAutoAudio)
                        apply()
                    }
            }
        //2.2 ButtonRestudy, ButtonTesting, ButtonCompleted
        requireView()
            .findViewById<RikiTextView>(R.id.buttonTesting)
            .setOnSingleClickListener {
                setModeTestingFlashcard()
            }
        requireView()
            .findViewById<RikiTextView>(R.id.buttonReStudy)
            .setOnSingleClickListener {
                setModeStudyFlashcard()
            }
        requireView()
            .findViewById<RikiTextView>(R.id.buttonCompleted)
            .setOnSingleClickListener { view ->
                view.bouncingAnimation(true)
                // Leaving test mode hides the pager and its buttons before the presenter scores
                // the answers from the adapter's data; a missing or different adapter passes null.
                requireView().findViewById<ViewPager2>(R.id.pageFlashcard).visibility = View.GONE
                requireView().findViewById<RikiTextView>(R.id.buttonReStudy).visibility = View.GONE
                requireView().findViewById<RikiTextView>(R.id.buttonCompleted).visibility = View.GONE

                presenter?.calculationResult((requireView().findViewById<ViewPager2>(R.id.pageFlashcard).adapter as? FlashcardAdapter)?.getData())

            }
        //@2 End-Event
    }

    /**
     * Does nothing without a TopicFC under "key_data_item_topic"; otherwise it requests the cards
     * now and again on every reconnection.
     */
    override fun initData(argument: Bundle?) {
        //@3 Model-View
        val dataTopic = argument?.getParcelable<TopicFC>("key_data_item_topic")
        dataTopic?.let { topic ->
            presenter?.requestFlashCardsOfTopic(topic)
            //3.1 Connectivity
            setNetWorkChangeListener { isConnected ->
                if (isConnected) {
                    presenter?.requestFlashCardsOfTopic(topic)
                }
            }
        }
    }

    /**
     * A new topic is only loaded after the user confirms the reload dialog, which reuses initData
     * with a fresh bundle.
     */
    override fun onNewIntent(bundle: Bundle) {
        bundle.getParcelable<TopicFC>("key_data_item_topic")?.let { dataTopic ->
            RikiAlertDialog()
                .setTitleDialog(resources.getString(R.string.flashcard_screen_title_reload_data_flashcard))
                .setContentDialog(resources.getString(R.string.flashcard_screen_content_reload_data_flashcard))
                .setPositiveCallback {
                    initData(Bundle().apply {
                        putParcelable("key_data_item_topic", dataTopic)
                    })

                }
                .show(
                    childFragmentManager,
                    RikiAlertDialog::class.toString()
                )
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops deck audio while the screen is not visible; this needs the view, which still
        // exists at onStop.
        requireView().findViewById<FlashCardView>(R.id.flashCardView).pauseAudio()
    }

    /**
     * The decoration is removed before super.onDestroyView() while requireView() still returns the
     * view, and the field is cleared so a recreated view builds a new one.
     */
    override fun onDestroyView() {
        itemDecoration?.let { decor ->
            requireView().findViewById<ViewPager2>(R.id.pageFlashcard).removeItemDecoration(decor)
        }
        itemDecoration = null
        super.onDestroyView()
    }

    /**
     * Sets the title, falling back to "Riki", and rebuilds the deck from scratch when flashcards
     * are present. The test button is made invisible when there are fewer than four cards, with a
     * null list counting as zero.
     */
    override fun bindDataOfTopic(dataTopic: DataTopic) {
        setTittleScreen(dataTopic.title ?: "Riki")

        //Set data cho FlashCardView
        dataTopic.flashcards?.let { data ->
            //Clear toàn bộ thẻ trước đó
            requireView().findViewById<FlashCardView>(R.id.flashCardView).clearResource()
            //Set data tương ứng
            requireView().findViewById<FlashCardView>(R.id.flashCardView).setData(data, screenSize)
        }

        //Show/hide nút Testing
        if ((dataTopic.flashcards?.size ?: 0) < 4) requireView().findViewById<RikiTextView>(R.id.buttonTesting).visibility =
            View.INVISIBLE//Giấu button Testing

    }

    /**
     * Shows the score card centred over the deck, sized to the deck's card, and reuses it on later
     * calls by finding it through its class-name tag.
     */
    override fun showResult(amountCorrect: Int, total: Int, wasPassed: Boolean) {

        if (!isPassed) isPassed = wasPassed

        // The tag lookup decides between building a new result view and refreshing the existing
        // one, so no more than one is ever added.
        var resultView = requireView()
            .findViewById<RelativeLayout>(R.id.studyFlashcardContainer)
            .findViewWithTag<View>(FlashcardResult::class.toString())
        if (resultView == null) {
            // Re-test and re-study on the result card use the same mode switches as the bottom
            // buttons.
            val newResultView = FlashcardResult(requireView().findViewById<RelativeLayout>(R.id.studyFlashcardContainer).context, null)
                .setData(amountCorrect, total, wasPassed)
                .setReTestingListener {
                    setModeTestingFlashcard()
                }
                .setReStudyListener {
                    setModeStudyFlashcard()
                }
            newResultView.tag = FlashcardResult::class.toString()
            val lp = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            // Width and height match the deck's card so the result covers exactly where the card
            // sits.
            lp.width = requireView().findViewById<FlashCardView>(R.id.flashCardView).getSizeFlashcard().width
            lp.height = requireView().findViewById<FlashCardView>(R.id.flashCardView).getSizeFlashcard().height
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)

            requireView().findViewById<RelativeLayout>(R.id.studyFlashcardContainer).addView(newResultView, lp)
            // Both branches start at zero alpha and 1.5× scale and animate to full size over 300
            // ms, giving a zoom-in fade.
            newResultView.alpha = 0.0f
            newResultView.scaleX = 1.5f
            newResultView.scaleY = 1.5f
            newResultView.animate().alpha(1.0f)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(300)
                .start()
        } else {
            val currentResultView = requireView()
                .findViewById<RelativeLayout>(R.id.studyFlashcardContainer)
                .findViewWithTag<FlashcardResult>(FlashcardResult::class.toString())
            resultView = currentResultView.setData(
                amountCorrect,
                total, wasPassed
            )

            // The reused view is made visible again before animating, in case it was hidden since
            // the last result.
            resultView.visibility = View.VISIBLE
            resultView.alpha = 0.0f
            resultView.scaleX = 1.5f
            resultView.scaleY = 1.5f
            resultView.animate()
                .alpha(1.0f)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(300)
                .start()
        }
        // Passing records progress through presenter.markedItem. The id prefers the topic's idNoti
        // over its id, and missing argument values default to -1, or 0 for "key_id_of_fc".
        if (wasPassed) {
            //Cập nhật phase khoá học đá được
            presenter?.markedItem(
                MarkedItem(
                    presenter?.topicFC?.idNoti ?: presenter?.topicFC?.id ?: -1,
                    arguments?.getInt("key_data_phase_course") ?: -1,
                    arguments?.getInt("key_data_lesson_item") ?: -1,
                    presenter?.topicFC?.typeFlashcard ?: -1,
                    amountCorrect,
                    0,
                    arguments?.getInt("key_id_of_fc") ?: 0,
                    0
                )
            )
            // Shared on the activity-scoped view model so other screens of the same activity can
            // observe the pass.
            ViewModelProvider(requireActivity()).get(DataFlashcardViewModel::class.java)
                .passedObservable.value = wasPassed
        }
    }

    /**
     * The background card is 40% of the screen height plus a large default margin. For example, a
     * 2000 px screen gives 800 px plus that margin.
     */
    private fun setImageBackground() {
        //Set chiều cao cho thẻ background chứa
        val lp = requireView().findViewById<CardView>(R.id.containerImageBackground).layoutParams as RelativeLayout.LayoutParams
        lp.height = (screenSize.height * 0.4).toInt() + resources.getDimensionPixelSize(R.dimen.default_margin_xxxlarge)
        requireView().findViewById<CardView>(R.id.containerImageBackground).layoutParams = lp
        //Load ảnh
        Glide.with(requireContext()).load(R.drawable.image_background_4).centerCrop()
            .into(requireView().findViewById<ImageView>(R.id.imageBackground))
    }

    /**
     * Hides the deck and its progress, shows the pager with the re-study and complete buttons, and
     * disables the settings icon so settings cannot change during a test.
     */
    private fun setModeTestingFlashcard() {
        requireView().findViewById<FlashCardView>(R.id.flashCardView).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.progressFlashcard).visibility = View.GONE
        requireView().findViewById<RikiTextView>(R.id.textProgress).visibility = View.GONE
        requireView().findViewById<RikiTextView>(R.id.buttonTesting).visibility = View.INVISIBLE
        requireView().findViewById<RikiTextView>(R.id.buttonReStudy).visibility = View.VISIBLE
        requireView().findViewById<RikiTextView>(R.id.buttonCompleted).visibility = View.VISIBLE
        requireView().findViewById<ViewPager2>(R.id.pageFlashcard).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iconAction).isEnabled = false

        //Set adapter cho pageFC
        if (requireView().findViewById<ViewPager2>(R.id.pageFlashcard).adapter == null) {
            // The first entry builds the adapter from the deck's current cards; later entries only
            // refresh the data and return to the first page.
            requireView().findViewById<ViewPager2>(R.id.pageFlashcard).adapter = FlashcardAdapter().setData(
                requireView().findViewById<FlashCardView>(R.id.flashCardView).getData()
            )
            // Keeps one page rendered on each side of the current page.
            requireView().findViewById<ViewPager2>(R.id.pageFlashcard).offscreenPageLimit = 1
            // Each side gets an eighth of the screen width, so the page is 75% wide. For example,
            // a 1080 px width gives 135 px per side and an 810 px page.
            val marginPager =
                ((RikiApplication.SCREEN_SIZE.width * 0.25) / 2).toInt()
            // Centres a page whose height is 1.4 × its 75%-width. For example, 1080×1920 gives a
            // 1134 px page and (1920/2) − 567 = 393 px above and below it.
            val marginPagerVertical =
                ((RikiApplication.SCREEN_SIZE.height / 2) - ((RikiApplication.SCREEN_SIZE.width * 0.75 * 1.4) / 2)).toInt()


            // Applies the same insets to every page, so each page is centred with neighbours inset
            // on both sides.
            itemDecoration = object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    outRect.left = marginPager
                    outRect.right = marginPager
                    outRect.top = marginPagerVertical
                    outRect.bottom = marginPagerVertical
                }
            }
            itemDecoration?.let { decor ->
                requireView().findViewById<ViewPager2>(R.id.pageFlashcard).addItemDecoration(decor)
            }
        } else {
            (requireView().findViewById<ViewPager2>(R.id.pageFlashcard).adapter as? FlashcardAdapter)?.setData(
                requireView().findViewById<FlashCardView>(R.id.flashCardView).getData()
            )
            // A full refresh is needed because setData replaces the list without a per-item change
            // notice.
            requireView().findViewById<ViewPager2>(R.id.pageFlashcard).adapter?.notifyDataSetChanged()
            requireView().findViewById<ViewPager2>(R.id.pageFlashcard).setCurrentItem(0)
        }


    }

    /**
     * Restores the deck layout and re-enables settings, then rebuilds the deck. It removes all
     * card views and feeds the deck its own data back, so the study starts over from the first
     * card.
     */
    private fun setModeStudyFlashcard() {

        requireView().findViewById<FlashCardView>(R.id.flashCardView).visibility =
            View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.progressFlashcard).visibility = View.VISIBLE
        requireView().findViewById<RikiTextView>(R.id.textProgress).visibility = View.VISIBLE
        requireView().findViewById<RikiTextView>(R.id.buttonTesting).visibility = View.VISIBLE
        requireView().findViewById<RikiTextView>(R.id.buttonReStudy).visibility = View.GONE
        requireView().findViewById<RikiTextView>(R.id.buttonCompleted).visibility = View.GONE
        requireView().findViewById<ViewPager2>(R.id.pageFlashcard).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iconAction).isEnabled = true

        requireView().findViewById<FlashCardView>(R.id.flashCardView).removeAllViews()
        requireView().findViewById<FlashCardView>(R.id.flashCardView).getData()?.let {
            requireView().findViewById<FlashCardView>(R.id.flashCardView).setData(it, screenSize)
        }

    }

    /**
     * Positions the controls around a vertically centred card of the given height. topMarginCard
     * is the card's bottom edge and marginBottomCard is the space left beneath it.
     */
    private fun reConfigView(widthCard: Int, heightCard: Int) {

        // Example with a 1920 px screen and a 1000 px card: 960 + 500 = 1460 px, leaving 460 px
        // below.
        val topMarginCard = (screenSize.height / 2) + ((heightCard) / 2)
        val marginBottomCard = screenSize.height - topMarginCard


        val paramsPF = requireView().findViewById<ProgressBar>(R.id.progressFlashcard).layoutParams as RelativeLayout.LayoutParams
        paramsPF.width = widthCard
        // The progress bar sits a quarter of the way into that lower space, for example 1460 + 115
        // = 1575 px, and matches the card width.
        paramsPF.topMargin = topMarginCard + (marginBottomCard / 4)
        requireView().findViewById<ProgressBar>(R.id.progressFlashcard).layoutParams = paramsPF

        requireView().findViewById<ProgressBar>(R.id.progressFlashcard).visibility = View.VISIBLE
        requireView().findViewById<RikiTextView>(R.id.buttonTesting).visibility = View.VISIBLE

        val paramsBttReStudy = requireView().findViewById<RikiTextView>(R.id.buttonReStudy).layoutParams as RelativeLayout.LayoutParams
        // Both buttons sit halfway up the lower space from the bottom, for example 230 px.
        paramsBttReStudy.bottomMargin = marginBottomCard / 2
        requireView().findViewById<RikiTextView>(R.id.buttonReStudy).layoutParams = paramsBttReStudy

        val paramsBttCompleted = requireView().findViewById<RikiTextView>(R.id.buttonCompleted).layoutParams as RelativeLayout.LayoutParams
        paramsBttCompleted.bottomMargin = marginBottomCard / 2
        requireView().findViewById<RikiTextView>(R.id.buttonCompleted).layoutParams = paramsBttCompleted
    }

    /**
     * Shows progress as text such as "3/10" and as a percentage, where 3 of 10 gives 30.
     */
    private fun changeProgressFlashcard(currentPos: Int, totalSize: Int) {
        requireView().findViewById<RikiTextView>(R.id.textProgress)?.text = "$currentPos/$totalSize"
        requireView().findViewById<ProgressBar>(R.id.progressFlashcard)?.progress = (currentPos.toFloat() / totalSize * 100).toInt()

        // The bar hides once the last card is reached and reappears when the position returns to
        // zero.
        if (currentPos == totalSize) {
            requireView().findViewById<ProgressBar>(R.id.progressFlashcard)?.visibility = View.INVISIBLE

        } else if (currentPos == 0) {
            requireView().findViewById<ProgressBar>(R.id.progressFlashcard)?.visibility = View.VISIBLE

        }
    }


}
