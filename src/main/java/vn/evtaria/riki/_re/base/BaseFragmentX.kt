/*
 * View-model screens on the BaseFragment frame. The presenter stays null and onAttach injects from
 * the application component. A network listener that forwards to networkStateChange is set before
 * the base onViewCreated runs the init methods.
 */
package vn.evtaria.riki._re.base

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import vn.evtaria.riki._re.di.component.ApplicationComponent

/**
 * A screen driven by a view model instead of a presenter, with the same frame as BaseFragment.
 */
abstract class BaseFragmentX<VM : ViewModel> : BaseFragment<IBaseView, BasePresenter<IBaseView>>() {

    /**
     * Filled by injection in onAttach and available from then on.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    override var presenter: BasePresenter<IBaseView>? = null

    abstract val viewModel: VM

    abstract fun inject(component: ApplicationComponent)

    abstract fun networkStateChange(isConnection: Boolean)

    /**
     * Called once the enter transition of the screen has played.
     */
    open fun fragmentTransactionAnimationEnded() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        inject((context.applicationContext as RikiApplication).appComponent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setNetWorkChangeListener { networkStateChange(it) }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        val animation = if (nextAnim != 0) AnimationUtils.loadAnimation(context, nextAnim) else null
        if (enter) {
            // Posted with the enter animation's duration, for example 300 ms, or 0 when there is
            // none. If the view is gone by then, the callback is skipped.
            RikiApplication.mainHandler.postDelayed({
                if (view != null) fragmentTransactionAnimationEnded()
            }, animation?.duration ?: 0L)
        }
        return animation
    }
}
