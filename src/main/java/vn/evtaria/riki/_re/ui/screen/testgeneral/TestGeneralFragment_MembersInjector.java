/*
 * Injects a presenter into an already constructed TestGeneralFragment by calling its setPresenter
 * method rather than assigning a field, taking the presenter from the stored Provider on each
 * injectMembers call.
 */
package vn.evtaria.riki._re.ui.screen.testgeneral;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TestGeneralFragment_MembersInjector implements MembersInjector<TestGeneralFragment> {
  private final Provider<TestGeneralContract.Presenter<TestGeneralContract.View>> presenterProvider;

  public TestGeneralFragment_MembersInjector(
      Provider<TestGeneralContract.Presenter<TestGeneralContract.View>> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<TestGeneralFragment> create(
      Provider<TestGeneralContract.Presenter<TestGeneralContract.View>> presenterProvider) {
    return new TestGeneralFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(TestGeneralFragment instance) {
    // A fresh get is made per injection, so each fragment passed in receives whatever the provider
    // yields for that call.
    injectSetPresenter(instance, presenterProvider.get());
  }

  /**
   * Static form of the same step, usable when the presenter is already resolved and no injector
   * instance exists.
   */
  public static void injectSetPresenter(TestGeneralFragment instance,
      TestGeneralContract.Presenter<TestGeneralContract.View> presenter) {
    instance.setPresenter(presenter);
  }
}
