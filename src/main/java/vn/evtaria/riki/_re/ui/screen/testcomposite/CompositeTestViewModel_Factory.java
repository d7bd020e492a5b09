/*
 * Creates CompositeTestViewModel instances for Dagger: get pulls an ICompositeTestUseCase from the
 * stored Provider and hands it to newInstance, which calls the constructor directly.
 */
package vn.evtaria.riki._re.ui.screen.testcomposite;

import dagger.internal.Factory;

import javax.inject.Provider;

import vn.evtaria.riki._re.domain.usecase.ICompositeTestUseCase;

public final class CompositeTestViewModel_Factory implements Factory<CompositeTestViewModel> {
  private final Provider<ICompositeTestUseCase> compositeUseCaseProvider;

  public CompositeTestViewModel_Factory(
      Provider<ICompositeTestUseCase> compositeUseCaseProvider) {
    this.compositeUseCaseProvider = compositeUseCaseProvider;
  }

  @Override
  public CompositeTestViewModel get() {
    return newInstance(compositeUseCaseProvider.get());
  }

  public static CompositeTestViewModel_Factory create(
      Provider<ICompositeTestUseCase> compositeUseCaseProvider) {
    return new CompositeTestViewModel_Factory(compositeUseCaseProvider);
  }

  /**
   * Static entry that skips the provider, letting a caller that already holds a use case construct
   * the view model without a factory object.
   */
  public static CompositeTestViewModel newInstance(ICompositeTestUseCase compositeUseCase) {
    return new CompositeTestViewModel(compositeUseCase);
  }
}
