package vn.evtaria.riki._re.ui.screen.courseviewer

import androidx.lifecycle.Observer

import vn.evtaria.riki._re.domain.entities.Resource

 class CourseViewerResourceObserver<T>(private val fragment: CourseViewerFragment) : Observer<Resource<Map<String, Boolean>>> {
  override fun onChanged(t: Resource<Map<String, Boolean>>) {
    fragment.handleResource(t) {
      fragment.apply {
        // A missing map or key falls back to true, so vertical testing mode is the default.
        modeTestingVertical = t.data?.get("key_testing_mode") ?: true
      }
    }
  }
}
