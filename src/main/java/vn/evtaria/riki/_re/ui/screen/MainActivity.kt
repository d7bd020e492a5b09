/*
 * Hosts the app's screens as fragments in the screenContainer view and decides which one to show
 * first. A splash tick posted on the main looper counts time, then routes to login, tutorial or
 * home by the saved token and tutorial flag, unless a notification intent at launch sends the user
 * straight to home. Intents that arrive later go to flashcard study, the course viewer or an
 * external URL viewer, and FCM broadcasts reach an in-app alert view through a receiver registered
 * in initData and unregistered in onDestroy. It also owns shared overlays, double-back-to-exit,
 * the update dialog and logout. The splash counter is shared by onStart, onStop, the tick and the
 * intent routing.
 */
package vn.evtaria.riki._re.ui.screen

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.login.LoginManager
import com.google.firebase.messaging.FirebaseMessaging
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.BaseActivity
import vn.evtaria.riki._re.base.BasePlayerFragment
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.base.RikiApplication
import vn.evtaria.riki._re.base.common.FCMReceiver
import vn.evtaria.riki._re.base.common.GoogleHelper
import vn.evtaria.riki._re.base.common.IAppBar
import vn.evtaria.riki._re.base.common.IFCMHandler
import vn.evtaria.riki._re.base.common.INewIntent
import vn.evtaria.riki._re.base.common.INotifyAfterBackPressed
import vn.evtaria.riki._re.base.common.IOnBackPressed
import vn.evtaria.riki._re.base.extensions.linkToPlayStore
import vn.evtaria.riki._re.base.extensions.replaceScreen
import vn.evtaria.riki._re.base.extensions.rotateAnimation
import vn.evtaria.riki._re.base.extensions.rikiSharedPreferences
import vn.evtaria.riki._re.base.extensions.saveToSharedPreferences
import vn.evtaria.riki._re.di.component.ApplicationComponent
import vn.evtaria.riki._re.domain.entities.fcm.FCMDataComment
import vn.evtaria.riki._re.domain.entities.fcm.FCMNotification
import vn.evtaria.riki._re.domain.entities.flashcard.TopicFC
import vn.evtaria.riki._re.ui.screen.courseviewer.CourseViewerFragment
import vn.evtaria.riki._re.ui.screen.flashcardstudy.StudyFlashCardFragment
import vn.evtaria.riki._re.ui.screen.home.HomeFragment
import vn.evtaria.riki._re.ui.screen.login.LoginFragment
import vn.evtaria.riki._re.ui.screen.testcomposite.CompositeTestFragment
import vn.evtaria.riki._re.ui.screen.testunit.TestUnitFragment
import vn.evtaria.riki._re.ui.screen.tutorial.TutorialFragment
import vn.evtaria.riki._re.ui.uicomponents.AlertNotificationsView
import vn.evtaria.riki._re.ui.uicomponents.HighLightTutorialView
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView
import vn.evtaria.riki._re.ui.uicomponents.dialog.RikiAlertDialog

