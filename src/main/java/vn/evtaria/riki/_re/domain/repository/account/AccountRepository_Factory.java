/*
 * Builds an AccountRepository from a SharedPreferences supplied through a Provider, for use by
 * Dagger. get() passes the provider's current value to newInstance. The static create and
 * newInstance methods let other wiring code build the factory or the repository without an
 * instance of this class.
 */
package vn.evtaria.riki._re.domain.repository.account;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AccountRepository_Factory implements Factory<AccountRepository> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public AccountRepository_Factory(Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public AccountRepository get() {
    // The provider is queried on every get(), so whether repositories share one SharedPreferences
    // depends on how that provider is bound.
    return newInstance(sharedPreferencesProvider.get());
  }

  public static AccountRepository_Factory create(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new AccountRepository_Factory(sharedPreferencesProvider);
  }

  public static AccountRepository newInstance(SharedPreferences sharedPreferences) {
    return new AccountRepository(sharedPreferences);
  }
}
