/*
 * Custom FrameLayout that inflates a personal-options menu on demand and reports taps on each
 * entry to a caller-supplied callback as an integer id. Callers must call inflateViewContent after
 * construction. Every entry except the downloaded one uses a 1000 debounce argument and plays a
 * bounce animation before calling back.
 */
package vn.evtaria.riki._re.ui.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import kotlinx.android.synthetic.main.layout_personal_options.view.*
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.RikiApplication
import vn.evtaria.riki._re.base.extensions.bouncingAnimation
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener

class PersonalOptionsView(context: Context, attrs: AttributeSet)
    : FrameLayout(context, attrs) {

    fun inflateViewContent(itemClickCallback: (id: Int) -> Unit) {
        // Inflation adds children, so any later call returns here, avoiding duplicate layouts and
        // listeners.
        if (childCount != 0) return

        val rootView = View.inflate(context, R.layout.layout_personal_options, this)
        rootView.itemDownloaded.setOnSingleClickListener {
            itemClickCallback(ITEM_DOWNLOADED)
        }
        rootView.itemMyCourse.setOnSingleClickListener(1000) {
            it.bouncingAnimation(true)
            itemClickCallback(ITEM_MY_COURSE)
        }
        rootView.itemHistoryTest.setOnSingleClickListener(1000) {
            it.bouncingAnimation(true)
            itemClickCallback(ITEM_HISTORY_TEST)
        }
        rootView.itemUserDocument.setOnSingleClickListener(1000) {
            it.bouncingAnimation(true)
            itemClickCallback(ITEM_USER_DOCUMENT)
        }
        rootView.itemSettings.setOnSingleClickListener(1000) {
            it.bouncingAnimation(true)
            itemClickCallback(ITEM_SETTING)
        }
        rootView.itemLogout.setOnSingleClickListener(1000) {
            it.bouncingAnimation(true)
            itemClickCallback(ITEM_LOGOUT)
        }
        // When BASE_URL contains "app-", the logout label uses a separate test string resource.
        if (RikiApplication.BASE_URL.contains("app-")) {
            rootView.textLogout.text = resources.getString(R.string.personal_screen_text_logout_test)
        } else {
            rootView.textLogout.text = resources.getString(R.string.personal_screen_text_logout)
        }
    }

    /**
     * Ids passed to the callback; the six distinct values 500 to 505 let callers switch on them.
     */
    companion object {
        const val ITEM_DOWNLOADED = 500
        const val ITEM_MY_COURSE = 501
        const val ITEM_HISTORY_TEST = 502
        const val ITEM_USER_DOCUMENT = 503
        const val ITEM_SETTING = 504
        const val ITEM_LOGOUT = 505
    }
}
