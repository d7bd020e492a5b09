/*
 * Fills the map that ViewModelFactory consumes. Each @IntoMap entry is keyed by its class through
 * ViewModelKey and holds a provider for that view model. The factory itself is exposed as
 * ViewModelProvider.Factory.
 */
package vn.evtaria.riki._re.di.module

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap
import vn.evtaria.riki._re.di.ViewModelKey
import vn.evtaria.riki._re.ui.screen.personal.PersonalViewModel
import vn.evtaria.riki._re.ui.screen.setting.SettingsViewModel
import vn.evtaria.riki._re.ui.screen.testcomposite.CompositeTestViewModel

@Module
abstract class ViewModelModule {
    @Binds
    internal abstract fun bindViewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory

    /**
     * A new screen's view model needs an entry like this one; without it the factory throws
     * IllegalArgumentException for that class.
     */
    @Binds
    @IntoMap
    @ViewModelKey(CompositeTestViewModel::class)
    internal abstract fun provideCompositeTestViewModel(viewModel: CompositeTestViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(PersonalViewModel::class)
    internal abstract fun providePersonalViewModel(viewModel: PersonalViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(SettingsViewModel::class)
    internal abstract fun provideSettingsViewModel(viewModel: SettingsViewModel): ViewModel
}
