/*
 * Builds the online home screen: a header background image, a banner pager, a two-column grid of
 * free library items, a course-category grid and a recent-video strip. Loading is started in three
 * ways: when the network comes back, in onResume while the library grid has no adapter yet, and
 * when the user overscrolls past the top. In each case the presenter answers through the bind
 * methods. After the free library is bound, maybeTransitionScreen reads the launch arguments
 * (id_part, url_ads, id_flashcard) and opens the screen they ask for. Banner page changes go to
 * the presenter, which moves the banner forward through nextBannerToPosition, and onDestroyView
 * undoes the banner wiring.
 */
package vn.evtaria.riki._re.ui.screen.online

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import androidx.browser.customtabs.CustomTabsIntent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.android.synthetic.main.screen_base_header.*
import kotlinx.android.synthetic.main.screen_online.*
import kotlinx.coroutines.launch
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.BaseFragment
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.base.RikiApplication
import vn.evtaria.riki._re.base.extensions.rotateAnimation
import vn.evtaria.riki._re.base.extensions.replaceScreen
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.flashcard.TopicFC
import vn.evtaria.riki._re.domain.entities.online.BannerOnline
import vn.evtaria.riki._re.domain.entities.online.CourseCategory
import vn.evtaria.riki._re.domain.entities.online.LibraryOnline
import vn.evtaria.riki._re.domain.entities.online.RecentVideo
import vn.evtaria.riki._re.ui.screen.MainActivity
import vn.evtaria.riki._re.ui.screen.coursecollection.CourseCollectionFragment
import vn.evtaria.riki._re.ui.screen.courseviewer.CourseViewerFragment
import vn.evtaria.riki._re.ui.screen.flashcardcollections.CollectionsFlashCardFragment
import vn.evtaria.riki._re.ui.screen.flashcardstudy.StudyFlashCardFragment
import vn.evtaria.riki._re.ui.screen.libraryfree.LibraryFragment
import vn.evtaria.riki._re.ui.uicomponents.BounceScrollView

class OnlineFragment : BaseFragment<OnlineContract.View, OnlineContract.Presenter<OnlineContract.View>>(), OnlineContract.View {
    /**
     * Created with the fragment, so presenter calls in the lifecycle methods below have a target
     * from the start.
     */
    override var presenter: OnlineContract.Presenter<OnlineContract.View>? = OnlinePresenter()
    override fun getLayoutResId() = R.layout.screen_online
    /**
     * The base header layout supplies baseScrollView, baseBackgroundTop and loadingReloadData,
     * which this class uses next to its own screen layout.
     */
    override val layoutBase : Int = R.layout.screen_base_header
    override fun isShowActionBar() = false

    override fun initViews() {
        setImageBackground()
        // The reload indicator stays visible but fully transparent, so the overscroll callback can
        // fade it in just by changing alpha.
        loadingReloadData.alpha = 0F
        loadingReloadData.visibility = View.VISIBLE
    }

    override fun initActions() {
        textViewAll.setOnSingleClickListener {
            presenter?.clickedViewAllLF()
        }
        baseScrollView?.let { base ->
            base.setOverScrollViewCallback(object : BounceScrollView.ScrollYOverNegativeCallback {
                override fun overYCallback(coordinateY: Int, maxYOver : Int) {
                    // Fade the reload indicator in while overscrolling; spin it once it passes 40% opacity
                    loadingReloadData?.also {
                        // coordinateY is negative past the top, so the sign flip gives a rising
                        // opacity; for example, coordinateY -60 with maxYOver 100 gives alpha 0.6.
                        it.alpha = coordinateY.toFloat() * (-1) / maxYOver
                        // Checking for a null animation keeps the spin from restarting on every
                        // scroll callback. An alpha of exactly 0.4 matches neither branch and
                        // keeps its current state.
                        if (it.animation == null && it.alpha > 0.4) {
                            it.apply {
                                this.rotateAnimation()
                            }
                        } else if (it.alpha < 0.4) {
                            it.clearAnimation()
                        }
                    }

                }

                override fun needReload() {
                    // The scroll view is armed for this again only when reloadSucceeded or
                    // bindCollectionCourse sets needSingleReload.
                    presenter?.getDataOnline(isReload = true)
                }

            })
        }
    }

