/*
 * Gives an existing ExaminationsFragment its ViewModelProvider.Factory. injectMembers takes the
 * value from the provider and passes it to injectViewModelFactory, which writes the fragment's
 * viewModelFactory field directly.
 */
package vn.evtaria.riki._re.ui.screen.examinations;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExaminationsFragment_MembersInjector implements MembersInjector<ExaminationsFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public ExaminationsFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<ExaminationsFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new ExaminationsFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(ExaminationsFragment instance) {
    // The provider is read on every injection, so re-injecting a fragment may replace its factory.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(ExaminationsFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    // Writing the field directly bypasses any setter, so this field must stay non-private for the
    // write to compile.
    instance.viewModelFactory = viewModelFactory;
  }
}
