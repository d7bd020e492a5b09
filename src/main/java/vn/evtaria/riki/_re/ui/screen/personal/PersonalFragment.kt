/*
 * Builds the personal screen: a user header filled from the activity-shared view model, a list of
 * options that open other screens or a logout prompt, and an update banner driven by the
 * "dotPersonal" preference. User data is observed only once the network is reachable, either at
 * initData or later when networkStateChange reports a connection. The banner is found by its tag
 * inside screenPersonalContainer, so adding it twice or removing it when absent does nothing.
 * Because the view model is scoped to the activity, its loaded data outlives this fragment and is
 * shown at once when the fragment is recreated.
 */
package vn.evtaria.riki._re.ui.screen.personal

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide

import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.BaseFragmentX
import vn.evtaria.riki._re.base.RikiApplication
import vn.evtaria.riki._re.base.extensions.bouncingAnimation
import vn.evtaria.riki._re.base.extensions.addScreen
import vn.evtaria.riki._re.base.extensions.linkToPlayStore
import vn.evtaria.riki._re.base.extensions.replaceScreen
import vn.evtaria.riki._re.base.extensions.rikiInflater
import vn.evtaria.riki._re.base.extensions.rikiSharedPreferences
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.di.component.ApplicationComponent
import vn.evtaria.riki._re.ui.screen.coursecollection.CourseCollectionFragment
import vn.evtaria.riki._re.ui.screen.downloaded.DownloadedFragment
import vn.evtaria.riki._re.ui.screen.policies.PoliciesFragment
import vn.evtaria.riki._re.ui.screen.setting.SettingsFragment
import vn.evtaria.riki._re.ui.screen.testhistory.TestHistoryFragment
import vn.evtaria.riki._re.ui.screen.userinfo.UserInfoFragment
import vn.evtaria.riki._re.ui.uicomponents.PersonalOptionsView
import vn.evtaria.riki._re.ui.uicomponents.UserInformationView
import vn.evtaria.riki._re.ui.uicomponents.dialog.RikiAlertDialog

class PersonalFragment : BaseFragmentX<PersonalViewModel>() {

    override val layoutBase: Int = R.layout.screen_base_header
    override fun getLayoutResId(): Int = R.layout.screen_personal
    /**
     * Activity scope means every fragment of the same activity that asks for PersonalViewModel
     * this way gets one shared instance, so its initial load is not repeated for each new
     * fragment.
     */
    override val viewModel by activityViewModels<PersonalViewModel> { viewModelFactory }
    override fun isShowActionBar(): Boolean = false

    override fun inject(component: ApplicationComponent) {
        component.inject(this)
    }

    override fun initViews() {
        setImageBackground()
        initOptionsView()
    }

    override fun initActions() {
        // Tapping the header plays the bounce animation, then replaces the current screen with
        // UserInfoFragment, tagged with its class string.
        requireView().findViewById<UserInformationView>(R.id.userInforView).setOnSingleClickListener {
            it.bouncingAnimation(true)
            activity?.supportFragmentManager?.let { fm ->
                replaceScreen(
                    fm,
                    UserInfoFragment(),
                    UserInfoFragment::class.toString()
                )
            }
        }
    }

    override fun initData(argument: Bundle?) {
        // When offline, nothing is observed here; the header stays empty until
        // networkStateChange(true) starts observing.
        if (RikiApplication.isNetworkAvailable()) {
            observeData()
        }
    }

