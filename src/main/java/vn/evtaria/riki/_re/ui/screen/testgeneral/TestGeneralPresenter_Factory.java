/*
 * Supplies TestGeneralPresenter objects to Dagger, each built from an ICompositeTestUseCase
 * resolved through the stored Provider when get is invoked, with create and newInstance as static
 * shortcuts.
 */
package vn.evtaria.riki._re.ui.screen.testgeneral;

import dagger.internal.Factory;

import javax.inject.Provider;

import vn.evtaria.riki._re.domain.usecase.ICompositeTestUseCase;

public final class TestGeneralPresenter_Factory implements Factory<TestGeneralPresenter> {
  private final Provider<ICompositeTestUseCase> compositeUseCaseProvider;

  public TestGeneralPresenter_Factory(
      Provider<ICompositeTestUseCase> compositeUseCaseProvider) {
    this.compositeUseCaseProvider = compositeUseCaseProvider;
  }

  @Override
  public TestGeneralPresenter get() {
    // The use case is looked up at call time, so the factory keeps no presenter or use case of its
    // own, only the provider.
    return newInstance(compositeUseCaseProvider.get());
  }

  public static TestGeneralPresenter_Factory create(
      Provider<ICompositeTestUseCase> compositeUseCaseProvider) {
    return new TestGeneralPresenter_Factory(compositeUseCaseProvider);
  }

  public static TestGeneralPresenter newInstance(ICompositeTestUseCase compositeUseCase) {
    return new TestGeneralPresenter(compositeUseCase);
  }
}
