/*
 * Supplies CompositeTestUseCase with an ITestRepository and a SharedPreferences. get() resolves
 * both providers in that order and hands them to newInstance, which calls the use case
 * constructor. The repository arrives typed only as the ITestRepository interface, so the concrete
 * implementation is set by whatever binding feeds testRepositoryProvider.
 */
package vn.evtaria.riki._re.domain.usecase;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

import vn.evtaria.riki._re.domain.repository.test.ITestRepository;

public final class CompositeTestUseCase_Factory implements Factory<CompositeTestUseCase> {
  private final Provider<ITestRepository> testRepositoryProvider;
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public CompositeTestUseCase_Factory(Provider<ITestRepository> testRepositoryProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.testRepositoryProvider = testRepositoryProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public CompositeTestUseCase get() {
    // Each call resolves both dependencies afresh; reusing one instance is up to the providers'
    // scope.
    return newInstance(testRepositoryProvider.get(), sharedPreferencesProvider.get());
  }

  public static CompositeTestUseCase_Factory create(
      Provider<ITestRepository> testRepositoryProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new CompositeTestUseCase_Factory(testRepositoryProvider, sharedPreferencesProvider);
  }

  /**
   * Lets callers build the use case directly with their own arguments, for example a substitute
   * ITestRepository, without going through any providers.
   */
  public static CompositeTestUseCase newInstance(ITestRepository testRepository,
      SharedPreferences sharedPreferences) {
    return new CompositeTestUseCase(testRepository, sharedPreferences);
  }
}
