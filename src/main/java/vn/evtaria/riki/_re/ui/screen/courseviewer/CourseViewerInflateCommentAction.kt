package vn.evtaria.riki._re.ui.screen.courseviewer

import android.view.View

/**
 * Stateless singleton, so one instance can serve views anywhere.
 */
object CourseViewerInflateCommentAction: Function1<View, Unit> {
  override fun invoke(v: View) {
  }
}
