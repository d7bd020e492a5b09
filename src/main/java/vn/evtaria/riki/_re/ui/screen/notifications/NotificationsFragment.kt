/*
 * Shows a pull-to-refresh, paged list of notifications for a presenter that supplies the data
 * through the View callbacks below. onResume builds the RecyclerView in code once and asks the
 * presenter for the first page, which arrives through bindDataToRecyclerView; further pages arrive
 * through notifyItemNotificationsRangeInserted when a scroll reaches the last item. Pulling to
 * refresh asks the presenter to clear the list, and notifyClearRecyclerView then posts the reload.
 * A tap marks the item seen, reports it to the presenter and opens a screen or link by category.
 * An activity-scoped view model carries a completion signal back from the flashcard screen opened
 * here.
 */
package vn.evtaria.riki._re.ui.screen.notifications

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.BaseFragment
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.base.RikiApplication
import vn.evtaria.riki._re.base.Utils
import vn.evtaria.riki._re.base.common.IAppBar
import vn.evtaria.riki._re.base.extensions.rotateAnimation
import vn.evtaria.riki._re.base.extensions.removeNotification
import vn.evtaria.riki._re.base.extensions.replaceScreen
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.flashcard.TopicFC
import vn.evtaria.riki._re.domain.entities.notifications.Notification
import vn.evtaria.riki._re.ui.screen.coursecollection.CourseCollectionFragment
import vn.evtaria.riki._re.ui.screen.courseviewer.CourseViewerFragment
import vn.evtaria.riki._re.ui.screen.flashcardstudy.DataFlashcardViewModel
import vn.evtaria.riki._re.ui.screen.flashcardstudy.StudyFlashCardFragment
import vn.evtaria.riki._re.ui.uicomponents.RippleView

