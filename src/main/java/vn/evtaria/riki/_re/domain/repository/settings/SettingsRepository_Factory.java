/*
 * Produces SettingsRepository objects from an injected Context and SharedPreferences. get()
 * fetches one value from each provider and passes them to newInstance, the single place that
 * invokes the constructor. Both create and the public constructor just keep the providers for
 * later lookups.
 */
package vn.evtaria.riki._re.domain.repository.settings;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsRepository_Factory implements Factory<SettingsRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public SettingsRepository_Factory(Provider<Context> contextProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.contextProvider = contextProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public SettingsRepository get() {
    // Every call goes back to both providers, so a new repository may come back each time unless
    // the binding caches it.
    return newInstance(contextProvider.get(), sharedPreferencesProvider.get());
  }

  public static SettingsRepository_Factory create(Provider<Context> contextProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new SettingsRepository_Factory(contextProvider, sharedPreferencesProvider);
  }

  public static SettingsRepository newInstance(Context context,
      SharedPreferences sharedPreferences) {
    return new SettingsRepository(context, sharedPreferences);
  }
}
