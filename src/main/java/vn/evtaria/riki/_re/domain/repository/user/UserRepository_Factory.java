/*
 * Dagger Factory for UserRepository: create returns one shared factory held lazily by
 * InstanceHolder, while get and newInstance build a new repository on each call.
 */
package vn.evtaria.riki._re.domain.repository.user;

import dagger.internal.Factory;

public final class UserRepository_Factory implements Factory<UserRepository> {
  @Override
  public UserRepository get() {
    return newInstance();
  }

  public static UserRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static UserRepository newInstance() {
    return new UserRepository();
  }

  private static final class InstanceHolder {
    private static final UserRepository_Factory INSTANCE = new UserRepository_Factory();
  }
}
