/*
 * Fills in the dependencies of an existing UserInfoFragment: injectMembers first assigns a
 * ViewModelProvider.Factory straight into the fragment's viewModelFactory field, then passes a
 * UserInfoContract presenter through setPresenter. Both values come fresh from their Providers on
 * every call, and the two static helpers let either step run on its own with an already resolved
 * value.
 */
package vn.evtaria.riki._re.ui.screen.userinfo;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserInfoFragment_MembersInjector implements MembersInjector<UserInfoFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<UserInfoContract.Presenter<UserInfoContract.View>> presenterProvider;

  public UserInfoFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<UserInfoContract.Presenter<UserInfoContract.View>> presenterProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<UserInfoFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<UserInfoContract.Presenter<UserInfoContract.View>> presenterProvider) {
    return new UserInfoFragment_MembersInjector(viewModelFactoryProvider, presenterProvider);
  }

  @Override
  public void injectMembers(UserInfoFragment instance) {
    // The field is written before setPresenter runs, so anything reached from setPresenter can
    // already see viewModelFactory set.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectSetPresenter(instance, presenterProvider.get());
  }

  public static void injectViewModelFactory(UserInfoFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    // A direct field write, so viewModelFactory cannot be private in the fragment, since this
    // class must reach it from the same package.
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectSetPresenter(UserInfoFragment instance,
      UserInfoContract.Presenter<UserInfoContract.View> presenter) {
    instance.setPresenter(presenter);
  }
}
