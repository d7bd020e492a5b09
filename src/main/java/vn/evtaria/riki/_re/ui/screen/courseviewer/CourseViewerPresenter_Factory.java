/*
 * Creates CourseViewerPresenter instances from two repositories, the downloaded-video repository
 * and the account repository, each reached through its interface. get() resolves both providers
 * and passes them to newInstance. The presenter therefore depends only on
 * IVideoDownloadedRepository and IAccountRepository, and the bindings decide which implementations
 * it gets.
 */
package vn.evtaria.riki._re.ui.screen.courseviewer;

import dagger.internal.Factory;

import javax.inject.Provider;

import vn.evtaria.riki._re.domain.repository.account.IAccountRepository;
import vn.evtaria.riki._re.domain.repository.downloaded.IVideoDownloadedRepository;

public final class CourseViewerPresenter_Factory implements Factory<CourseViewerPresenter> {
  private final Provider<IVideoDownloadedRepository> videoDownloadedRepositoryProvider;

  private final Provider<IAccountRepository> accountRepositoryProvider;

  public CourseViewerPresenter_Factory(
      Provider<IVideoDownloadedRepository> videoDownloadedRepositoryProvider,
      Provider<IAccountRepository> accountRepositoryProvider) {
    this.videoDownloadedRepositoryProvider = videoDownloadedRepositoryProvider;
    this.accountRepositoryProvider = accountRepositoryProvider;
  }

  @Override
  public CourseViewerPresenter get() {
    // The downloaded-video repository comes first and the account repository second, matching the
    // constructor's parameter order. Both providers are queried again on every call.
    return newInstance(videoDownloadedRepositoryProvider.get(), accountRepositoryProvider.get());
  }

  public static CourseViewerPresenter_Factory create(
      Provider<IVideoDownloadedRepository> videoDownloadedRepositoryProvider,
      Provider<IAccountRepository> accountRepositoryProvider) {
    return new CourseViewerPresenter_Factory(videoDownloadedRepositoryProvider, accountRepositoryProvider);
  }

  /**
   * Useful for building a presenter by hand, for example with substitute repositories, since no
   * Provider is involved.
   */
  public static CourseViewerPresenter newInstance(
      IVideoDownloadedRepository videoDownloadedRepository,
      IAccountRepository accountRepository) {
    return new CourseViewerPresenter(videoDownloadedRepository, accountRepository);
  }
}
