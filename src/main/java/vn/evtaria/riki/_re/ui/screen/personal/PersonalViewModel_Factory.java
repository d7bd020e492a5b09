/*
 * Builds PersonalViewModel instances for Dagger, resolving the IUserRepository dependency from the
 * stored Provider each time get is called, so every call constructs a new view model.
 */
package vn.evtaria.riki._re.ui.screen.personal;

import dagger.internal.Factory;

import javax.inject.Provider;

import vn.evtaria.riki._re.domain.repository.user.IUserRepository;

public final class PersonalViewModel_Factory implements Factory<PersonalViewModel> {
  private final Provider<IUserRepository> userRepositoryProvider;

  public PersonalViewModel_Factory(
      Provider<IUserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public PersonalViewModel get() {
    // The provider is read on every call rather than cached, so each view model receives whatever
    // repository instance the provider returns at that moment.
    return newInstance(userRepositoryProvider.get());
  }

  public static PersonalViewModel_Factory create(
      Provider<IUserRepository> userRepositoryProvider) {
    return new PersonalViewModel_Factory(userRepositoryProvider);
  }

  public static PersonalViewModel newInstance(IUserRepository userRepository) {
    return new PersonalViewModel(userRepository);
  }
}
