/*
 * Creates TestRepository instances around an ITestingService pulled from a Provider when get()
 * runs. newInstance holds the only constructor call, and create just keeps the provider.
 */
package vn.evtaria.riki._re.domain.repository.test;

import dagger.internal.Factory;

import javax.inject.Provider;

import vn.evtaria.riki._re.domain.ITestingService;

public final class TestRepository_Factory implements Factory<TestRepository> {
  private final Provider<ITestingService> testingServiceProvider;

  public TestRepository_Factory(Provider<ITestingService> testingServiceProvider) {
    this.testingServiceProvider = testingServiceProvider;
  }

  @Override
  public TestRepository get() {
    // The service is resolved lazily here rather than in the constructor, so the provider is not
    // touched until a repository is first requested.
    return newInstance(testingServiceProvider.get());
  }

  public static TestRepository_Factory create(
      Provider<ITestingService> testingServiceProvider) {
    return new TestRepository_Factory(testingServiceProvider);
  }

  public static TestRepository newInstance(ITestingService testingService) {
    return new TestRepository(testingService);
  }
}
