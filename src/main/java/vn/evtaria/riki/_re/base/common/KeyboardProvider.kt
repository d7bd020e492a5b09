/*
 * Measures the soft keyboard with a zero-width, full-height popup laid over the activity content.
 * The popup resizes when the keyboard opens, and each layout pass compares the bottom of its
 * visible frame with the stored screen height. setKeyboardHeightObserver both attaches the
 * listener and shows the popup. It only shows the popup once the content view has a window token.
 */
package vn.evtaria.riki._re.base.common

import android.app.Activity
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.PopupWindow
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.RikiApplication

class KeyboardProvider(activity: Activity) : PopupWindow(activity) {

    private var keyboardChangeListener: OnKeyboardChangeListener? = null

    /**
     * Inflated without a parent; init makes it the popup content.
     */
    private val popupView: View = LayoutInflater.from(activity).inflate(R.layout.popupwindow, null, false)
    /**
     * Lazy, so findViewById runs on first use rather than during construction.
     */
    private val parentView: View by lazy {
        activity.findViewById<View>(android.R.id.content) }

    private var rect: Rect = Rect()
    private var keyboardHeight: Int = 0

    init {
        contentView = popupView
        // ADJUST_RESIZE lets the popup shrink above the keyboard, and the layout listener measures
        // that shrinkage.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        // Zero width keeps the popup unseen, while full height still lets it track the keyboard.
        width = 0
        height = WindowManager.LayoutParams.MATCH_PARENT

        // The invisible full-height popup resizes with the keyboard; its visible frame gives the keyboard height
        popupView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                rect = Rect()
                popupView.getWindowVisibleDisplayFrame(rect)
                // Example: a screen height of 2000 with a visible bottom of 1200 gives 800.
                keyboardHeight = RikiApplication.SCREEN_SIZE.height - rect.bottom

                if (keyboardHeight > 0) {
                    // Heights of half the screen or more send no callback; on a 2000 screen, 1000
                    // reports nothing. Zero or below reports hidden on every layout pass.
                    if (keyboardHeight < RikiApplication.SCREEN_SIZE.height / 2) {
                        keyboardChangeListener?.onKeyboardShown(keyboardHeight)
                    }
                } else {
                    keyboardChangeListener?.onKeyboardHidden()
                }
            }

        })
    }

    fun setKeyboardHeightObserver(listener: OnKeyboardChangeListener?): KeyboardProvider {
        keyboardChangeListener = listener
        // While the popup is showing, a call only swaps the listener. Without a window token the
        // popup is not shown, and no callbacks fire until a later call.
        if (!isShowing) {
            if (parentView.windowToken != null) {
                this.setBackgroundDrawable(ColorDrawable(0))
                showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0)
            }
        }
        return this
    }
}
