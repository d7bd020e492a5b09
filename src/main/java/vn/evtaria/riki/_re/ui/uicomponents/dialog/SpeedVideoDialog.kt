/*
 * Lets the user pick a playback speed from the TextView children of two LinearLayout rows, each
 * child's text parsed as a Float. initView runs setupView on every child, which preselects the
 * option equal to speedSelected and makes a tap store that value and move the selection. Only the
 * positive button passes speedSelected to speedChangeCallback and then runs positiveCallback; the
 * negative button reports no speed. Each child of both rows must be a TextView with numeric text,
 * or the cast or toFloat throws.
 */
package vn.evtaria.riki._re.ui.uicomponents.dialog

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.BaseDialogFragment
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener

class SpeedVideoDialog : BaseDialogFragment() {
    /**
     * Starts at 1.0f, is replaced by setCurrentSpeed and by each tap, and leaves the dialog only
     * on the positive button.
     */
    private var speedSelected = 1.0f
    /**
     * A no-op default lets the positive button work when no listener was set.
     */
    private var speedChangeCallback: (Float) -> Unit = {}
    override fun getLayoutResId(): Int {
        return R.layout.dialog_speed_video
    }

    override fun initData(argument: Bundle?) {

    }

    override fun initView() {
        requireView().findViewById<MaterialButton>(R.id.speedButtonPositive)
            .setOnSingleClickListener {
                dismiss()
                speedChangeCallback(speedSelected)
                positiveCallback()
            }
        requireView().findViewById<MaterialButton>(R.id.speedButtonNegative)
            .setOnSingleClickListener {
                dismiss()
                negativeCallback()
            }
        for (i in 0 until requireView().findViewById<LinearLayout>(R.id.speedVideoContainerTop).childCount) {
            setupView(
                requireView().findViewById<LinearLayout>(R.id.speedVideoContainerTop).getChildAt(i)
            )
        }
        for (i in 0 until requireView().findViewById<LinearLayout>(R.id.speedVideoContainerBottom).childCount) {
            setupView(
                requireView().findViewById<LinearLayout>(R.id.speedVideoContainerBottom)
                    .getChildAt(i)
            )
        }
    }

    fun setCurrentSpeed(currentSpeed: Float): SpeedVideoDialog {
        this.speedSelected = currentSpeed
        return this
    }

    fun setSpeedChangeListener(speedChangeCallback: (Float) -> Unit): SpeedVideoDialog {
        this.speedChangeCallback = speedChangeCallback
        return this
    }

    private fun setupView(view: View) {
        // Every option is marked activated, so only isSelected sets the chosen one apart.
        view.isActivated = true
        view.setOnClickListener {
            // Text "1.5" gives 1.5f. Text such as "1.5x" would throw NumberFormatException.
            speedSelected = (it as TextView).text.toString().toFloat()
            // speedSelected is updated first, so unSelectedAllView keeps the tapped value and
            // clears the rest.
            unSelectedAllView()
            it.isSelected = true
        }
        with((view as TextView)) {
            // This is exact Float equality: "1.0" matches the default 1.0f. If the current speed
            // equals no option, none starts selected.
            if (text.toString().toFloat() == speedSelected)
                isSelected = true
        }
    }

    private fun unSelectedAllView() {
        for (i in 0 until requireView().findViewById<LinearLayout>(R.id.speedVideoContainerTop).childCount) {
            with(
                (requireView().findViewById<LinearLayout>(R.id.speedVideoContainerTop)
                    .getChildAt(i) as TextView)
            ) {
                // The match is by value, not by view, so two options with the same number would
                // both stay selected.
                if (speedSelected != text.toString().toFloat())
                    isSelected = false
            }
        }
        for (i in 0 until requireView().findViewById<LinearLayout>(R.id.speedVideoContainerBottom).childCount) {
            with(
                (requireView().findViewById<LinearLayout>(R.id.speedVideoContainerBottom)
                    .getChildAt(i) as TextView)
            ) {
                if (speedSelected != text.toString().toFloat())
                    isSelected = false
            }
        }

    }


}
