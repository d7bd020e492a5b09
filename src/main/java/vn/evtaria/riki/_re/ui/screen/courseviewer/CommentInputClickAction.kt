/*
 * Click handler object that ignores the clicked view and does nothing.
 */
package vn.evtaria.riki._re.ui.screen.courseviewer

import android.view.View

object CommentInputClickAction: Function1<View, Unit> {
  override fun invoke(view: View) {
  }
}
