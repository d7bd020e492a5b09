/*
 * Builds SettingsViewModel instances for Dagger from a provider of ISettingsRepository. get asks
 * the provider for a repository on each call and passes it to newInstance, so each call yields a
 * new view model; create wraps a provider, and newInstance builds one from a repository directly.
 */
package vn.evtaria.riki._re.ui.screen.setting;

import dagger.internal.Factory;

import javax.inject.Provider;

import vn.evtaria.riki._re.domain.repository.settings.ISettingsRepository;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<ISettingsRepository> settingsRepositoryProvider;

  public SettingsViewModel_Factory(Provider<ISettingsRepository> settingsRepositoryProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  @Override
  public SettingsViewModel get() {
    return newInstance(settingsRepositoryProvider.get());
  }

  public static SettingsViewModel_Factory create(
      Provider<ISettingsRepository> settingsRepositoryProvider) {
    return new SettingsViewModel_Factory(settingsRepositoryProvider);
  }

  public static SettingsViewModel newInstance(ISettingsRepository settingsRepository) {
    return new SettingsViewModel(settingsRepository);
  }
}
