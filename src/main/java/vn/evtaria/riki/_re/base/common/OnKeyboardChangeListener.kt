package vn.evtaria.riki._re.base.common

interface OnKeyboardChangeListener {
    /**
     * Only called with heights above zero and below half the screen height.
     */
    fun onKeyboardShown(keyboardHeight: Int)
    fun onKeyboardHidden()
}
