/*
 * Hosts the five-page home screen: a ViewPager2 fed by ScreenPagerAdapter with store, test,
 * online, notifications and personal pages, and a BottomAppBar whose item clicks reach the
 * presenter as page indexes. The presenter drives the screen back through the View methods: setTab
 * moves the pager, setStateSelectedAt highlights the bar, and the notify and setState methods flip
 * the red-dot flags. Those flags live in one lazily built DataAppBar, which is read from Riki
 * shared preferences on first use and written back in onDestroy. When the device is offline, the
 * pager is hidden and a link to the downloaded screen is shown, and the network listener keeps
 * this in step. initData also loads cached user details, sends the FCM token until one save
 * succeeds, and asks for the notification state.
 */
package vn.evtaria.riki._re.ui.screen.home

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.google.firebase.crashlytics.FirebaseCrashlytics

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.BaseFragment
import vn.evtaria.riki._re.base.RikiApplication
import vn.evtaria.riki._re.base.extensions.getRikiSharedPreferences
import vn.evtaria.riki._re.base.extensions.getRikiSharedPreferencesEditor
import vn.evtaria.riki._re.base.extensions.replaceScreen
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.DataAppBar
import vn.evtaria.riki._re.domain.entities.personal.UserData
import vn.evtaria.riki._re.ui.screen.downloaded.DownloadedFragment
import vn.evtaria.riki._re.ui.screen.notifications.NotificationsFragment
import vn.evtaria.riki._re.ui.screen.online.OnlineFragment
import vn.evtaria.riki._re.ui.screen.personal.PersonalFragment
import vn.evtaria.riki._re.ui.screen.store.StoreFragment
import vn.evtaria.riki._re.ui.screen.test.TestFragment
import vn.evtaria.riki._re.ui.uicomponents.BottomAppBar

