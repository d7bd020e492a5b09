/*
 * Observes a map of boolean flags and gives handleResource a block that sets the fragment's
 * vertical testing mode from that map.
 */
package vn.evtaria.riki._re.ui.screen.courseviewer

import androidx.lifecycle.Observer

import vn.evtaria.riki._re.domain.entities.Resource

 class CourseViewerResourceObserver(private val fragment: CourseViewerFragment) : Observer<Resource<Map<String, Boolean>>> {
  override fun onChanged(resource: Resource<Map<String, Boolean>>) {
    fragment.handleResource(resource) {
      fragment.apply {
        // A missing map or key leaves vertical testing mode on.
        modeTestingVertical = resource.data?.get("key_testing_mode") ?: true
      }
    }
  }
}
