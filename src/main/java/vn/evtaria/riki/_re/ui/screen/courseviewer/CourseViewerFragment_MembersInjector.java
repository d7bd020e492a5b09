/*
 * Fills dependencies into a CourseViewerFragment that already exists rather than constructing one.
 * injectMembers takes a ViewModelProvider.Factory and a presenter from their providers and hands
 * them to the two static helpers. The first helper writes the viewModelFactory field directly, so
 * that field must stay visible within this package. The second passes the presenter through the
 * fragment's setPresenter method.
 */
package vn.evtaria.riki._re.ui.screen.courseviewer;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CourseViewerFragment_MembersInjector implements MembersInjector<CourseViewerFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<CourseViewerContract.Presenter<CourseViewerContract.View>> presenterProvider;

  public CourseViewerFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<CourseViewerContract.Presenter<CourseViewerContract.View>> presenterProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<CourseViewerFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<CourseViewerContract.Presenter<CourseViewerContract.View>> presenterProvider) {
    return new CourseViewerFragment_MembersInjector(viewModelFactoryProvider, presenterProvider);
  }

  @Override
  public void injectMembers(CourseViewerFragment instance) {
    // The field is assigned before setPresenter runs, so any code inside setPresenter already sees
    // viewModelFactory set.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectSetPresenter(instance, presenterProvider.get());
  }

  public static void injectViewModelFactory(CourseViewerFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectSetPresenter(CourseViewerFragment instance,
      CourseViewerContract.Presenter<CourseViewerContract.View> presenter) {
    // Goes through the setter instead of a field, so whatever logic setPresenter contains runs
    // during injection.
    instance.setPresenter(presenter);
  }
}
