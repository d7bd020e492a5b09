/*
 * Builds DownloadedPresenter objects from an IVideoDownloadedRepository and an IAccountRepository,
 * each taken from its own Provider when get() runs. newInstance holds the only constructor call.
 * create and the constructor just keep the providers.
 */
package vn.evtaria.riki._re.ui.screen.downloaded;

import dagger.internal.Factory;

import javax.inject.Provider;

import vn.evtaria.riki._re.domain.repository.account.IAccountRepository;
import vn.evtaria.riki._re.domain.repository.downloaded.IVideoDownloadedRepository;

public final class DownloadedPresenter_Factory implements Factory<DownloadedPresenter> {
  private final Provider<IVideoDownloadedRepository> downloadedRepositoryProvider;

  private final Provider<IAccountRepository> accountRepositoryProvider;

  public DownloadedPresenter_Factory(
      Provider<IVideoDownloadedRepository> downloadedRepositoryProvider,
      Provider<IAccountRepository> accountRepositoryProvider) {
    this.downloadedRepositoryProvider = downloadedRepositoryProvider;
    this.accountRepositoryProvider = accountRepositoryProvider;
  }

  @Override
  public DownloadedPresenter get() {
    // The downloaded-video repository is passed first and the account repository second, the order
    // the constructor declares. Both providers are read again on every call, so shared instances
    // come only from scoped bindings.
    return newInstance(downloadedRepositoryProvider.get(), accountRepositoryProvider.get());
  }

  public static DownloadedPresenter_Factory create(
      Provider<IVideoDownloadedRepository> downloadedRepositoryProvider,
      Provider<IAccountRepository> accountRepositoryProvider) {
    return new DownloadedPresenter_Factory(downloadedRepositoryProvider, accountRepositoryProvider);
  }

  /**
   * Public and static, so presenters can be built directly with any repository implementations.
   */
  public static DownloadedPresenter newInstance(
      IVideoDownloadedRepository downloadedRepository, IAccountRepository accountRepository) {
    return new DownloadedPresenter(downloadedRepository, accountRepository);
  }
}
