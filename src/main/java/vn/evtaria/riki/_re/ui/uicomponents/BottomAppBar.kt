/*
 * A custom bottom navigation bar that inflates its own layout and reports taps on five buttons
 * through one callback, passing one of the ITEM_* codes. Each tap calls bouncingAnimation on the
 * tapped view with a block that marks it selected, and then calls the callback as soon as
 * bouncingAnimation returns. Selection can also be set from outside by tab index, and
 * setDataAppBar shows or hides four badge dots. Selection lives only in the buttons' isSelected
 * flags, and at most one of the four is true at a time.
 */
package vn.evtaria.riki._re.ui.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import kotlinx.android.synthetic.main.layout_bottom_app_bar.view.*
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.extensions.bouncingAnimation
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.DataAppBar

@Suppress("DEPRECATION")
class BottomAppBar (context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    companion object {
        /**
         * These codes run 40–44, while setStateSelectedAt takes indexes 0–4 for the same buttons,
         * so callers must translate between them: for example, ITEM_TEST (41) matches index 1.
         */
        const val ITEM_STORE = 40
        const val ITEM_TEST = 41
        const val ITEM_ONLINE = 42
        const val ITEM_NOTIFICATIONS = 43
        const val ITEM_PERSONAL = 44
    }

    init {
        // Attaches the layout to this view, so the synthetic button and dot references resolve on
        // it; this must happen before any setter touches them.
        inflate(context, R.layout.layout_bottom_app_bar, this)
    }

    fun setOnItemClickCallback(itemClickCallback: (position: Int) -> Unit) {
        buttonStore.setOnSingleClickListener {
            it.bouncingAnimation { setStateSelected(it) }
            itemClickCallback(ITEM_STORE)
        }

        buttonTest.setOnSingleClickListener {
            it.bouncingAnimation { setStateSelected(it) }
            itemClickCallback(ITEM_TEST)
        }

        buttonOnline.setOnSingleClickListener {
            // Only the online button passes true to bouncingAnimation, and its selection call
            // falls into the else branch of setStateSelected, which clears all four flags.
            it.bouncingAnimation(true) { setStateSelected(it) }
            itemClickCallback(ITEM_ONLINE)
        }

        buttonNotifications.setOnSingleClickListener {
            it.bouncingAnimation { setStateSelected(it) }
            itemClickCallback(ITEM_NOTIFICATIONS)
        }

        buttonPersonal.setOnSingleClickListener {
            it.bouncingAnimation { setStateSelected(it) }
            itemClickCallback(ITEM_PERSONAL)
        }
    }

    /**
     * Hidden dots use INVISIBLE rather than GONE, so each keeps its space and the bar's layout
     * does not shift when a badge toggles.
     */
    fun setDataAppBar(dataAppBar: DataAppBar) {
        if(dataAppBar.dotStoreIsShowing) {
            dotStoreAppBar.visibility = View.VISIBLE
        } else {
            dotStoreAppBar.visibility = View.INVISIBLE
        }

        if(dataAppBar.dotTestIsShowing) {
            dotTestAppBar.visibility = View.VISIBLE
        } else {
            dotTestAppBar.visibility = View.INVISIBLE
        }

        if(dataAppBar.dotNotificationIsShowing) {
            dotNotificationAppBar.visibility = View.VISIBLE
        } else {
            dotNotificationAppBar.visibility = View.INVISIBLE
        }

        if(dataAppBar.dotPersonalIsShowing) {
            dotPersonalAppBar.visibility = View.VISIBLE
        } else {
            dotPersonalAppBar.visibility = View.INVISIBLE
        }
    }

    /**
     * Index 2 selects the online button and so clears every selection; any index outside 0–4
     * matches no branch and leaves the current selection as it is.
     */
    fun setStateSelectedAt(positionTab: Int) {
        when (positionTab) {
            0 -> {
                setStateSelected(buttonStore)
            }
            1 -> {
                setStateSelected(buttonTest)
            }
            2 -> {
                setStateSelected(buttonOnline)
            }
            3 -> {
                setStateSelected(buttonNotifications)
            }
            4 -> {
                setStateSelected(buttonPersonal)
            }
        }
    }

    // The online button has no selected state; any other view clears the selection.
    private fun setStateSelected(view: View) {
        // Branches match on view id; each one writes all four flags, so any earlier selection is
        // always overwritten.
        when (view.id) {
            buttonStore.id -> {
                buttonStore.isSelected = true
                buttonTest.isSelected = false
                buttonNotifications.isSelected = false
                buttonPersonal.isSelected = false
            }

            buttonTest.id -> {
                buttonStore.isSelected = false
                buttonTest.isSelected = true
                buttonNotifications.isSelected = false
                buttonPersonal.isSelected = false
            }

            buttonNotifications.id -> {
                buttonStore.isSelected = false
                buttonTest.isSelected = false
                buttonNotifications.isSelected = true
                buttonPersonal.isSelected = false
            }

            buttonPersonal.id -> {
                buttonStore.isSelected = false
                buttonTest.isSelected = false
                buttonNotifications.isSelected = false
                buttonPersonal.isSelected = true
            }

            else -> {
                buttonStore.isSelected = false
                buttonTest.isSelected = false
                buttonNotifications.isSelected = false
                buttonPersonal.isSelected = false
            }
        }
    }

}
