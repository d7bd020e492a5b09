/*
 * Injects a DownLoadedContract presenter into an existing DownloadedFragment. injectMembers reads
 * the provider once per call and delegates to injectSetPresenter. That helper goes through the
 * fragment's setPresenter method rather than assigning a field, so any setup in that method runs
 * during injection.
 */
package vn.evtaria.riki._re.ui.screen.downloaded;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadedFragment_MembersInjector implements MembersInjector<DownloadedFragment> {
  private final Provider<DownLoadedContract.Presenter<DownLoadedContract.View>> presenterProvider;

  public DownloadedFragment_MembersInjector(
      Provider<DownLoadedContract.Presenter<DownLoadedContract.View>> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<DownloadedFragment> create(
      Provider<DownLoadedContract.Presenter<DownLoadedContract.View>> presenterProvider) {
    return new DownloadedFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(DownloadedFragment instance) {
    // Injecting the same fragment twice calls setPresenter twice, with whatever the provider
    // returns the second time.
    injectSetPresenter(instance, presenterProvider.get());
  }

  public static void injectSetPresenter(DownloadedFragment instance,
      DownLoadedContract.Presenter<DownLoadedContract.View> presenter) {
    instance.setPresenter(presenter);
  }
}
