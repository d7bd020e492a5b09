/*
 * Base for presenter-driven screens shown inside a BaseActivity. onCreateView inflates a shared
 * frame and places the screen's own layout inside it. onViewCreated attaches the presenter and
 * applies the action bar, the stored title and the back button, then runs initViews, initActions
 * and initData with the arguments. The IBaseView calls a presenter makes are passed on to the host
 * activity on its main thread. Network listeners live in the host's set; they are dropped in
 * onDestroyView together with the presenter link and the coroutine scope.
 */
package vn.evtaria.riki._re.base

import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.common.INetworkChangeListener
import vn.evtaria.riki._re.base.extensions.hideKeyboard
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.Resource

/**
 * The screen layout is placed in the base layout under its action bar: in contentFragment, or in
 * baseFragmentContainer when the base layout has no contentFragment.
 */
abstract class BaseFragment<V : IBaseView, P : BasePresenter<V>> : Fragment(), IBaseView {

    /**
     * Nullable so that screens without a presenter can pass null; every use here goes through ?. .
     */
    abstract var presenter: P?

    open val layoutBase: Int = R.layout.screen_base

    /**
     * Lives as long as the fragment's view; a new one is made for the next view.
     */
    var coroutineScopeMain = CoroutineScope(Dispatchers.Main + SupervisorJob())
        private set

    val screenSize: Size
        get() = RikiApplication.SCREEN_SIZE

    private var fragmentIsShowing = false
    /**
     * Holds the title even while there is no view, so a title set early is applied in
     * onViewCreated.
     */
    private var textTitleScreen = ""
    private var networkListener: INetworkChangeListener? = null

    abstract fun getLayoutResId(): Int

    abstract fun isShowActionBar(): Boolean

    /**
     * Screens that lay out behind the status bar (log-in and its neighbours) are not stable; the
     * others take that flag off the window again.
     */
    open fun isStableScreen(): Boolean = true

    abstract fun initViews()

    abstract fun initActions()

    abstract fun initData(argument: Bundle?)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // cancel in onDestroyView leaves the scope inactive. When the fragment returns from the
        // back stack and builds a new view, a fresh scope replaces it, while the first view keeps
        // the initial one.
        if (!coroutineScopeMain.isActive) coroutineScopeMain = CoroutineScope(Dispatchers.Main + SupervisorJob())
        return inflater.inflate(layoutBase, container, false).also {
            val content = it.findViewById<ViewGroup>(R.id.contentFragment) ?: it.findViewById(R.id.baseFragmentContainer)
            // attachToRoot is true, so the screen layout takes its layout parameters from that
            // container and is added to it at once.
            inflater.inflate(getLayoutResId(), content, true)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Unchecked: a subclass must itself implement V.
        presenter?.view = this as V
        displayActionBar(isShowActionBar())
        view.findViewById<TextView>(R.id.titleScreen)?.text = textTitleScreen
        // The back button on the action bar acts like the host activity's system back.
        view.findViewById<View>(R.id.buttonBackScreen)?.setOnSingleClickListener {
            activity?.onBackPressed()
        }
        initViews()
        initActions()
        initData(arguments)
    }