class NotificationsFragment : BaseFragment<NotificationsContract.View,
        NotificationsContract.Presenter<NotificationsContract.View>>(), NotificationsContract.View {
    override fun getLayoutResId(): Int = R.layout.screen_notifications

    companion object {
        /**
         * Both tags label views created in code, so later calls can find them with findViewWithTag
         * instead of an id.
         */
        const val TAG_RECYCLER_VIEW = "RecyclerView"
        const val TAG_TEXT_VIEW_EMPTY = "EmptyData"
    }

    /**
     * Null until onResume creates it, then kept as long as the tagged view stays in the
     * SwipeRefreshLayout.
     */
    private var recyclerViewNotifications: RecyclerView? = null
    /**
     * Scoped to the activity, so the study screen opened from here can share it. Being lazy,
     * requireActivity runs only on first use.
     */
    private val viewModel: DataFlashcardViewModel by lazy {
        ViewModelProvider(requireActivity()).get(DataFlashcardViewModel::class.java)
    }
    override var presenter: NotificationsContract.Presenter<NotificationsContract.View>? = NotificationsPresenter()

    override fun initViews() {
        setupHeaderBackground()
        // The refresh only asks the presenter to clear; the reload itself is posted from
        // notifyClearRecyclerView.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshNotifications)?.setOnRefreshListener {
            presenter?.clearListNotifications()
        }
        requireView().findViewById<RippleView>(R.id.rippleAnimationNotificationScreen).setOnSingleClickListener {
            val uri = Uri.parse("https://m.me/123456789012345?ref=app")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }
    }

    override fun initActions() {}
    override fun initData(argument: Bundle?) {
        // Offline at start, the observer is registered later by the network listener instead.
        if (RikiApplication.isNetworkAvailable()) {
            observeData()
        }

        // Each reconnect re-registers the observer and requests the list again.
        setNetWorkChangeListener {
            if (it) {
                observeData()
                presenter?.requestDataForRecyclerView()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshNotifications)
        // The first resume after the view is built finds no tagged RecyclerView and creates one.
        // Later resumes keep it and only show the empty text when its adapter has zero items; with
        // no adapter, itemCount is null and nothing is shown.
        if (swipeRefreshLayout?.findViewWithTag<View?>(TAG_RECYCLER_VIEW) == null) {
            recyclerViewNotifications = initRecyclerView()
            // When offline, the reconnect listener in initData makes this request later.
            if (RikiApplication.isNetworkAvailable()) {
                presenter?.requestDataForRecyclerView()
            }
        } else if (recyclerViewNotifications?.adapter?.itemCount == 0) {
            showTextEmptyNotification()
        }
    }

    override fun isShowActionBar(): Boolean = false

    /**
     * With 20 items the last position is 19; once findLastCompletelyVisibleItemPosition also
     * returns 19, the next page is requested. Every scroll event while item 19 stays fully visible
     * requests again.
     */
    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // The listener is attached only in bindDataToRecyclerView, after a
            // NotificationsAdapter is set.
            val itemCount = (recyclerView.adapter as NotificationsAdapter).itemCount
            // An empty list has no last position to compare against.
            if (itemCount == 0) return
            val positionLastItem = itemCount - 1
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val positionLastItemCompleteVisible = layoutManager.findLastCompletelyVisibleItemPosition()
            if (positionLastItem == positionLastItemCompleteVisible) {
                presenter?.requestLoadMoreNotifications()
            }
        }
    }

    /**
     * Taken off before super so the listener does not outlive the view.
     */
    override fun onDestroyView() {
        recyclerViewNotifications?.removeOnScrollListener(onScrollListener)
        super.onDestroyView()
    }

    override fun bindDataToRecyclerView(listNotifications: List<Notification>) {
        // Each bind installs a new layout manager and adapter, replacing the earlier ones.
        recyclerViewNotifications?.layoutManager = object : LinearLayoutManager(context) {
            override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
                try {
                    super.onLayoutChildren(recycler, state)
                } catch (e: IndexOutOfBoundsException) {
                    // Index errors raised during layout are ignored
                }
            }
        }
        recyclerViewNotifications?.adapter = NotificationsAdapter().setData(listNotifications)
            .setOnItemClickCallback { notification ->
                if (notification?.seen == 0) {
                    notification?.seen = 1
                }
                presenter?.requestSeenNotification(notification)
                maybeTransitionScreen(notification)
            }
        // addOnScrollListener keeps every listener it is given, so the one from an earlier bind is
        // taken off first.
        recyclerViewNotifications?.removeOnScrollListener(onScrollListener)
        recyclerViewNotifications?.addOnScrollListener(onScrollListener)
    }

    /**
     * fromPosition 20 and range 10 announce positions 20 to 29. INVISIBLE keeps the empty-state
     * view so showTextEmptyNotification can show it again.
     */
    override fun notifyItemNotificationsRangeInserted(fromPosition: Int, range: Int) {
        (recyclerViewNotifications?.adapter as? NotificationsAdapter)?.notifyItemRangeInserted(fromPosition, range)
        requireView().findViewById<RelativeLayout>(R.id.screenNotifications).findViewWithTag<View?>(
            TAG_TEXT_VIEW_EMPTY
        )?.visibility = View.INVISIBLE
    }

    /**
     * The full change is announced first; the refresh is posted so it runs after the current
     * message on the RecyclerView's queue.
     */
    override fun notifyClearRecyclerView() {
        recyclerViewNotifications?.adapter?.notifyDataSetChanged()
        recyclerViewNotifications?.post {
            presenter?.refreshNotifications()
        }
    }

    override fun hideLoadingBottom() {
        // The rotation is cleared before hiding so it does not keep running on a gone view.
        requireView().findViewById<ImageView>(R.id.loadingBottomNotification).clearAnimation()
        requireView().findViewById<ImageView>(R.id.loadingBottomNotification).visibility = View.GONE
    }

    override fun showLoadingBottom() {
        requireView().findViewById<ImageView>(R.id.loadingBottomNotification).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.loadingBottomNotification).rotateAnimation()
    }

    override fun hideIconRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshNotifications)?.isRefreshing = false
    }

    /**
     * Only a parent that implements IAppBar is told; any other parent gets nothing.
     */
    override fun notifyHasNotificationNonRead() {
        (parentFragment as? IAppBar)?.notifyShownDotNotification()
    }

    override fun notifyAllNotificationReaded() {
        (parentFragment as? IAppBar)?.notifyHiddenDotNotification()
    }

    override fun maybeTransitionScreen(notification: Notification?) {
        // Taps are ignored unless the fragment is visible and isShowing is true.
        if (!isVisible || !isShowing() || notification == null) return
        // NORMAL_HANDLER and any unlisted category do nothing beyond the seen marking done by the
        // click callback.
        when (notification.category) {
            "ACTIVE_ORDER_SUCCESSFUL_HANDLER" -> {
                // With no activity the `?: return` leaves without navigating.
                replaceScreen(
                    activity?.supportFragmentManager ?: return,
                    CourseCollectionFragment(),
                    CourseCollectionFragment::class.toString()
                )
            }
            "NORMAL_HANDLER" -> {}

            "FLASHCARD_HANDLER" -> {
                // A notification without payloads opens nothing.
                val payload = notification.payloads ?: return
                // A missing notification id is passed as -1.
                val topicFC = TopicFC(
                    payload.idTopicFlashcard,
                    null,
                    null,
                    notification.completed,
                    Constant.TYPE_FLASHCARD_IN_NOTIFICATION,
                    notification.id ?: -1
                )
                val bundle = Bundle().apply { putParcelable("key_data_item_topic", topicFC) }
                val studyFlashCardFragment = StudyFlashCardFragment()
                studyFlashCardFragment.arguments = bundle
                replaceScreen(
                    activity?.supportFragmentManager ?: return,
                    studyFlashCardFragment, StudyFlashCardFragment::class.toString()
                )
            }

            "REPLY_COMMENT_HANDLER" -> {
                val payload = notification.payloads ?: return
                // A missing id is passed to removeNotification as 0.
                context?.removeNotification(notification.id ?: 0)
                // Ids are stored as strings; a null id gives a null string under its key.
                val bundle = Bundle().apply {
                    putString("id_part", payload.idPart?.toString())
                    putString("id_course", payload.idCourse?.toString())
                    putString("id_topic", payload.idTopic?.toString())
                    putString("id_parent", payload.idParent?.toString())
                }
                val courseViewerFragment = CourseViewerFragment()
                courseViewerFragment.arguments = bundle
                replaceScreen(
                    activity?.supportFragmentManager ?: return,
                    courseViewerFragment,
                    CourseViewerFragment::class.toString()
                )
            }

            "ADS_HANDLER" -> {
                val payload = notification.payloads ?: return
                // Without a URL the tap only marks the item seen.
                payload.urlAds?.let { urlAds ->
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(urlAds)
                    startActivity(intent)
                }
            }
        }
    }

    override fun showTextEmptyNotification() {
        // The tag check keeps a single empty-state view, even when this is called repeatedly; one
        // hidden by notifyItemNotificationsRangeInserted is shown again.
        if (requireView().findViewById<RelativeLayout>(R.id.screenNotifications)
                .findViewWithTag<View?>(TAG_TEXT_VIEW_EMPTY)?.apply { visibility = View.VISIBLE } == null
        ) {
            // Built only when no tagged view exists, centred in the screen layout.
            val textView = TextView(context)
            textView.text = resources.getString(R.string.notifications_screen_empty_data)
            textView.tag = TAG_TEXT_VIEW_EMPTY
            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            params.addRule(RelativeLayout.CENTER_IN_PARENT)
            requireView().findViewById<RelativeLayout>(R.id.screenNotifications).addView(textView, params)
        }
    }

    private fun observeData() {
        // observeData can run again on each network reconnect. Each call registers the observer
        // against the fragment's lifecycle, after taking off the one an earlier call left.
        viewModel.passedObservable.removeObservers(this)
        // When the flag is true, the adapter is told that the notification last clicked, as
        // reported by the presenter, finished its flashcards. The flag is reset to false so a
        // later delivery of the stored value is not handled twice.
        viewModel.passedObservable.observe(this, Observer { canNotify ->
            if (canNotify) {
                (recyclerViewNotifications?.adapter as? NotificationsAdapter)?.notifyItemFlashcardCompleted(
                    presenter?.getCurrentNotificationClicked()
                )
                viewModel.passedObservable.value = false
            }
        })
    }

    /**
     * Hides the shared action bar and its shadow so the header here takes their place.
     */
    private fun setupHeaderBackground() {
        requireView().findViewById<RelativeLayout>(R.id.actionbarContainer).visibility = View.GONE
        requireView().findViewById<View>(R.id.shadowOfActionsBar).visibility = View.GONE
        val paramsContainerHeader = requireView().findViewById<RelativeLayout>(R.id.headerContainerNotificationScreen)
            .layoutParams as RelativeLayout.LayoutParams
        // Puts the header below the status bar: for example, a 72 px status bar plus a 32 px
        // margin gives a 104 px top margin.
        paramsContainerHeader.topMargin = Utils.getStatusBarHeight(requireContext()) +
                resources.getDimensionPixelSize(R.dimen.default_margin_normal)
        requireView().findViewById<RelativeLayout>(R.id.headerContainerNotificationScreen)
            .layoutParams = paramsContainerHeader

        // Fades the top background in over 300 ms.
        requireView().findViewById<ImageView>(R.id.backgroundTopNotificationScreen).alpha = 0f
        requireView().findViewById<ImageView>(R.id.backgroundTopNotificationScreen).animate()
            .alpha(1f).setDuration(300).start()
        val paramsImageTop = requireView().findViewById<ImageView>(R.id.backgroundTopNotificationScreen)
            .layoutParams as RelativeLayout.LayoutParams
        // Height follows width: a 1080 px wide screen gives (1080 × 0.4486111).toInt() = 484 px.
        paramsImageTop.height = (screenSize.width * 0.4486111f).toInt()
        requireView().findViewById<ImageView>(R.id.backgroundTopNotificationScreen).layoutParams = paramsImageTop

        // Decodes the image at the screen width from RikiApplication.SCREEN_SIZE by the same
        // factor, with a fallback drawable if loading fails.
        Glide.with(requireContext())
            .load(R.drawable.image_background_6)
            .error(R.drawable.background_shape_corner_main)
            .override(RikiApplication.SCREEN_SIZE.width, (RikiApplication.SCREEN_SIZE.width * 0.4486111f).toInt())
            .into(requireView().findViewById<ImageView>(R.id.backgroundTopNotificationScreen))

        // Glide is bound to the logo view itself, so the request is tied to that view.
        Glide.with(requireView().findViewById<ImageView>(R.id.headerRikiOnlineNotificationScreen))
            .load(R.drawable.logo_riki_for_tab_online)
            .into(requireView().findViewById<ImageView>(R.id.headerRikiOnlineNotificationScreen))

        requireView().findViewById<RippleView>(R.id.rippleAnimationNotificationScreen)
            .startRippleAnimation()
    }

    private fun initRecyclerView(): RecyclerView {
        // Created in code and tagged so onResume can tell whether it already exists; it fills the
        // SwipeRefreshLayout.
        val recyclerView = RecyclerView(requireContext())
        recyclerView.tag = TAG_RECYCLER_VIEW
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshNotifications)?.addView(recyclerView, params)
        return recyclerView
    }
}