class HomeFragment :
    BaseFragment<HomeContract.View, HomeContract.Presenter<HomeContract.View>>(),
    HomeContract.View {

    /**
     * Built on first access, normally the initAppBar call. The plain let, not ?.let, still runs
     * the block when there is no context, so every flag then falls back to false. The one instance
     * is shared state: the notify methods change it and pass the same object to the bar.
     */
    private val dataAppBar by lazy {
        context?.getRikiSharedPreferences().let {
            DataAppBar(
                dotStoreIsShowing = it?.getBoolean("dotStore", false)
                    ?: false,
                dotTestIsShowing = it?.getBoolean("dotTest", false)
                    ?: false,
                dotNotificationIsShowing = it?.getBoolean(
                    "dotNotification", false
                ) ?: false,
                dotPersonalIsShowing = it?.getBoolean(
                    "dotPersonal", false
                ) ?: false
            )
        }
    }

    override var presenter: HomeContract.Presenter<HomeContract.View>? = HomePresenter()

    override fun getLayoutResId(): Int {
        return R.layout.screen_home
    }

    override fun isShowActionBar(): Boolean {
        return false
    }

    override fun initViews() {
        clearAlertNotification()
        initPageFragment()
        initAppBar()
        //check connection
        if (RikiApplication.isNetworkAvailable()) {
            // INVISIBLE rather than GONE, so each hidden view keeps its space in the layout.
            requireView().findViewById<ViewPager2>(R.id.fragmentPager).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.textMoveToDownload).visibility =
                View.INVISIBLE
        } else {
            requireView().findViewById<ViewPager2>(R.id.fragmentPager).visibility =
                View.INVISIBLE
            requireView().findViewById<TextView>(R.id.textMoveToDownload).visibility =
                View.VISIBLE
        }
    }

    override fun initActions() {
        // The KClass toString, for example "class
        // vn.evtaria.riki._re.ui.screen.downloaded.DownloadedFragment", is the tag handed to
        // replaceScreen.
        requireView().findViewById<TextView>(R.id.textMoveToDownload).setOnSingleClickListener {
            activity?.supportFragmentManager?.replaceScreen(
                DownloadedFragment(),
                DownloadedFragment::class.toString()
            )
        }
    }

    override fun initData(argument: Bundle?) {
        // The preference reads run on a Default-dispatcher coroutine, off the main thread. The Job
        // is new and not tied to the fragment, so leaving the screen does not cancel it.
        CoroutineScope(Job() + Dispatchers.Default).launch {
            val userName = context?.getSharedPreferences("RikiOnlineSharedPrefes", Context.MODE_PRIVATE)
                ?.getString("key_name_user", "")
            val userMail = context?.getSharedPreferences("RikiOnlineSharedPrefes", Context.MODE_PRIVATE)
                ?.getString("key_email_user", "")
            val userAvatar = context?.getSharedPreferences("RikiOnlineSharedPrefes", Context.MODE_PRIVATE)
                ?.getString("key_url_avatar", "")

            // Any one of the three values being null or empty triggers a fetch. saveUserData
            // writes these same three keys, so once a result is stored, later starts skip the
            // request.
            if (userName.isNullOrEmpty() || userMail.isNullOrEmpty() || userAvatar.isNullOrEmpty()) {
                presenter?.requestUserInformation()
            }

            // Identify crash reports by the user's e-mail
            FirebaseCrashlytics.getInstance().setUserId(
                userMail ?: ""
            )
        }
        //Check account save fcm token
        context?.getRikiSharedPreferences()?.getBoolean("key_account_save_token", false)
            ?.let {
                // Runs only while the flag is false. saveFCMTokenSuccess sets it to true, so the
                // token is sent on each start until one save succeeds. An absent token reaches
                // requestSaveFCMToken as the "" default.
                if (!it) {
                    context?.getRikiSharedPreferences()?.getString("key_fcm_token", "")
                        ?.let { fcmToken ->
                            presenter?.requestSaveFCMToken(fcmToken)
                        }
                }
            }
        presenter?.checkStateNotification()

        // Repeats the visibility switch from initViews for each later connectivity change. For
        // example, losing the network hides the pager and shows the download link.
        setNetWorkChangeListener { isConnected ->

            if (isConnected) {
                requireView().findViewById<ViewPager2>(R.id.fragmentPager).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.textMoveToDownload).visibility =
                    View.INVISIBLE
            } else {
                requireView().findViewById<ViewPager2>(R.id.fragmentPager).visibility =
                    View.INVISIBLE
                requireView().findViewById<TextView>(R.id.textMoveToDownload).visibility =
                    View.VISIBLE
            }
        }
    }

    override fun onDestroy() {
        // Writes back the current dot flags so the next HomeFragment starts from them. If
        // dataAppBar was never read, the lazy block runs here and stores the values it has just
        // loaded. With no context, nothing is saved.
        context?.getRikiSharedPreferencesEditor()?.apply {
            putBoolean("dotStore", dataAppBar.dotStoreIsShowing)
            putBoolean("dotTest", dataAppBar.dotTestIsShowing)
            putBoolean("dotNotification", dataAppBar.dotNotificationIsShowing)
            putBoolean("dotPersonal", dataAppBar.dotPersonalIsShowing)
        }?.apply()
        super.onDestroy()
    }

    override fun setTab(positionTab: Int) {
        // post queues the change on the pager, so a call made before the adapter's first layout
        // still takes effect. positionTab uses the page indexes from initPageFragment.
        requireView().findViewById<ViewPager2>(R.id.fragmentPager)?.post {
            requireView().findViewById<ViewPager2>(R.id.fragmentPager)?.currentItem = positionTab
        }
    }

    override fun setStateSelectedAt(positionTab: Int) {
        requireView().findViewById<BottomAppBar>(R.id.bottomAppBar)
            .setStateSelectedAt(positionTab)
    }

    override fun saveUserData(userData: UserData) {
        // apply() writes in the background. These are the keys that initData checks before
        // requesting user information.
        context?.getSharedPreferences("RikiOnlineSharedPrefes", Context.MODE_PRIVATE)?.edit()
            ?.also { editor ->
                editor.putString("key_name_user", userData.name)
                editor.putString("key_email_user", userData.email)
                editor.putString("key_url_avatar", userData.avatar)
                editor.apply()
            }
    }

    override fun saveFCMTokenSuccess() {
        context?.getRikiSharedPreferencesEditor()?.apply {
            putBoolean("key_account_save_token", true)
        }?.apply()
    }

    override fun setStateHasNotificationNonRead(state: Boolean) {
        // The view update is launched in the scope from coroutineScopeMain rather than run on
        // the caller's thread.
        coroutineScopeMain.launch {
            // The flag changes on the shared DataAppBar, so onDestroy also persists it.
            dataAppBar.dotNotificationIsShowing = state
            requireView().findViewById<BottomAppBar>(R.id.bottomAppBar)?.setDataAppBar(dataAppBar)
        }
    }

    override fun notifyShownDotNotification() {
        // Only this flag changes, but the whole DataAppBar is pushed, so the bar redraws the other
        // dots with their current values.
        dataAppBar.dotNotificationIsShowing = true
        requireView().findViewById<BottomAppBar>(R.id.bottomAppBar).setDataAppBar(dataAppBar)
    }

    override fun notifyHiddenDotNotification() {
        dataAppBar.dotNotificationIsShowing = false
        requireView().findViewById<BottomAppBar>(R.id.bottomAppBar).setDataAppBar(dataAppBar)
    }

    override fun notifyShownDotPersonal() {
        // Page 4 is the PersonalFragment from initPageFragment. getFragmentAt prefers the instance
        // the pager restored under its tag, so the live page is updated. The as? casts turn a
        // different adapter or page into a no-op.
        dataAppBar.dotPersonalIsShowing = true
        requireView().findViewById<BottomAppBar>(R.id.bottomAppBar)?.setDataAppBar(dataAppBar)
        (requireView().findViewById<ViewPager2>(R.id.fragmentPager)?.adapter as? ScreenPagerAdapter)
            ?.getFragmentAt(4)
            ?.let {
                (it as? PersonalFragment)?.displayUpdateView(true)
            }
    }

    override fun notifyHiddenDotPersonal() {
        // Same path as notifyShownDotPersonal, with the flag and the personal page's update view
        // both set to false.
        dataAppBar.dotPersonalIsShowing = false
        requireView().findViewById<BottomAppBar>(R.id.bottomAppBar)?.setDataAppBar(dataAppBar)
        (requireView().findViewById<ViewPager2>(R.id.fragmentPager)?.adapter as? ScreenPagerAdapter)
            ?.getFragmentAt(4)
            ?.let {
                (it as? PersonalFragment)?.displayUpdateView(false)
            }
    }

    private fun initPageFragment() {
        // Only the online page receives this fragment's arguments; the other four pages are built
        // without any.
        val onlineFragment = OnlineFragment().apply { arguments = this@HomeFragment.arguments }
        val screens = arrayOf<Fragment>(
            StoreFragment(),
            TestFragment(),
            onlineFragment,
            NotificationsFragment(),
            PersonalFragment()
        )
        val adapter = ScreenPagerAdapter(this, screens)
        requireView().findViewById<ViewPager2>(R.id.fragmentPager)?.also {
            it.adapter = adapter
            // Swiping is off, so pages change only when currentItem is set, as setTab does.
            it.isUserInputEnabled = false
            // Posting delays the callback until the adapter is attached and the pending layout has
            // run, so the presenter can then move the pager.
            it.post {
                presenter?.pageScreenInitialized()
            }
        }
    }

    private fun initAppBar() {
        requireView().findViewById<BottomAppBar>(R.id.bottomAppBar)?.also {
            it.setDataAppBar(dataAppBar)
            // Page indexes follow the screens in initPageFragment: 0 store, 1 test, 2 online, 3
            // notifications, 4 personal. Other ids are ignored.
            it.setOnItemClickCallback { id ->
                // Bottom bar item ids 40..44 map to pages 0..4
                when (id) {
                    BottomAppBar.ITEM_STORE -> presenter?.changePageTo(0)
                    BottomAppBar.ITEM_TEST -> presenter?.changePageTo(1)
                    BottomAppBar.ITEM_ONLINE -> presenter?.changePageTo(2)
                    BottomAppBar.ITEM_NOTIFICATIONS -> presenter?.changePageTo(3)
                    BottomAppBar.ITEM_PERSONAL -> presenter?.changePageTo(4)
                }
            }
        }
    }
}