    override fun networkStateChange(isConnection: Boolean) {
        when (isConnection) {
            true -> {
                observeData()
            }
            // Losing the connection keeps the current observer and whatever data is already shown.
            false -> {
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // A missing context or preferences gives null, which the check below treats like false, so
        // the banner is removed.
        context?.rikiSharedPreferences?.getBoolean("dotPersonal", false)
            .let {
                if (it == true) {
                    addUpdateView()
                } else {
                    removeUpdateView()
                }
            }
    }

    /**
     * Nothing is done before the view exists, and removal is skipped while the fragment is not
     * visible; onStart reads the preference again and brings the banner in line.
     */
    fun displayUpdateView(shown: Boolean) {
        if (view == null) return
        if (shown) {
            addUpdateView()
        } else {
            if (isVisible) {
                removeUpdateView()
            }
        }
    }

    /**
     * A new observer receives the current value at once, so data already loaded shows without a
     * reload. The observer an earlier call left (a reconnect, a new view) is taken off first.
     */
    private fun observeData() {
        // Observing with the fragment as owner ties delivery to the fragment's lifecycle rather
        // than the view's.
        viewModel.userData.removeObservers(this)
        viewModel.userData.observe(
            this,
            Observer { resource ->
                handleResource(resource) {
                    // A resource without data leaves the header as it was.
                    resource.data?.let {
                        requireView().findViewById<UserInformationView>(R.id.userInforView)
                            .setData(it)
                    }
                }
            }
        )
    }

    private fun addUpdateView() {
        val view =
            requireView().findViewById<LinearLayout>(R.id.screenPersonalContainer)?.findViewWithTag<View>(
                TAG_VIEW_UPDATE
            )
        // A banner with the tag is already in the container, so returning here prevents a
        // duplicate.
        if (view != null) return
        // Passing the container gives the inflated view its layout params, while attachToRoot
        // false leaves the adding to addView below, which appends the banner after the existing
        // children.
        val updateView = context?.rikiInflater?.inflate(
            R.layout.layout_update_version,
            requireView().findViewById(R.id.screenPersonalContainer),
            false
        ).apply {
            this?.tag = TAG_VIEW_UPDATE
        }
        requireView().findViewById<LinearLayout>(R.id.screenPersonalContainer)
            .addView(updateView)
        // Tapping the banner calls linkToPlayStore on the current context; if the fragment is
        // detached by then, the tap does nothing.
        updateView?.setOnSingleClickListener {
            context?.let {
                it.linkToPlayStore()
            }
        }
    }

    private fun removeUpdateView() {
        val view =
            requireView().findViewById<LinearLayout>(R.id.screenPersonalContainer)?.findViewWithTag<View>(
                TAG_VIEW_UPDATE
            )
        // Nothing is removed when no tagged banner is present.
        if (view == null) return
        requireView().findViewById<LinearLayout>(R.id.screenPersonalContainer).removeView(view)
    }

    private fun initOptionsView() {
        // The callback receives the tapped item's id; apart from the Policies and logout cases,
        // each case replaces the current screen with a new fragment tagged by its class string.
        requireView().findViewById<PersonalOptionsView>(R.id.personalOptionsView).inflateViewContent {
            when (it) {
                PersonalOptionsView.ITEM_DOWNLOADED -> {
                    // Downloaded
                    activity?.supportFragmentManager?.let { fm ->
                        replaceScreen(
                            fm,
                            DownloadedFragment(),
                            DownloadedFragment::class.toString()
                        )
                    }
                }

                PersonalOptionsView.ITEM_MY_COURSE -> {
                    activity?.supportFragmentManager?.let { fm ->
                        replaceScreen(
                            fm,
                            CourseCollectionFragment(),
                            CourseCollectionFragment::class.toString()
                        )
                    }
                }

                PersonalOptionsView.ITEM_HISTORY_TEST -> {
                    activity?.supportFragmentManager?.let { fm ->
                        replaceScreen(
                            fm,
                            TestHistoryFragment(),
                            TestHistoryFragment::class.toString()
                        )
                    }
                }

                // Policies is added on top instead of replacing this screen, and only if no
                // fragment with its tag is already registered, so repeated taps do not stack
                // copies.
                PersonalOptionsView.ITEM_USER_DOCUMENT -> {
                    val fm = activity?.supportFragmentManager
                    val policiesFragment = fm?.findFragmentByTag(PoliciesFragment::class.toString())
                    if (policiesFragment == null) {
                        fm?.let { addScreen(it, PoliciesFragment(), PoliciesFragment::class.toString()) }
                    }
                }

                PersonalOptionsView.ITEM_SETTING -> {
                    activity?.supportFragmentManager?.let { fm ->
                        replaceScreen(
                            fm,
                            SettingsFragment(),
                            SettingsFragment::class.toString()
                        )
                    }
                }

                // The confirmation dialog is attached to childFragmentManager; logout starts only
                // from the positive button, and the logo and return to login run only when the
                // repository's logout callback fires.
                PersonalOptionsView.ITEM_LOGOUT -> {
                    RikiAlertDialog()
                        .setTitleDialog(resources.getString(R.string.dialog_title_logout))
                        .setContentDialog(resources.getString(R.string.dialog_text_logout))
                        .setPositiveCallback {
                            viewModel.requestLogout {
                                displayLogoRiki(true)
                                backToLoginInterruptBackStack()
                            }
                        }
                        .show(childFragmentManager, RikiAlertDialog::class.toString())
                }
            }
        }
    }

    private fun setImageBackground() {
        // The top image starts transparent and fades to fully opaque over 300 ms.
        requireView().findViewById<ImageView>(R.id.baseBackgroundTop).alpha = 0F
        requireView().findViewById<ImageView>(R.id.baseBackgroundTop).animate().alpha(1f)
            .setDuration(300).start()
        requireView().findViewById<ImageView>(R.id.baseBackgroundTop).also {
            (it.layoutParams as RelativeLayout.LayoutParams).apply {
                // Height keeps a 1152:2700 ratio to the screen width, e.g. width 1080 gives 1080 ×
                // 0.4267 = 460.8, truncated to 460; the cast requires the image's parent to be a
                // RelativeLayout.
                height = (screenSize.width * (1152f / 2700f)).toInt()
            }.let { params ->
                it.layoutParams = params
            }
        }
        // Glide decodes the image at screen width by width × 323/720, e.g. 1080 × 484 (484.5
        // truncated), and shows the corner shape if loading fails.
        Glide.with(requireContext())
            .load(R.drawable.image_background_4)
            .error(R.drawable.background_shape_corner_main)
            .override(
                RikiApplication.SCREEN_SIZE.width,
                (RikiApplication.SCREEN_SIZE.width * (323f / 720f)).toInt()
            )
            .into(requireView().findViewById(R.id.baseBackgroundTop))
    }

    companion object {
        /**
         * Tag used to find the update banner among the container's children.
         */
        const val TAG_VIEW_UPDATE = "tagViewUpdate"
    }
}
