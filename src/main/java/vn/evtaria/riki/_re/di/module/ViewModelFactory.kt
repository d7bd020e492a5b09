/*
 * Creates view models from the class-keyed provider map that ViewModelModule fills. A request
 * first tries an exact key. It then falls back to the first registered class that can be assigned
 * to the requested type.
 */
package vn.evtaria.riki._re.di.module

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import javax.inject.Provider

class ViewModelFactory @Inject constructor(private val viewModels: MutableMap<Class<out ViewModel>, Provider<ViewModel>>) :
    ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        var viewModel = viewModels[modelClass]
        if (viewModel == null) {
            // The fallback follows map iteration order, so asking for ViewModel::class returns
            // whichever entry comes first.
            for (key in viewModels.keys) {
                if (modelClass.isAssignableFrom(key)) {
                    viewModel = viewModels[key]
                    break
                }
            }
        }

        if (viewModel == null) {
            throw IllegalArgumentException("Unknown model class $modelClass")
        } else {
            try {
                return viewModel.get() as T
            } catch (e: Exception) {
                throw RuntimeException(e)
            }
        }
    }
}
