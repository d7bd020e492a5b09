/*
 * Declares a single callback for turning swiping on or off.
 */
package vn.evtaria.riki._re.ui.uicomponents.bottomsheet

interface BottomSheetCallbacks {
  fun enableSwipe(enable: Boolean)
}
