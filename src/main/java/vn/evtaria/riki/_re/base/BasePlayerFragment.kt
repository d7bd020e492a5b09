/*
 * Plays video through a bound VideoService and shows it in a subclass-supplied PlayerView.
 * initData binds at once, or waits for the service's destroyed broadcast when an instance is
 * already running. onServiceConnected takes the controller, attaches the prepared player and runs
 * any work deferred by setDataVideoRemote or setDataVideoLocal. The service reports back through
 * the VideoServiceCallback overrides, which forward to the abstract hooks, mostly only while the
 * fragment is visible. Full-screen toggling changes orientation, the status bar, the container
 * size and the controller margins, and onDestroyView undoes the binding, listeners, receiver and
 * FLAG_SECURE.
 */
package vn.evtaria.riki._re.base

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder

import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.common.INetworkChangeListener
import vn.evtaria.riki._re.base.common.IOnBackPressed
import vn.evtaria.riki._re.base.extensions.bouncingAnimation
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.di.component.ApplicationComponent
import vn.evtaria.riki._re.domain.entities.NotificationData
import vn.evtaria.riki._re.domain.entities.courseviewer.ItemServer
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView
import vn.evtaria.riki._re.ui.uicomponents.dialog.ChooserDialog
import vn.evtaria.riki._re.ui.uicomponents.dialog.SpeedVideoDialog

/**
 * Generic over the same view and presenter types as BaseFragment; the service calls it back as
 * VideoServiceCallback, and the host queries it as IOnBackPressed.
 */
@Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
@SuppressLint("UnsafeOptInUsageError")
abstract class BasePlayerFragment<V : IBaseView, P : BasePresenter<V>>
    : BaseFragment<V, P>(), VideoService.VideoServiceCallback, IOnBackPressed {

    /**
     * ExoPlayer's controller inside playerView, looked up in initViews; expandVideoView and
     * collapseVideoView change its start and end margins.
     */
    private var controllerView: View? = null

    /**
     * Set in onServiceConnected and cleared in onDestroyView when bound; the same reference is
     * also handed to a hosting BaseActivity.
     */
    var videoServiceController: VideoServiceController? = null
        protected set

    /**
     * Created only on the already-running path of initData; unregistered and nulled in
     * onDestroyView.
     */
    private var videoServiceBroadcastReceiver: BroadcastReceiver? = null
    /**
     * Null until the service's preparePlayer callback delivers the player that playerView also
     * displays.
     */
    protected var videoPlayer: SimpleExoPlayer? = null
    protected var isVideoFullScreen: Boolean = false
    /**
     * True from onServiceConnected until onDestroyView or onServiceDisconnected; the setData
     * methods check it to choose between acting now and deferring.
     */
    internal var bound: Boolean = false

    // Work deferred until the video service is bound
    internal var functionWhenServiceConnected: () -> Unit = {}

    /**
     * Its layout params are always replaced with RelativeLayout.LayoutParams, so it is expected to
     * sit directly in a RelativeLayout.
     */
    abstract var frameLayoutContainPlayerView: FrameLayout?
    abstract var playerView: PlayerView?

    abstract fun initPlayerView()
    /**
     * Called from onAttach only when the application context is a RikiApplication, before any view
     * is built.
     */
    abstract fun inject(component: ApplicationComponent)
    abstract fun displayLoadingVideo(show: Boolean)
    abstract fun reportError(textError: String)
    /**
     * Reached only through maybeDisplayError, so it runs only while the fragment is visible and
     * showing.
     */
    abstract fun displayError(show: Boolean, contentError: String = "")
    abstract fun videoCompleted()

    /**
     * One connection object is used for every bind and for the unbind, so unbindService in
     * onDestroyView matches whichever bind succeeded.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // A bind that connects after the view is gone is let go at once.
            if (view == null) {
                activity?.unbindService(this)
                return
            }
            // Assumes the binder comes from VideoService; any other binder type would throw here.
            videoServiceController = (service as VideoService.VideoBinder).getService()
            videoServiceController?.setListener(this@BasePlayerFragment)
            // The same player instance goes to playerView for display and to videoPlayer for speed
            // and track dialogs.
            videoServiceController?.preparePlayer {
                playerView?.player = it
                videoPlayer = it
            }
            bound = true
            // Deferred work runs once and is then reset to a no-op, so a later reconnect does not
            // replay it; e.g. setDataVideoLocal called before binding stores a lambda that runs
            // here.
            functionWhenServiceConnected()
            functionWhenServiceConnected = {}
            // Gives the host activity access to the controller; onDestroyView sets it back to
            // null.
            if (activity is BaseActivity<*, *>) {
                (activity as BaseActivity<*, *>).setVideoServiceController(videoServiceController)
            }
        }

        // Only the flag is reset here; videoServiceController keeps its reference.
        override fun onServiceDisconnected(className: ComponentName) {
            bound = false
        }
    }

    /**
     * Retries only when the network comes back and the player sits in STATE_IDLE; a loss of
     * connection, or regaining it while buffering or playing, does nothing.
     */
    private val iNetworkChangeListener = object : INetworkChangeListener {
        override fun networkChanged(isConnection: Boolean) {
            videoPlayer
                .takeIf { it != null }
                ?.takeIf { isConnection && it.playbackState == Player.STATE_IDLE }
                ?.let { videoServiceController?.retryWhenNetworkStateChange() }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity?.applicationContext as? RikiApplication)
            ?.let { inject(it.appComponent) }
    }

    /**
     * FLAG_SECURE blocks screenshots and display on non-secure screens while the player view
     * exists; onDestroyView clears it.
     */
    override fun initViews() {
        activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        // The controller lookup must come after initPlayerView, because the subclass assigns
        // playerView there.
        initPlayerView()
        controllerView = playerView?.findViewById(R.id.exo_controller)
    }

    override fun initActions() {
        // Paired with unRegisterNetworkChangeListener in onDestroyView.
        registerNetworkChangeListener(iNetworkChangeListener)
        playerView
            ?.findViewById<FrameLayout>(R.id.buttonFullScreen)
            ?.setOnSingleClickListener {
                // One button toggles both ways, chosen by the current isVideoFullScreen value.
                if (!isVideoFullScreen) {
                    expandVideoView()
                } else {
                    collapseVideoView()
                }
            }
        playerView
            ?.findViewById<FrameLayout>(R.id.buttonSettings)
            ?.setOnSingleClickListener {
                it.bouncingAnimation()
                showResolutionDialog()
            }
        playerView
            ?.findViewById<FrameLayout>(R.id.buttonMotionVideo)
            ?.setOnSingleClickListener {
                it.bouncingAnimation()
                showSpeedDialog()
            }
        playerView
            ?.findViewById<FrameLayout>(R.id.buttonChangeServer)
            ?.setOnSingleClickListener {
                it.bouncingAnimation(true)
                // Lists the controller's servers with the current one selected; choosing one
                // passes that item to changeServer.
                ChooserDialog()
                    .setData(
                        videoServiceController?.getListServerOfVideo(),
                        videoServiceController?.getItemServerSelected()
                    )
                    .setServerChangeListener {
                        videoServiceController?.changeServer(it)
                    }
                    .canCancelWhenTouchOutside()
                    .show(
                        childFragmentManager,
                        ChooserDialog::class.toString()
                    )
            }
    }

    override fun initData(argument: Bundle?) {
        // When a service instance is already running, binding waits for the
        // VideoService.ACTION_DESTROYED broadcast. Otherwise it binds at once, and BIND_AUTO_CREATE
        // starts the service if needed.
        if (!RikiApplication.isVideoServiceRunning) {
            val intent = Intent(activity, VideoService::class.java)
            activity?.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        } else {
            // Whatever broadcast reaches this receiver triggers a bind; the receiver stays
            // registered until onDestroyView.
            videoServiceBroadcastReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    val intentService = Intent(context, VideoService::class.java)
                    context?.bindService(intentService, connection, Context.BIND_AUTO_CREATE)
                }
            }
            context?.let {
                // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within the app.
                ContextCompat.registerReceiver(it, videoServiceBroadcastReceiver, IntentFilter(VideoService.ACTION_DESTROYED), ContextCompat.RECEIVER_NOT_EXPORTED)
            }
        }
    }

    /**
     * Returns false after collapsing full screen and true otherwise, so a press in full screen
     * only leaves full screen here.
     */
    override fun onBackPressed() = if (isVideoFullScreen) {
        collapseVideoView()
        false
    } else {
        true
    }

    /**
     * The controller's resources are released and its listener detached before unbinding, so the
     * service stops calling back into views being torn down.
     */
    override fun onDestroyView() {
        videoServiceController?.clearResource()
        videoServiceController?.setListener(null)
        playerView?.overlayFrameLayout?.removeAllViews()
        unRegisterNetworkChangeListener(iNetworkChangeListener)
        // Unbinding is guarded because unbindService throws IllegalArgumentException for a
        // connection that is not bound.
        if (bound) {
            activity?.unbindService(connection)
            (activity as? BaseActivity<*, *>)?.setVideoServiceController(null)
            videoServiceController = null
            bound = false
        }
        // Present only when initData took the already-running path.
        videoServiceBroadcastReceiver?.let {
            context?.unregisterReceiver(it)
            videoServiceBroadcastReceiver = null
        }
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        super.onDestroyView()
    }

    /**
     * Either applies the data now or stores it in functionWhenServiceConnected; a second call
     * before binding replaces the first stored lambda, so only the latest runs.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    protected open fun setDataVideoRemote(
        listServers: List<ItemServer>? = null,
        seekToSeconds: Int = -1,
        notificationData: NotificationData? = null
    ) {
        if (!bound) {
            functionWhenServiceConnected = {
                videoServiceController?.setDataVideoRemote(listServers, seekToSeconds, notificationData)
                playerView
                    ?.findViewById<FrameLayout>(R.id.buttonChangeServer)
                    ?.visibility = if (listServers?.size ?: 0 > 1)
                    View.VISIBLE
                else
                    View.INVISIBLE
                playerView
                    ?.findViewById<FrameLayout>(R.id.buttonSettings)
                    ?.visibility = View.VISIBLE
            }
        } else {
            // Server button example: 2 servers gives VISIBLE, while 1 server or a null list (size
            // taken as 0) gives INVISIBLE; settings is always shown for remote video.
            videoServiceController?.setDataVideoRemote(listServers, seekToSeconds, notificationData)
            playerView
                ?.findViewById<FrameLayout>(R.id.buttonChangeServer)
                ?.visibility = if (listServers?.size ?: 0 > 1)
                View.VISIBLE
            else
                View.INVISIBLE
            playerView
                ?.findViewById<FrameLayout>(R.id.buttonSettings)
                ?.visibility = View.VISIBLE
        }
    }

    /**
     * Same defer-or-apply rule as setDataVideoRemote, but both the server and settings buttons are
     * always hidden.
     */
    fun setDataVideoLocal(urlDownloaded: String?) {
        if (!bound) {
            functionWhenServiceConnected = {
                videoServiceController?.setDataVideoLocal(urlDownloaded)
                playerView
                    ?.findViewById<FrameLayout>(R.id.buttonChangeServer)
                    ?.visibility = View.INVISIBLE
                playerView
                    ?.findViewById<FrameLayout>(R.id.buttonSettings)
                    ?.visibility = View.INVISIBLE
            }
        } else {
            videoServiceController?.setDataVideoLocal(urlDownloaded)
            playerView
                ?.findViewById<FrameLayout>(R.id.buttonChangeServer)
                ?.visibility = View.INVISIBLE
            playerView
                ?.findViewById<FrameLayout>(R.id.buttonSettings)
                ?.visibility = View.INVISIBLE
        }
    }

    /**
     * Forces landscape and hides the status bar, using insetsController on API 30 and above and
     * FLAG_FULLSCREEN below it; the container then fills its parent.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private fun expandVideoView() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity?.window?.insetsController?.hide(WindowInsets.Type.statusBars())
        } else {
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        frameLayoutContainPlayerView
            ?.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        isVideoFullScreen = true
        // displayActionBar gets the inverse of the flag, so the action bar is hidden while in full
        // screen.
        displayActionBar(!isVideoFullScreen)
        playerView
            ?.findViewById<ImageView>(R.id.imageFullScreen)
            ?.setImageResource(R.drawable.icon_exit_fullscreen)
        // The params are edited in place and then reassigned, because assigning layoutParams makes
        // the view lay out again with the wider margins.
        val params = (controllerView?.layoutParams as FrameLayout.LayoutParams)
            .apply {
                this.marginStart = resources.getDimensionPixelSize(R.dimen.default_margin_xxlarge)
                this.marginEnd = resources.getDimensionPixelSize(R.dimen.default_margin_xxlarge)
            }
        controllerView?.layoutParams = params
    }

    /**
     * Mirrors expandVideoView: portrait, status bar shown, normal margins and the
     * enter-full-screen icon.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    protected fun collapseVideoView() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity?.window?.insetsController?.show(WindowInsets.Type.statusBars())
        } else {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        // isEmpty() here yields a nullable Boolean: an empty URL gives the fixed player-height
        // dimension, while a non-empty URL or a null controller or URL falls to else and wraps
        // content.
        when (videoServiceController?.getUrlPlaying()?.isEmpty()) {
            true -> frameLayoutContainPlayerView
                ?.layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen.course_viewer_screen_player_height)
            )
            else -> frameLayoutContainPlayerView
                ?.layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        isVideoFullScreen = false
        displayActionBar(!isVideoFullScreen)
        playerView
            ?.findViewById<ImageView>(R.id.imageFullScreen)
            ?.setImageResource(R.drawable.icon_fullscreen)
        val params = (controllerView?.layoutParams as FrameLayout.LayoutParams)
            .apply {
                this.marginStart = resources.getDimensionPixelSize(R.dimen.default_margin_normal)
                this.marginEnd = resources.getDimensionPixelSize(R.dimen.default_margin_normal)
            }
        controllerView?.layoutParams = params
    }

    /**
     * YouTube server URLs use the controller's own resolution map and return early; other sources
     * get ExoPlayer's video track dialog.
     */
    private fun showResolutionDialog() {
        videoServiceController?.getItemServerSelected()
            ?.url
            ?.takeIf {
                it.contains("youtube")
            }
            ?.let {
                ChooserDialog()
                    .setData(
                        videoServiceController?.getMapResolution(),
                        videoServiceController?.getUrlPlaying() ?: ""
                    )
                    .setResolutionChangeListener {
                        videoServiceController?.changeResolution(it)
                    }
                    .canCancelWhenTouchOutside()
                    .show(
                        childFragmentManager,
                        ChooserDialog::class.toString()
                    )
                return
            }
        videoServiceController?.getTrackSelector()
            ?.let { trackSelector ->
                if (trackSelector.currentMappedTrackInfo != null) {
                    // Shown only when track info is mapped; a null videoPlayer makes `?: return`
                    // exit the whole method without a dialog.
                    TrackSelectionDialogBuilder(
                        requireContext(),
                        requireContext().resources.getString(R.string.dialog_resolution),
                        videoPlayer ?: return,
                        C.TRACK_TYPE_VIDEO
                    )
                        .setAllowAdaptiveSelections(false)
                        .build()
                        .show()
                }
            }
    }

    private fun showSpeedDialog() {
        // Falls back to 1f as the preselected speed when no player exists yet.
        SpeedVideoDialog()
            .setCurrentSpeed(videoPlayer?.playbackParameters?.speed ?: 1f)
            .setSpeedChangeListener { setSpeedVideo(it) }
            .canCancelWhenTouchOutside()
            .show(
                childFragmentManager,
                SpeedVideoDialog::class.toString()
            )
    }

    private fun setSpeedVideo(speed: Float) {
        // This PlaybackParameters constructor changes speed only and leaves pitch at 1f.
        videoPlayer?.playbackParameters = PlaybackParameters(speed)
    }

    /**
     * Errors are reported regardless of visibility, unlike the display hooks below.
     */
    override fun maybeReportError(content: String) {
        reportError(content)
    }

    override fun maybeDisplayError(show: Boolean, contentError: String) {
        // Calls that arrive while the fragment is hidden or not showing are dropped, not queued.
        if (isVisible && isShowing()) {
            displayError(show, contentError)
        }
    }

    override fun maybeDisplayLoadingVideo(show: Boolean) {
        if (isVisible && isShowing()) {
            displayLoadingVideo(show)
        }
    }

    override fun maybeVideoCompleted() {
        if (isVisible && isShowing()) {
            videoCompleted()
        }
    }

    override fun keepScreenOn(keep: Boolean) {
        // Tied to the player view, so the screen stays awake only while that view is on screen.
        playerView?.keepScreenOn = keep
    }

    override fun changeTextServer(textServer: String) {
        playerView?.findViewById<RikiTextView>(R.id.textServer)?.text = textServer
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the controller layout.
     */
    override fun displayButtonChangeServer(shown: Boolean) {
        if (shown)
            playerView?.findViewById<FrameLayout>(R.id.buttonChangeServer)?.visibility = View.VISIBLE
        else
            playerView?.findViewById<FrameLayout>(R.id.buttonChangeServer)?.visibility = View.INVISIBLE
    }

    override fun onVideoSizeChanged() {
        // When visible, the container returns to wrap content so it follows the new video size;
        // when hidden, the call is ignored.
        if (isVisible) {
            frameLayoutContainPlayerView?.layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

}