class MainActivity : BaseActivity<MainContract.View, MainContract.Presenter<MainContract.View>>(),
    MainContract.View, IFCMHandler {
    override var presenter: MainContract.Presenter<MainContract.View> = MainPresenter()

    var needReloadOnline = false

    /**
     * Built by initCheckerForSplash and used by onStart and onStop, so initViews must run before
     * the activity starts or this lateinit access throws.
     */
    private lateinit var runnableCheckTimeSplash: Runnable
    /**
     * Milliseconds of splash time counted so far. It is kept across onStop and onStart, so a
     * stopped splash resumes where it left off instead of restarting. It is set straight to
     * Constant.SPLASH_TIME_DELAY when a notification intent skips the splash.
     */
    private var timeDelaySplash = 0L
    private val handler = Handler(Looper.getMainLooper())

    private lateinit var fcmReceiver: FCMReceiver

    override fun getLayoutResourceId(): Int =
        R.layout.activity_main

    override fun inject(component: ApplicationComponent) {
        component.inject(this)
    }

    override fun initViews() {
        // The runnable is only created here. onStart posts it.
        initCheckerForSplash()
        // Disable Click to background trensparent
        findViewById<View>(R.id.backgroundWhiteTrans).setOnClickListener { }
        findViewById<View>(R.id.backgroundBlackTrans).setOnClickListener { }
        // Loading icon
        findViewById<ImageView>(R.id.loadingView).setImageResource(R.drawable.ic_loading)
    }

    override fun initData() {
        // Update & Set token sharedPreferences
        val dataToken = this.getToken()
        // A missing token is stored as an empty string, which checkAppVersion reads as not logged
        // in.
        RikiApplication.TOKEN = if (dataToken != null) dataToken else ""
        // Firebase
        FirebaseMessaging.getInstance().token.addOnSuccessListener {
        }
        fcmReceiver = FCMReceiver().setFCMHandler(this)

        // Both actions go through one receiver that forwards to this activity as IFCMHandler.
        val filter = IntentFilter("INTENT_FCM_NOTIFICATION")
        filter.addAction("INTENT_DATA_FCM_NOTIFICATION_COMMENT")
        // Not exported, so only broadcasts from inside the app reach the receiver. It must stay
        // registered until onDestroy, which unregisters it.
        ContextCompat.registerReceiver(this, fcmReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)

        // Runs after the receiver is set up. When it handles a launch intent, it pushes the splash
        // counter to its limit so the onStart that follows posts no tick.
        maybeTransitionScreenByIntent()
    }

    override fun onStart() {
        super.onStart()
        // The tick is posted only while the splash has not finished. After it finishes, or after a
        // notification launch, a return to the foreground does not replay the splash.
        if (timeDelaySplash < Constant.SPLASH_TIME_DELAY) {
            handler.postDelayed(runnableCheckTimeSplash, Constant.SPLASH_TIME_COUNTING)
        }
        this.checkAppVersion()

        // Coming back to the foreground lets the video service drop its foreground state. onStop
        // re-requests it when a player screen is visible.
        this.getVideoServiceController()?.requestStopForeground()
    }

    override fun onStop() {
        super.onStop()
        // Pauses the splash countdown while the activity is hidden. onStart posts the tick again
        // with the counter unchanged.
        handler.removeCallbacks(runnableCheckTimeSplash)
        val currentFragment = this.supportFragmentManager.findFragmentById(R.id.screenContainer)
        // Only player screens keep the video service in the foreground in the background. Other
        // screens leave it as it is.
        if (currentFragment is BasePlayerFragment<*, *>) {
            getVideoServiceController()?.requestForeground(null)
        }
    }

    override fun onDestroy() {
        // The service is stopped and the receiver unregistered before super.onDestroy, pairing
        // with the registration in initData.
        this.getVideoServiceController()?.stopService()
        unregisterReceiver(fcmReceiver)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Routes an intent delivered to the running activity by its action. Unknown actions, and
        // intents with no extras, do nothing.
        when (intent.action) {
            "FLASHCARD_HANDLER" -> {
                if (intent.extras != null) {
                    // A missing id gives a null topic id. An id that is not a number makes toInt
                    // throw NumberFormatException.
                    intent.extras?.getString("id_flashcard").let { idTopic ->
                        val topicFlashCard = TopicFC(idTopic?.toInt(), null, null, null, Constant.TYPE_FLASHCARD_IN_NOTIFICATION)
                        val currentFragment =
                            this.supportFragmentManager.findFragmentById(R.id.screenContainer)
                        (currentFragment as? StudyFlashCardFragment).let {
                            // Built on every call, but used only when no flashcard study screen is
                            // showing.
                            val flashCardFragment = StudyFlashCardFragment()
                            val bundleData = Bundle()
                            bundleData.putParcelable(
                                "key_data_item_topic",
                                topicFlashCard
                            )
                            // A flashcard study screen already showing receives the bundle in
                            // place. Any other screen is replaced by a new flashcard study screen.
                            if (it == null) {
                                flashCardFragment.arguments = bundleData
                                this.supportFragmentManager.replaceScreen(
                                    flashCardFragment,
                                    StudyFlashCardFragment::class.toString()
                                )
                            } else {
                                it.onNewIntent(bundleData)
                            }
                        }
                    }
                }
            }
            "REPLY_COMMENT_HANDLER" -> {
                if (intent.extras != null) {
                    // The extras bundle itself is handed on unchanged, so the course viewer reads
                    // whatever keys the sender put in it.
                    intent.extras?.let { bundleData ->
                        val currentFragment =
                            this.supportFragmentManager.findFragmentById(R.id.screenContainer)
                        (currentFragment as? CourseViewerFragment).let {
                            // Same routing rule as the flashcard case, for the course viewer. The whole intent extras
                            // bundle becomes the course viewer's arguments.
                            if (it == null) {
                                val courseViewerFragment = CourseViewerFragment()
                                courseViewerFragment.arguments = bundleData
                                this.supportFragmentManager.replaceScreen(
                                    courseViewerFragment,
                                    CourseViewerFragment::class.toString()
                                )
                            } else {
                                it.onNewIntent(bundleData)
                            }
                        }
                    }
                }
            }
            "ADS_HANDLER" -> {
                if (intent.extras != null) {
                    // The URL is opened by any app that handles ACTION_VIEW for it. This
                    // activity's own screens stay unchanged.
                    intent.extras?.getString("url_ads").let { urlAds ->
                        val intentLinkToUrl = Intent(Intent.ACTION_VIEW)
                        intentLinkToUrl.data = Uri.parse(urlAds)
                        this.startActivity(intentLinkToUrl)
                    }
                }
            }
        }
    }

    /**
     * Presses counted toward exiting from the last screen. Each press posts a reset to 0 after 2
     * seconds.
     */
    private var amountBackPressed = 0
    override fun onBackPressed() {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.screenContainer)
        val backPressedHandler = currentFragment as? IOnBackPressed
        // A screen that returns false from IOnBackPressed has consumed the press. A true result,
        // or a screen without the interface (null), falls through to the default handling.
        if (backPressedHandler?.onBackPressed() != false) {
            if (this.supportFragmentManager.backStackEntryCount == 0) { // Exit
                // Example: a press at 0 s shows the toast, and a second press at 1.5 s exits. If
                // the second press comes at 2.5 s, the reset from the first press has already set
                // the count to 0, so it shows the toast again.
                amountBackPressed++
                if (amountBackPressed == 1) {
                    this.displayToast(true, "Nhấn 1 lần nữa để thoát!")
                }
                if (amountBackPressed >= 2) {
                    this.displayToast(false)
                    super.onBackPressed()
                }
                RikiApplication.mainHandler.postDelayed({
                    amountBackPressed = 0
                }, 2_000L)
            } else { // Back to previous fragment
                // Pops the back stack first. The container is then looked up again, so the
                // notification below goes to the screen that is now shown, not to the test or
                // flashcard screen being left.
                super.onBackPressed()
                // Notify back to top item
                if ((backPressedHandler is TestUnitFragment && backPressedHandler.isPassed)
                    || (backPressedHandler is CompositeTestFragment && backPressedHandler.isPassed)
                    || (backPressedHandler is StudyFlashCardFragment && backPressedHandler.isPassed)
                ) {
                    val previousFragment =
                        this.supportFragmentManager.findFragmentById(R.id.screenContainer)
                    (previousFragment as? INotifyAfterBackPressed)?.notifyItem()
                }
            }
        }
    }

    /**
     * The loading view always brings up the white background, which swallows taps. Hiding it also
     * hides that background, even if displayBackgroundTrans had shown it.
     */
    override fun displayLoadingView(isLoading: Boolean) {
        if (isLoading) {
            // Below API 23 the spinner's alpha is set to 1 here and back to 0 when hidden, on top
            // of the visibility change.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                findViewById<ImageView>(R.id.loadingView).alpha = 1.0f
            }
            findViewById<View>(R.id.backgroundWhiteTrans).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.loadingView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.loadingView).rotateAnimation()
        } else {
            findViewById<ImageView>(R.id.loadingView).clearAnimation()
            findViewById<View>(R.id.backgroundWhiteTrans).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.loadingView).visibility = View.INVISIBLE
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                findViewById<ImageView>(R.id.loadingView).alpha = 0.0f
            }
        }
    }

    /**
     * Only the exact type "white_trans" selects the white overlay. Any other string toggles the
     * black one.
     */
    override fun displayBackgroundTrans(isDisplay: Boolean, type: String) {
        if (isDisplay) {
            if (type == "white_trans") {
                findViewById<View>(R.id.backgroundWhiteTrans).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.backgroundBlackTrans).visibility = View.VISIBLE
            }
        } else {
            if (type == "white_trans") {
                findViewById<View>(R.id.backgroundWhiteTrans).visibility = View.INVISIBLE
            } else {
                findViewById<View>(R.id.backgroundBlackTrans).visibility = View.INVISIBLE
            }
        }
    }

    override fun displayLogoRiki(isDisplay: Boolean) {
    }

    /**
     * Logs the user out and returns to the login screen. It clears the saved token, name and
     * email, resets the flag of the provider used, and signs out of that provider.
     */
    override fun backToLoginInterruptBackStack() {
        val isFacebookLogin =
            getSharedPreferences("RikiOnlineSharedPrefes", Context.MODE_PRIVATE)?.getBoolean(
                "login_facebook",
                false
            )
        val isGoogleLogin =
            getSharedPreferences("RikiOnlineSharedPrefes", Context.MODE_PRIVATE)?.getBoolean(
                "login_google",
                false
            )
        val editor =
            getSharedPreferences("RikiOnlineSharedPrefes", Context.MODE_PRIVATE)?.edit()
        editor?.putString("key_token_riki_server", "")
        editor?.putString("key_name_user", "")
        editor?.putString("key_email_user", "")

        // Facebook is checked before Google, so if both flags are set only the Facebook session is
        // ended. Its permissions are revoked with a Graph API DELETE, and the local logout runs in
        // that request's callback.
        if (isFacebookLogin == true) {
            editor?.putBoolean("login_facebook", false)
            val parameters = Bundle()
            GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/permissions/",
                parameters,
                HttpMethod.DELETE,
                {
                    LoginManager.getInstance().logOut()
                }
            ).executeAsync()
        } else if (isGoogleLogin == true) {
            editor?.putBoolean("login_google", false)
            GoogleHelper.INSTANCE.logout()
        } else {
            // Neither social flag is set, so the plain account flag is cleared instead.
            editor?.putBoolean("login_account", false)
        }

        // All the edits above are written in this one asynchronous apply.
        editor?.apply()

        // Drops the activity-scoped ViewModels, so the next session's screens do not reuse the old
        // user's state.
        this.viewModelStore.clear()
        // The back stack is emptied and the login screen is not added to it, so back leaves no
        // screen of the session under login.
        if (this.getActivityIsShowing()) {
            // This runs only while the activity is showing. Otherwise the preferences are still
            // cleared, but the screen stays unchanged.
            this.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            this.supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.enter_from_left,
                    R.anim.exit_to_right,
                    R.anim.enter_from_right,
                    R.anim.exit_to_left
                ).replace(
                    R.id.screenContainer,
                    LoginFragment(),
                    LoginFragment::class.toString()
                ).commit()
        }
    }

    override fun showAlertNotification(content: String, isChangeBackground: Boolean) {
        // Queues the text in the shared alert view. isChangeBackground is passed through to it.
        findViewById<AlertNotificationsView>(R.id.alertNotification).pushAlertNotification(
            content,
            isChangeBackground
        )
    }

    override fun clearAlertNotification() {
        findViewById<AlertNotificationsView>(R.id.alertNotification).clearAllNotificationsNow()
    }

    /**
     * Shows a comment notification in the alert view. Tapping it opens the course viewer with the
     * part, course, topic and parent-comment ids from the notification data; any id missing from
     * the data is stored as null.
     */
    override fun fcmPushInternalNotificationComment(fcmNotification: FCMNotification<FCMDataComment>) {
        findViewById<AlertNotificationsView>(R.id.alertNotification).pushFCMNotification(
            fcmNotification
        ) {
            val courseViewer = CourseViewerFragment()
            val bundle = Bundle()
            bundle.putString("id_part", fcmNotification.data?.idPart)
            bundle.putString("id_course", fcmNotification.data?.idCourse)
            bundle.putString("id_topic", fcmNotification.data?.idTopic)
            bundle.putString("id_parent", fcmNotification.data?.idParentOfComment)
            courseViewer.arguments = bundle
            // Unlike the intent route, this transaction is added to the back stack, so back
            // returns to the screen that was showing when the alert was tapped.
            this.supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.enter_from_right,
                    R.anim.exit_to_left,
                    R.anim.enter_from_left,
                    R.anim.exit_to_right
                )
                .addToBackStack(null)
                .replace(
                    R.id.screenContainer,
                    courseViewer,
                    CourseViewerFragment::class.toString()
                ).commit()
        }
    }

    override fun fcmNotifyHasNotification() {
        // Only a screen that implements IAppBar shows the notification dot. Other screens ignore
        // the event.
        val currentFragment = this.supportFragmentManager.findFragmentById(R.id.screenContainer)
        (currentFragment as? IAppBar)?.notifyShownDotNotification()
    }

    override fun maybeShowDialogUpdateApp(hasNewerVersion: Boolean) {
        // The flag is saved even when the activity is hidden, so the personal dot's state survives
        // until a screen reads it.
        this.saveToSharedPreferences("dotPersonal", hasNewerVersion)
        if (this.getActivityIsShowing()) {
            if (hasNewerVersion) {
                // Defaults to 0, so the first newer-version result always shows the dialog, since
                // the current time is far past 4 hours after 0.
                val lastTimeShowDialog =
                    this.rikiSharedPreferences.getLong("key_check_app_version", 0L)
                val currentTimeInMillis = System.currentTimeMillis()
                // 4 hours is 14,400,000 ms. Example: if the dialog was last shown at 09:00,
                // results at 12:59 show nothing, while a result after 13:00 shows it again.
                if (currentTimeInMillis - lastTimeShowDialog > 4 * 60 * 60 * 1_000) { // Has 4 hour different
                    // The time is saved before the dialog opens, so dismissing it without updating
                    // still suppresses it for the next 4 hours.
                    this.saveToSharedPreferences("key_check_app_version", currentTimeInMillis)
                    RikiAlertDialog()
                        .setTitleDialog(this.resources.getString(R.string.online_screen_text_title_update_version))
                        .setContentDialog(this.resources.getString(R.string.online_screen_text_have_update_version))
                        .setTextButtonPositive(this.resources.getString(R.string.online_screen_text_update))
                        .setPositiveCallback {
                            this.linkToPlayStore()
                        }
                        .canCancelWhenTouchOutside()
                        .show(this.supportFragmentManager, RikiAlertDialog::class.toString())
                }

                val currentFragment =
                    this.supportFragmentManager.findFragmentById(R.id.screenContainer)
                (currentFragment as? IAppBar)?.notifyShownDotPersonal()
            } else {
                val currentFragment =
                    this.supportFragmentManager.findFragmentById(R.id.screenContainer)
                (currentFragment as? IAppBar)?.notifyHiddenDotPersonal()
            }
        }
    }

    /**
     * Returns the single highlight overlay, found by its tag in the main container. On first use
     * it is created, tagged and added full-size, so repeated calls return the same instance.
     */
    fun getTutorialView(): HighLightTutorialView {
        val tutorialView =
            this.findViewById<RelativeLayout>(R.id.mainActivityContainer)
                .findViewWithTag<HighLightTutorialView>(HighLightTutorialView::class.toString())
        return tutorialView ?: HighLightTutorialView(this, null).let {
            it.tag = HighLightTutorialView::class.toString()
            val params =
                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT)
            this.findViewById<RelativeLayout>(R.id.mainActivityContainer).addView(it, params)
            it
        }
    }

    /**
     * Does nothing when the overlay was never created or is already hidden. The view stays
     * attached, so a later getTutorialView returns it again.
     */
    fun hideTutorialView() {
        val tutorialView =
            this.findViewById<RelativeLayout>(R.id.mainActivityContainer)
                .findViewWithTag<HighLightTutorialView>(HighLightTutorialView::class.toString())
        if (tutorialView != null) {
            if (tutorialView.visibility == View.VISIBLE) {
                tutorialView.clearView()
                tutorialView.visibility = View.INVISIBLE
            }
        }
    }

    fun reportError(textError: String) {
        this.presenter?.reportError(textError)
    }

    /**
     * Asks only when a token is set. The request is posted to the main handler with no delay, so
     * it runs on a later turn of the looper rather than inside onStart.
     */
    fun checkAppVersion() {
        if (RikiApplication.TOKEN.isNotEmpty()) {
            RikiApplication.mainHandler.postDelayed({
                this.presenter?.checkAppVersion()
            }, 0L)
        }
    }

    // Private method __________________________________________________________________________________
    private fun initCheckerForSplash() {
        // One splash tick. It adds the slogan once, advances the counter, reposts itself while
        // time remains, and on the final tick picks the first screen and removes the slogan.
        this.runnableCheckTimeSplash = Runnable {
            // The tag check keeps a single slogan, even though the runnable runs many times.
            if (findViewById<RelativeLayout>(R.id.mainActivityContainer)
                    .findViewWithTag<RikiTextView>("Slogan") == null
            ) {
                findViewById<RelativeLayout>(R.id.mainActivityContainer).addView(
                    RikiTextView(findViewById<RelativeLayout>(R.id.mainActivityContainer).context, null).apply text@{
                        this@text.text = resources.getString(R.string.app_slogan)
                        this@text.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                        this@text.setTextColor(
                            ContextCompat.getColor(
                                this@MainActivity,
                                R.color.app_main_color
                            )
                        )
                        this@text.tag = "Slogan"
                    },
                    RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        // Place the slogan below the splash logo
                        this.topMargin = RikiApplication.SCREEN_SIZE.height / 2 +
                                resources.getDimensionPixelSize(R.dimen.height_splash) / 2 +
                                resources.getDimensionPixelSize(R.dimen.default_margin_5xlarge)
                    }
                )
            }
            if (timeDelaySplash < Constant.SPLASH_TIME_DELAY) { // 1,5s
                timeDelaySplash += Constant.SPLASH_TIME_COUNTING
                // Each tick adds one step. A tick that leaves the counter above 1,400 ms posts no
                // further tick, so the screen choice below happens only on a tick that reaches the
                // full delay.
                if (timeDelaySplash <= 1_400L) {
                    handler.postDelayed(runnableCheckTimeSplash, Constant.SPLASH_TIME_COUNTING)
                }
            }

            if (timeDelaySplash >= Constant.SPLASH_TIME_DELAY) {
                val token = this.getToken()
                // A null or empty token sends the user to login. Only a stored token leads to home
                // or tutorial, depending on the saved tutorial flag.
                if (token.isNullOrEmpty()) {
                    moveToLoginScreen()
                } else {
                    RikiApplication.TOKEN = this.getToken()!!
                    val isDoneTutorial =
                        getSharedPreferences("RikiOnlineSharedPrefes", Context.MODE_PRIVATE)?.getBoolean(
                            "key_done_tutorial",
                            false
                        )
                    if (isDoneTutorial == true) {
                        moveToHomeScreen() // Go to Home Screen
                    } else {
                        moveToTutorialScreen() // Go to Tutorial Screen
                    }
                }
                // The slogan is removed only on the final tick, after the next screen has been
                // chosen.
                findViewById<RelativeLayout>(R.id.mainActivityContainer).removeView(
                    findViewById<RelativeLayout>(R.id.mainActivityContainer).findViewWithTag(
                        "Slogan"
                    )
                )
            }
        }
    }

    /**
     * These transitions replace the container without a back-stack entry, and they are skipped
     * when the activity is not showing.
     */
    private fun moveToLoginScreen() {
        if (this.getActivityIsShowing()) {
            this.supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.enter_from_right,
                    R.anim.exit_to_left,
                    R.anim.enter_from_left,
                    R.anim.exit_to_right
                )
                .replace(
                    R.id.screenContainer,
                    LoginFragment(),
                    LoginFragment::class.toString()
                )
                .commit()
        }
    }

    /**
     * The bundle carries a notification intent's extras from maybeTransitionScreenByIntent. The
     * splash route passes none.
     */
    private fun moveToHomeScreen(bundle: Bundle? = null) {
        if (this.getActivityIsShowing()) {
            val homeScreen = HomeFragment()
            if (bundle != null) {
                homeScreen.arguments = bundle
            }
            this.supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.enter_from_right,
                    R.anim.exit_to_left,
                    R.anim.enter_from_left,
                    R.anim.exit_to_right
                )
                .replace(
                    R.id.screenContainer,
                    homeScreen,
                    HomeFragment::class.toString()
                )
                .commit()
        }
    }

    private fun moveToTutorialScreen() {
        if (this.getActivityIsShowing()) {
            this.supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.enter_from_right,
                    R.anim.exit_to_left,
                    R.anim.enter_from_left,
                    R.anim.exit_to_right
                )
                .replace(
                    R.id.screenContainer,
                    TutorialFragment(),
                    TutorialFragment::class.toString()
                )
                .commit()
        }
    }

    /**
     * Handles the intent that started the activity. A notification action with extras and a saved
     * token goes straight to home and marks the splash as done. Without a token, the normal splash
     * and login flow runs.
     */
    private fun maybeTransitionScreenByIntent() {
        when (this.intent.action) {
            "REPLY_COMMENT_HANDLER" -> {
                // A launch from the recents list carries the old intent again, so this check keeps
                // the same notification from being routed a second time.
                if ((this.intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
                    this.intent.extras?.let {
                        if (!this.getToken().isNullOrEmpty()) {
                            RikiApplication.TOKEN = this.getToken()!!
                            // The reply-comment route also shows the white overlay, which swallows
                            // taps, over the home screen it opens.
                            displayBackgroundTrans(true, "white_trans")
                            moveToHomeScreen(it)
                            timeDelaySplash = Constant.SPLASH_TIME_DELAY
                        }
                    }
                }
            }
            "ADS_HANDLER",
            "FLASHCARD_HANDLER" -> {
                if ((this.intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
                    this.intent.extras?.let {
                        // Ads and flashcard launches take the same path without the overlay. The
                        // extras reach the home screen as its arguments.
                        if (!this.getToken().isNullOrEmpty()) {
                            RikiApplication.TOKEN = this.getToken()!!
                            moveToHomeScreen(it)
                            timeDelaySplash = Constant.SPLASH_TIME_DELAY
                        }
                    }
                }
            }
        }
    }
}
