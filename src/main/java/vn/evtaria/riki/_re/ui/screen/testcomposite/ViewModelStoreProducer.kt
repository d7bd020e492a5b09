package vn.evtaria.riki._re.ui.screen.testcomposite

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Lấy ViewModelStore từ owner do ownerProducer cung cấp.
 * */
class ViewModelStoreProducer(private val ownerProducer: () -> ViewModelStoreOwner) :
    () -> ViewModelStore {
    /**
     * ownerProducer runs on every invoke, so the owner is looked up only when the store is needed.
     */
    override fun invoke() = ownerProducer().viewModelStore
}
