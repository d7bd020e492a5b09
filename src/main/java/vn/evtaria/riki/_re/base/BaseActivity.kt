/*
 * Base for presenter-driven activities. onCreate records the screen size and the current
 * connectivity in RikiApplication, registers a network callback, injects dependencies and attaches
 * itself to the presenter. It then sets the layout and runs initViews and initData, in that order.
 * Network callbacks all lead into networkChanged, which updates the shared flag and tells the
 * listeners that fragments put in networkChangeListeners, but only when the state really differs.
 * onDestroy removes the callback and detaches the presenter again.
 */
package vn.evtaria.riki._re.base

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Bundle
import android.util.Size
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import vn.evtaria.riki._re.base.common.INetworkChangeListener
import vn.evtaria.riki._re.base.extensions.rikiSharedPreferences
import vn.evtaria.riki._re.di.component.ApplicationComponent

abstract class BaseActivity<V : IBaseView, P : BasePresenter<V>> : AppCompatActivity(), IBaseView {

    abstract var presenter: P

    /**
     * True from creation until the activity stops, so fragment transactions are committed only
     * while the state is not saved.
     */
    private var activityIsShowing = false
    private var serviceController: VideoServiceController? = null
    /**
     * The toast last shown by displayToast, kept so the next call can cancel it before showing its
     * own.
     */
    private var toast: Toast? = null

    // Registered by fragments through BaseFragment.registerNetworkChangeListener
    internal val networkChangeListeners = mutableSetOf<INetworkChangeListener>()

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = networkChanged(true)

        // Losing one network does not mean being offline. If Wi-Fi is lost while mobile data is
        // still active, isConnected() is true, so networkChanged(true) matches the stored flag and
        // no listener hears anything.
        override fun onLost(network: Network) = networkChanged(isConnected())
    }

    abstract fun getLayoutResourceId(): Int

    abstract fun inject(component: ApplicationComponent)

    abstract fun initViews()

    abstract fun initData()

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Refreshed each time an activity is created; BaseFragment.screenSize and the keyboard
        // code read this shared value.
        RikiApplication.SCREEN_SIZE =
            Size(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)
        // Seeded before the callback is registered, so the first callback notifies listeners only
        // if the state differs from now.
        RikiApplication.isNetworkAvailable = isConnected()
        (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).registerNetworkCallback(
            NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
            networkCallback
        )
        // Runs before the presenter is touched, so a presenter supplied through injection is
        // already in place on the next line.
        inject((application as RikiApplication).appComponent)
        presenter.view = this as V
        activityIsShowing = true
        // The layout is set before initViews so its views can be found there.
        setContentView(getLayoutResourceId())
        initViews()
        initData()
    }

    override fun onStart() {
        super.onStart()
        activityIsShowing = true
    }

    override fun onStop() {
        activityIsShowing = false
        super.onStop()
    }

    override fun onDestroy() {
        (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(networkCallback)
        // Presenter calls go through view?., so results that arrive after destruction do nothing
        // instead of reaching this activity.
        presenter.view = null
        super.onDestroy()
    }

    /**
     * A chooser or picker started for a result has returned, so the next one may start.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        RikiApplication.isStartingActivityForResult = false
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The token saved at log-in (empty after log-out).
     */
    fun getToken(): String? = rikiSharedPreferences.getString(Constant.KEY_TOKEN_RIKI_SERVER, null)

    fun getActivityIsShowing(): Boolean = activityIsShowing

    fun getVideoServiceController(): VideoServiceController? = serviceController

    fun setVideoServiceController(controller: VideoServiceController?) {
        serviceController = controller
    }

    /**
     * Without content the toast on screen is only cleared.
     */
    fun displayToast(isLengthLong: Boolean, content: String = "") {
        toast?.cancel()
        toast = if (content.isEmpty()) null else Toast.makeText(
            this, content, if (isLengthLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        ).apply { show() }
    }

    @Suppress("DEPRECATION")
    private fun isConnected(): Boolean =
        (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

    /**
     * Listeners hear only real changes, on the main thread.
     */
    private fun networkChanged(isConnection: Boolean) = runOnUiThread {
        if (RikiApplication.isNetworkAvailable != isConnection) {
            RikiApplication.isNetworkAvailable = isConnection
            // Iterates over a copy, so a listener that adds or removes listeners while being
            // notified does not disturb the loop.
            networkChangeListeners.toList().forEach { it.networkChanged(isConnection) }
        }
    }
}