    override fun initData(argument: Bundle?) {
        // Only a change to connected starts a load; a lost connection does nothing here.
        setNetWorkChangeListener { isConnected ->
            isConnected.takeIf { it }?.run {
                presenter?.getDataOnline()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // While offline, resuming loads nothing and waits for the network listener.
        if (RikiApplication.isNetworkAvailable().not()) {
            return
        }
        // A null adapter means bindFreeLibrary has not run for this view yet, so the data is
        // fetched; once the grid is bound, later resumes don't fetch again.
        collectionsLibraryFree.let { libraryRecyclerView ->
            if (libraryRecyclerView.adapter == null) {
                presenter?.getDataOnline()
            }
        }
    }

    override fun bindBanner(listBanner: List<BannerOnline>) {
        bannerViewPager.apply {
            val params = layoutParams as RelativeLayout.LayoutParams
            // 16:9 banner plus its vertical margins
            val width = screenSize.width - (resources.getDimensionPixelSize(R.dimen.default_margin_xlarge) * 2)
            val heightView = ((width * 9) / 16) + (resources.getDimensionPixelSize(R.dimen.default_margin_normal) * 2)

            params.height = heightView
            layoutParams = params
            adapter = BannerViewPagerAdapter().setData(listBanner).apply {
                setItemClickListener {
                    // A null item or null link falls back to the fixed URL; an empty link opens
                    // nothing, because maybeMoveToWebView returns early.
                    val link = it?.link ?: "https://learning.example/online/"
                    maybeMoveToWebView(link)
                }
            }
            registerOnPageChangeCallback(pageChangeCallback)
        }

        bannerTabLayout.let {
            // The tab configuration lambda is empty, so the tabs only mark the banner pages and
            // carry no text.
            tabLayoutMediator = TabLayoutMediator(it, bannerViewPager) { _, _ ->
            }
            tabLayoutMediator?.attach()
        }
    }

    override fun bindFreeLibrary(listItemFreeOfLibrary: List<LibraryOnline>) {

        //Animation
        val layoutAnimationController = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_from_bottom_scale)
        // Each item of the layout animation runs for 600 ms.
        layoutAnimationController.animation.duration = 600

        collectionsLibraryFree.apply {
            layoutAnimation = layoutAnimationController
            layoutManager =  GridLayoutManager(context, 2)
            adapter = LibraryFreeAdapter().setData(listItemFreeOfLibrary).apply {
                setItemClickListener {
                    moveToCourseViewerScreen(it)
                }
            }
        }
        textLibraryFree.visibility = View.VISIBLE
        textViewAll.visibility = View.VISIBLE
        // The MainActivity flag is cleared before the reload, so each request reloads the recent
        // videos only once.
        if ((activity as? MainActivity)?.needReloadOnline == true) {
            (activity as? MainActivity)?.needReloadOnline = false
            presenter?.reloadRecentVideo()
        }
        // Posted to the grid so the transition runs after the current binding work, once the grid
        // is in place.
        collectionsLibraryFree.post {
            maybeTransitionScreen()
        }
    }

    override fun bindCollectionCourse(listCategory: List<CourseCategory>) {

        collectionsCourse.setData(listCategory)
        // A grid with no children has not been inflated yet: it is built once and wired to clicks.
        // Later binds only pass the new data through setData.
        if (collectionsCourse.childCount == 0) {
            recentView.post {
                // Posting to recentView re-arms the overscroll reload after the first inflate.
                baseScrollView.needSingleReload = true
            }
            // The grid is inflated once; a category of type "flashcard" opens its flashcard
            // collection, any other its courses.
            collectionsCourse.inflateViewContent { category ->
                if (category.type == "flashcard") moveToFlashCardScreen(category)
                else moveToCourseCollectionScreen(category)
            }
        }
    }

    override fun bindRecentVideo(listRecentVideo: List<RecentVideo>) {
        if (listRecentVideo.isEmpty()) {
            recentView?.visibility = View.GONE
        } else {
            recentView?.visibility = View.VISIBLE
            // Tapping a recent video opens CourseViewerFragment with that video under
            // "key_recent_video"; the activity!! throws if the fragment is no longer attached.
            recentView?.setData(listRecentVideo) { recentVideo ->
                val screen = CourseViewerFragment()
                val bundle = Bundle().apply {
                    putParcelable("key_recent_video", recentVideo)
                }
                screen.arguments = bundle
                activity!!.supportFragmentManager.replaceScreen(
                    fragment = screen,
                    tag = CourseViewerFragment::class.toString()
                )
            }
        }
    }

    override fun nextBannerToPosition(position: Int) {
        // The pager is changed inside the main coroutine scope, and the call is skipped if the
        // view is already gone.
        coroutineScopeMain.launch {
            bannerViewPager?.let {
                it.currentItem = position
            }
        }
    }

    override fun moveToLibraryFree(libraries: List<LibraryOnline>) {
        val libraryFragment = LibraryFragment()
        val bundle = Bundle()
        // The cast needs the list to really be an ArrayList; any other List implementation throws
        // ClassCastException here.
        val libraryList : ArrayList<LibraryOnline> = libraries as ArrayList<LibraryOnline>
        bundle.putParcelableArrayList("key_list_item_library_free", libraryList)
        libraryFragment.arguments = bundle
        // Unlike the replaceScreen helper, this sets enter, exit and pop animations and adds the
        // change to the back stack, so Back returns here.
        activity?.supportFragmentManager?.beginTransaction()
            ?.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
            ?.replace(R.id.screenContainer, libraryFragment, LibraryFragment::class.toString())
            ?.addToBackStack(null)
            ?.commit()
    }

    override fun reloadSucceeded() {
        // Re-arms the bounce scroll view so another overscroll can start the next reload.
        baseScrollView.needSingleReload = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the mediator, stopping the presenter's banner loop and removing the page
        // callback release what bindBanner set up.
        tabLayoutMediator?.detach()
        presenter?.stopLoopBanner()
        bannerViewPager.unregisterOnPageChangeCallback(pageChangeCallback)
    }

    fun moveToCourseCollectionScreen(courseCategory: CourseCategory) {
        val courseCollectionScreen = CourseCollectionFragment()
        val bundle = Bundle()
        bundle.putParcelable("key_data_course_category", courseCategory)
        courseCollectionScreen.arguments = bundle
        activity?.supportFragmentManager?.replaceScreen(
            fragment = courseCollectionScreen,
            tag = CourseCollectionFragment::class.toString()
        )
    }

    fun moveToFlashCardScreen(courseCategory: CourseCategory) {

        val flashCardCollectionScreen = CollectionsFlashCardFragment()
        val bundle = Bundle()
        bundle.putParcelable("key_data_course_category", courseCategory)
        flashCardCollectionScreen.arguments = bundle
        activity?.supportFragmentManager?.replaceScreen(
            fragment = flashCardCollectionScreen,
            tag = CollectionsFlashCardFragment::class.toString()
        )

    }

    private fun moveToCourseViewerScreen(libraryFree: LibraryOnline) {
        val courseViewerScreen = CourseViewerFragment()
        val bundle = Bundle()
        bundle.putParcelable("key_data_library_free", libraryFree)
        courseViewerScreen.arguments = bundle
        activity?.supportFragmentManager?.replaceScreen(
            fragment = courseViewerScreen,
            tag = CourseViewerFragment::class.toString()
        )
    }

    private fun maybeTransitionScreen() {
        // When the fragment is not visible or showing, nothing happens and the arguments stay in
        // place for the next bindFreeLibrary.
        if (isVisible.not())
            return
        if (isShowing().not())
            return
        // The whole arguments bundle is handed to the course viewer as is.
        if (arguments?.getString("id_part") != null) {
            val courseViewerScreen = CourseViewerFragment()
            arguments?.let {
                courseViewerScreen.arguments = it
            }
            activity?.supportFragmentManager?.replaceScreen(
                fragment = courseViewerScreen,
                tag = CourseViewerFragment::class.toString()
            )
        }

        arguments?.let {
            // An ad URL opens in an external ACTION_VIEW activity. The arguments are then cleared,
            // so the id_flashcard step below finds nothing when url_ads was present.
            it.getString("url_ads")?.let { url ->
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                startActivity(intent)
                arguments?.clear()
            }
        }

        arguments?.let {
            it.getString("id_flashcard")?.let { topicID ->
                val topic = TopicFC(Integer.parseInt(topicID), null, null, null, Constant.TYPE_FLASHCARD_IN_NOTIFICATION)
                val flashCardScreen = StudyFlashCardFragment()
                val bundle = Bundle()
                bundle.putParcelable("key_data_item_topic", topic)
                flashCardScreen.arguments = bundle
                activity?.supportFragmentManager?.replaceScreen(
                    fragment = flashCardScreen,
                    tag = StudyFlashCardFragment::class.toString()
                )
                // Clearing the arguments keeps a later bind from opening the same topic again.
                arguments?.clear()
            }
        }
    }

    private fun maybeMoveToWebView(url: String) {
        // An empty URL is ignored.
        if (!url.isNotEmpty())
            return

        val builder = CustomTabsIntent.Builder()

        val customTabsIntent = builder.setStartAnimations(requireContext(), R.anim.enter_from_right, R.anim.exit_to_left)
            .setExitAnimations(requireContext(), R.anim.enter_from_left, R.anim.exit_to_right)
            .setSecondaryToolbarColor(Color.WHITE)
            .setToolbarColor(Color.WHITE)
            .setShowTitle(true)
            .build()
        // If the custom tab fails to launch, a long toast is shown instead.
        try {
            customTabsIntent.launchUrl(requireContext(), Uri.parse(url))
        } catch (e : Exception) {
            displayToast(isLengthLong = true, "Dữ liệu không khả dụng!")
        }
    }

    private fun setImageBackground() {

        // The header image fades in over 300 ms.
        baseBackgroundTop.alpha = 0F
        baseBackgroundTop.animate().alpha(1F).setDuration(300).start()

        val params = baseBackgroundTop.layoutParams as RelativeLayout.LayoutParams
        params.apply {
            // The header height is a fixed fraction of the screen width; for example, a width of
            // 1080 gives 657.
            height = (screenSize.width * 0.60866666F).toInt()
        }
        baseBackgroundTop.layoutParams = params

        // Glide decodes at the same size the view was just given. If loading fails, it shows the
        // rounded-shape drawable.
        Glide.with(requireContext()).load(R.drawable.image_background_2)
            .error(R.drawable.background_shape_corner_main)
            .override(screenSize.width, (screenSize.width * 0.60866666F).toInt())
            .into(baseBackgroundTop)
    }

    /**
     * Kept in a field so onDestroyView can detach the mediator that bindBanner attached.
     */
    private var tabLayoutMediator: TabLayoutMediator? = null

    /**
     * The selected position goes to the presenter on user swipes and also after
     * nextBannerToPosition sets currentItem.
     */
    private val pageChangeCallback : ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            presenter?.userSwipedBanner(position)
        }
    }
}
