/*
 * Gives dialogs a shared lifecycle: subclasses supply a layout, then build views and read
 * arguments once the view exists. A main-thread coroutine scope lives from view creation to view
 * destruction, and each resume makes the dialog non-cancelable unless the caller opted out
 * beforehand.
 */
package vn.evtaria.riki._re.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

abstract class BaseDialogFragment : DialogFragment() {

    protected var coroutineScopeMain: CoroutineScope? = null
    protected var fragmentIsShowing = false
    protected var positiveCallback: () -> Unit = {}
    protected var negativeCallback: () -> Unit = {}
    private var canCancelWhenTouchOutside = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A fresh scope is made for each view, because the previous one was cancelled in
        // onDestroyView and cannot be reused.
        coroutineScopeMain = CoroutineScope(Dispatchers.Main)
        return inflater.inflate(getLayoutResId(), container, false)
    }

    abstract fun getLayoutResId(): Int

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs before initData, so subclasses can bind argument data into views that
        // already exist.
        initView()
        initData(arguments)
    }

    override fun onResume() {
        super.onResume()

        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // With the flag set, the dialog keeps whatever cancel settings it already had.
        if (!canCancelWhenTouchOutside) {
            dialog?.setCanceledOnTouchOutside(false)
            dialog?.setCancelable(false)
        }

        fragmentIsShowing = true
    }

    override fun onPause() {
        super.onPause()
        fragmentIsShowing = false
    }

    override fun onDestroyView() {
        coroutineScopeMain?.cancel()
        super.onDestroyView()
    }

    fun setPositiveCallback(positiveCallback: () -> Unit): BaseDialogFragment {
        this.positiveCallback = positiveCallback
        return this
    }

    fun setNegativeCallback(negativeCallback: () -> Unit): BaseDialogFragment {
        this.negativeCallback = negativeCallback
        return this
    }

    /**
     * This only turns the flag on; nothing here turns it back off.
     */
    fun canCancelWhenTouchOutside(): BaseDialogFragment {
        canCancelWhenTouchOutside = true
        return this
    }

    abstract fun initView()

    abstract fun initData(argument: Bundle?)
}