    override fun onResume() {
        super.onResume()
        fragmentIsShowing = true
        // Resuming a stable screen clears FLAG_LAYOUT_NO_LIMITS, which an earlier unstable screen
        // may have set on the shared window.
        if (isStableScreen()) {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
    }

    override fun onPause() {
        fragmentIsShowing = false
        super.onPause()
    }

    override fun onDestroyView() {
        // Without this, the host would keep calling a listener whose screen no longer has a view.
        networkListener?.let { unRegisterNetworkChangeListener(it) }
        networkListener = null
        presenter?.view = null
        coroutineScopeMain.cancel()
        super.onDestroyView()
    }

    /**
     * True between onResume and onPause.
     */
    fun isShowing(): Boolean = fragmentIsShowing

    fun setTittleScreen(title: String) {
        textTitleScreen = title
        // Before onCreateView, view is null and only the stored text changes.
        view?.findViewById<TextView>(R.id.titleScreen)?.text = title
    }

    fun getTitleScreen(): String = textTitleScreen

    fun displayActionBar(isShow: Boolean) {
        val visibility = if (isShow) View.VISIBLE else View.GONE
        // The action bar and its shadow are shown or hidden together; a base layout without these
        // ids is left as it is.
        view?.findViewById<View>(R.id.actionbarContainer)?.visibility = visibility
        view?.findViewById<View>(R.id.shadowOfActionsBar)?.visibility = visibility
    }

    /**
     * One listener per screen; setting another replaces it. It is dropped with the view.
     */
    fun setNetWorkChangeListener(listener: (isConnected: Boolean) -> Unit) {
        // The old listener leaves the host's set first, so one screen never has two registered.
        networkListener?.let { unRegisterNetworkChangeListener(it) }
        networkListener = object : INetworkChangeListener {
            override fun networkChanged(isConnection: Boolean) = listener(isConnection)
        }.also { registerNetworkChangeListener(it) }
    }

    /**
     * Only a BaseActivity host collects listeners. Under any other host, or while detached,
     * registering does nothing. Because it is a set, a listener is kept once however often it is
     * added.
     */
    fun registerNetworkChangeListener(listener: INetworkChangeListener) {
        (activity as? BaseActivity<*, *>)?.networkChangeListeners?.add(listener)
    }

    fun unRegisterNetworkChangeListener(listener: INetworkChangeListener) {
        (activity as? BaseActivity<*, *>)?.networkChangeListeners?.remove(listener)
    }

    fun hideKeyBroad(view: View) {
        view.hideKeyboard()
        view.clearFocus()
    }

    fun displayToast(isLengthLong: Boolean, content: String = "") {
        (activity as? BaseActivity<*, *>)?.displayToast(isLengthLong, content)
    }

    /**
     * Loading shows the loading view; success hides it and runs onSuccess; an expired session
     * leads back to login; an error shows its message.
     */
    fun <T> handleResource(resource: Resource<T>, onSuccess: () -> Unit) {
        when (resource.status) {
            Resource.Status.LOADING -> displayLoadingView(true)
            Resource.Status.SUCCESS -> {
                displayLoadingView(false)
                onSuccess()
            }
            Resource.Status.EXPIRED -> {
                displayLoadingView(false)
                // A resource without a message falls back to a fixed text: LOGIN_TIME_OUT here and
                // SYSTEM_LOAD_DATA_FAILED for errors.
                showAlertNotification(resource.message ?: Constant.LOGIN_TIME_OUT)
                backToLoginInterruptBackStack()
            }
            Resource.Status.ERROR -> {
                displayLoadingView(false)
                showAlertNotification(resource.message ?: Constant.SYSTEM_LOAD_DATA_FAILED)
            }
        }
    }

    override fun displayLoadingView(isLoading: Boolean) = onActivity { it.displayLoadingView(isLoading) }

    override fun showAlertNotification(content: String, isChangeBackground: Boolean) =
        onActivity { it.showAlertNotification(content, isChangeBackground) }

    override fun displayLogoRiki(isDisplay: Boolean) = onActivity { it.displayLogoRiki(isDisplay) }

    override fun clearAlertNotification() = onActivity { it.clearAlertNotification() }

    override fun backToLoginInterruptBackStack() = onActivity { it.backToLoginInterruptBackStack() }

    override fun displayBackgroundTrans(isDisplay: Boolean, type: String) =
        onActivity { it.displayBackgroundTrans(isDisplay, type) }

    /**
     * Presenters call from any thread; the activity's views are touched on the main thread.
     */
    private fun onActivity(block: (IBaseView) -> Unit) {
        // A detached fragment, or a host that is not an IBaseView, makes these calls do nothing.
        val host = activity ?: return
        host.runOnUiThread { (host as? IBaseView)?.let(block) }
    }
}
