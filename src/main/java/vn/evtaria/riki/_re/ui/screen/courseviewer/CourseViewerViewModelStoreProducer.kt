/*
 * Each time it is invoked, it calls the owner producer anew and returns that owner's
 * ViewModelStore.
 */
package vn.evtaria.riki._re.ui.screen.courseviewer

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class CourseViewerViewModelStoreProducer(private val ownerProducer  : () -> ViewModelStoreOwner): Function0<ViewModelStore> {
  override fun invoke(): ViewModelStore {
    return ownerProducer().viewModelStore
  }
}
