/*
 * Adapts AppModule.provideTestingService to a Provider. Each get() calls the module method again,
 * so any sharing comes from a caller wrapping this factory, as the component does with
 * DoubleCheck.
 */
package vn.evtaria.riki._re.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import vn.evtaria.riki._re.domain.ITestingService;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppModule_ProvideTestingServiceFactory implements Factory<ITestingService> {
  private final AppModule module;

  public AppModule_ProvideTestingServiceFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ITestingService get() {
    return provideTestingService(module);
  }

  public static AppModule_ProvideTestingServiceFactory create(AppModule module) {
    return new AppModule_ProvideTestingServiceFactory(module);
  }

  public static ITestingService provideTestingService(AppModule instance) {
    // A null returned by the module throws a NullPointerException here instead of reaching
    // consumers.
    return Preconditions.checkNotNullFromProvides(instance.provideTestingService());
  }
}
