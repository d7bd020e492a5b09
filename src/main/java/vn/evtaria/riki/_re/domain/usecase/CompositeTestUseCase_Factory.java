package vn.evtaria.riki._re.domain.usecase;

import dagger.internal.Factory;

import javax.inject.Provider;

import vn.evtaria.riki._re.domain.repository.test.ITestRepository;

/**
 * Takes the ITestRepository interface, so the use case receives whatever implementation the graph
 * binds to it.
 */
public final class CompositeTestUseCase_Factory implements Factory<CompositeTestUseCase> {
  private final Provider<ITestRepository> testRepositoryProvider;

  public CompositeTestUseCase_Factory(Provider<ITestRepository> testRepositoryProvider) {
    this.testRepositoryProvider = testRepositoryProvider;
  }

  @Override
  public CompositeTestUseCase get() {
    // Builds a new use case on every call, resolving the repository at that moment.
    return newInstance(testRepositoryProvider.get());
  }

  public static CompositeTestUseCase_Factory create(
      Provider<ITestRepository> testRepositoryProvider) {
    return new CompositeTestUseCase_Factory(testRepositoryProvider);
  }

  public static CompositeTestUseCase newInstance(ITestRepository testRepository) {
    return new CompositeTestUseCase(testRepository);
  }
}
