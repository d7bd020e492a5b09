/*
 * Produces UserInfoPresenter objects for Dagger, constructing each with an IUserRepository pulled
 * from the stored Provider when get is called; create wraps a provider in a new factory, and
 * newInstance builds a presenter from a repository already in hand.
 */
package vn.evtaria.riki._re.ui.screen.userinfo;

import dagger.internal.Factory;

import javax.inject.Provider;

import vn.evtaria.riki._re.domain.repository.user.IUserRepository;

public final class UserInfoPresenter_Factory implements Factory<UserInfoPresenter> {
  private final Provider<IUserRepository> userRepositoryProvider;

  public UserInfoPresenter_Factory(Provider<IUserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public UserInfoPresenter get() {
    return newInstance(userRepositoryProvider.get());
  }

  public static UserInfoPresenter_Factory create(
      Provider<IUserRepository> userRepositoryProvider) {
    return new UserInfoPresenter_Factory(userRepositoryProvider);
  }

  public static UserInfoPresenter newInstance(IUserRepository userRepository) {
    return new UserInfoPresenter(userRepository);
  }
}
