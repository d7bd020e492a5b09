/*
 * Builds a VideoDownloadedRepository from a Context and a SharedPreferences, each supplied by its
 * own Provider. get() reads both providers and forwards the values to newInstance, which calls the
 * repository constructor. create only stores the two providers and builds nothing until get() is
 * called.
 */
package vn.evtaria.riki._re.domain.repository.downloaded;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VideoDownloadedRepository_Factory implements Factory<VideoDownloadedRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public VideoDownloadedRepository_Factory(Provider<Context> contextProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.contextProvider = contextProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public VideoDownloadedRepository get() {
    // Context is passed first and preferences second, the order newInstance and the constructor
    // expect. Both providers are read again on every call.
    return newInstance(contextProvider.get(), sharedPreferencesProvider.get());
  }

  public static VideoDownloadedRepository_Factory create(Provider<Context> contextProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new VideoDownloadedRepository_Factory(contextProvider, sharedPreferencesProvider);
  }

  public static VideoDownloadedRepository newInstance(Context context,
      SharedPreferences sharedPreferences) {
    return new VideoDownloadedRepository(context, sharedPreferences);
  }
}
