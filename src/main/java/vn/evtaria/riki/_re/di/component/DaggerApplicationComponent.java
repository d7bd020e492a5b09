/*
 * Wires the app's object graph by hand from provider fields. One AppModule is captured when the
 * component is built, and initialize chains factories so each one reads provider fields that are
 * already assigned. The public inject methods then push ViewModelFactory instances and new
 * presenters into fragments. Providers wrapped by DoubleCheck hold one instance per component, so
 * the repositories, testing service, composite test use case, context and SharedPreferences are
 * shared by every fragment injected through one component, while view models and presenters are
 * created anew on each request.
 */
package vn.evtaria.riki._re.di.component;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

import vn.evtaria.riki._re.base.BaseFragmentX_MembersInjector;
import vn.evtaria.riki._re.di.module.AppModule;
import vn.evtaria.riki._re.di.module.AppModule_ProvideSharedPreferenceFactory;
import vn.evtaria.riki._re.di.module.AppModule_ProvideTestingServiceFactory;
import vn.evtaria.riki._re.di.module.AppModule_ProvidesApplicationFactory;
import vn.evtaria.riki._re.di.module.ViewModelFactory;
import vn.evtaria.riki._re.domain.ITestingService;
import vn.evtaria.riki._re.domain.repository.account.AccountRepository;
import vn.evtaria.riki._re.domain.repository.account.AccountRepository_Factory;
import vn.evtaria.riki._re.domain.repository.account.IAccountRepository;
import vn.evtaria.riki._re.domain.repository.downloaded.IVideoDownloadedRepository;
import vn.evtaria.riki._re.domain.repository.downloaded.VideoDownloadedRepository;
import vn.evtaria.riki._re.domain.repository.downloaded.VideoDownloadedRepository_Factory;
import vn.evtaria.riki._re.domain.repository.settings.ISettingsRepository;
import vn.evtaria.riki._re.domain.repository.settings.SettingsRepository;
import vn.evtaria.riki._re.domain.repository.settings.SettingsRepository_Factory;
import vn.evtaria.riki._re.domain.repository.test.ITestRepository;
import vn.evtaria.riki._re.domain.repository.test.TestRepository;
import vn.evtaria.riki._re.domain.repository.test.TestRepository_Factory;
import vn.evtaria.riki._re.domain.repository.user.IUserRepository;
import vn.evtaria.riki._re.domain.repository.user.UserRepository_Factory;
import vn.evtaria.riki._re.domain.usecase.CompositeTestUseCase;
import vn.evtaria.riki._re.domain.usecase.CompositeTestUseCase_Factory;
import vn.evtaria.riki._re.domain.usecase.ICompositeTestUseCase;
import vn.evtaria.riki._re.ui.screen.MainActivity;
import vn.evtaria.riki._re.ui.screen.courseviewer.CourseViewerFragment;
import vn.evtaria.riki._re.ui.screen.courseviewer.CourseViewerFragment_MembersInjector;
import vn.evtaria.riki._re.ui.screen.courseviewer.CourseViewerPresenter;
import vn.evtaria.riki._re.ui.screen.downloaded.DownloadedFragment;
import vn.evtaria.riki._re.ui.screen.downloaded.DownloadedFragment_MembersInjector;
import vn.evtaria.riki._re.ui.screen.downloaded.DownloadedPresenter;
import vn.evtaria.riki._re.ui.screen.examinations.ExaminationsFragment;
import vn.evtaria.riki._re.ui.screen.examinations.ExaminationsFragment_MembersInjector;
import vn.evtaria.riki._re.ui.screen.personal.PersonalFragment;
import vn.evtaria.riki._re.ui.screen.personal.PersonalViewModel;
import vn.evtaria.riki._re.ui.screen.personal.PersonalViewModel_Factory;
import vn.evtaria.riki._re.ui.screen.setting.SettingsFragment;
import vn.evtaria.riki._re.ui.screen.setting.SettingsViewModel;
import vn.evtaria.riki._re.ui.screen.setting.SettingsViewModel_Factory;
import vn.evtaria.riki._re.ui.screen.testcomposite.CompositeTestFragment;
import vn.evtaria.riki._re.ui.screen.testcomposite.CompositeTestViewModel;
import vn.evtaria.riki._re.ui.screen.testcomposite.CompositeTestViewModel_Factory;
import vn.evtaria.riki._re.ui.screen.testgeneral.TestGeneralFragment;
import vn.evtaria.riki._re.ui.screen.testgeneral.TestGeneralFragment_MembersInjector;
import vn.evtaria.riki._re.ui.screen.testgeneral.TestGeneralPresenter;
import vn.evtaria.riki._re.ui.screen.userinfo.UserInfoFragment;
import vn.evtaria.riki._re.ui.screen.userinfo.UserInfoFragment_MembersInjector;
import vn.evtaria.riki._re.ui.screen.userinfo.UserInfoPresenter;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DaggerApplicationComponent implements ApplicationComponent {
  // Memoized, so the same user repository backs every PersonalViewModel and every
  // UserInfoPresenter.
  private Provider<IUserRepository> provideUserRepositoryProvider;

  private Provider<PersonalViewModel> personalViewModelProvider;

  private Provider<ICompositeTestUseCase> provideCompositeTestUseCaseProvider;

  private Provider<CompositeTestViewModel> compositeTestViewModelProvider;

  // Unscoped factory for the concrete class: each get() builds a new repository. Only the
  // interface-typed field below, which wraps it, yields a shared instance.
  private Provider<VideoDownloadedRepository> videoDownloadedRepositoryProvider;

  private Provider<IVideoDownloadedRepository> provideDownloadedRepositoryProvider;

  private Provider<AccountRepository> accountRepositoryProvider;

  private Provider<IAccountRepository> provideAccountRepositoryProvider;

  private Provider<CompositeTestUseCase> compositeTestUseCaseProvider;

  private Provider<TestRepository> testRepositoryProvider;

  private Provider<ITestRepository> provideCompositeTestRepositoryProvider;

  private Provider<ITestingService> provideTestingServiceProvider;

  private Provider<Context> providesApplicationProvider;

  private Provider<SharedPreferences> provideSharedPreferenceProvider;

  private Provider<SettingsRepository> settingsRepositoryProvider;

  private Provider<ISettingsRepository> provideSettingsRepositoryProvider;

  private Provider<SettingsViewModel> settingsViewModelProvider;

  // Private, so the only way in is Builder.build, which has already rejected a missing module.
  private DaggerApplicationComponent(AppModule appModuleParam) {
    initialize(appModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private Map<Class<? extends ViewModel>, Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
      ) {
    // Maps each of the three view model classes to its unscoped provider, so each lookup creates a
    // new view model. The raw casts widen Provider<PersonalViewModel> and the others to
    // Provider<ViewModel>. A new map is built on every call.
    return ImmutableMap.<Class<? extends ViewModel>, Provider<ViewModel>>of(PersonalViewModel.class, (Provider) personalViewModelProvider, CompositeTestViewModel.class, (Provider) compositeTestViewModelProvider, SettingsViewModel.class, (Provider) settingsViewModelProvider);
  }

  private ViewModelFactory viewModelFactory() {
    // Builds a new factory and map for each injected fragment, but the providers inside are the
    // shared fields. Two factories therefore still produce CompositeTestViewModel instances that
    // wrap the same memoized use case.
    return new ViewModelFactory(mapOfClassOfAndProviderOfViewModel());
  }

  private UserInfoPresenter userInfoPresenter() {
    // Builds a new presenter on each call. get() on the memoized provider returns the same
    // repository every time and creates it on the first call.
    return new UserInfoPresenter(provideUserRepositoryProvider.get());
  }

  private DownloadedPresenter downloadedPresenter() {
    // The downloaded and course viewer presenters take the same two memoized repositories, so both
    // screens see one IVideoDownloadedRepository and one IAccountRepository.
    return new DownloadedPresenter(provideDownloadedRepositoryProvider.get(), provideAccountRepositoryProvider.get());
  }

  private CourseViewerPresenter courseViewerPresenter() {
    return new CourseViewerPresenter(provideDownloadedRepositoryProvider.get(), provideAccountRepositoryProvider.get());
  }

  private TestGeneralPresenter testGeneralPresenter() {
    // Shares the single memoized ICompositeTestUseCase with every CompositeTestViewModel.
    return new TestGeneralPresenter(provideCompositeTestUseCaseProvider.get());
  }

  @SuppressWarnings("unchecked")
  private void initialize(final AppModule appModuleParam) {
    // Each factory's create captures the provider passed in, so a field must be assigned before a
    // later line reads it. Moving a line above its dependency would pass null. The raw cast
    // exposes the UserRepository factory as Provider<IUserRepository>.
    this.provideUserRepositoryProvider = DoubleCheck.provider((Provider) UserRepository_Factory.create());
    this.personalViewModelProvider = PersonalViewModel_Factory.create(provideUserRepositoryProvider);
    // Memoized, so AppModule.provideTestingService runs at most once per component.
    this.provideTestingServiceProvider = DoubleCheck.provider(AppModule_ProvideTestingServiceFactory.create(appModuleParam));
    this.testRepositoryProvider = TestRepository_Factory.create(provideTestingServiceProvider);
    // Wrapping the unscoped TestRepository factory makes the ITestRepository binding one instance
    // per component, while testRepositoryProvider itself still creates a new repository on each
    // get().
    this.provideCompositeTestRepositoryProvider = DoubleCheck.provider((Provider) testRepositoryProvider);
    this.providesApplicationProvider = DoubleCheck.provider(AppModule_ProvidesApplicationFactory.create(appModuleParam));
    // The application context and the preferences are both memoized. Their module methods
    // therefore run at most once per component, and the test use case and the downloaded, account and settings
    // repositories all receive the same SharedPreferences instance.
    this.provideSharedPreferenceProvider = DoubleCheck.provider(AppModule_ProvideSharedPreferenceFactory.create(appModuleParam, providesApplicationProvider));
    // Reads both the test repository and preference providers, so it must follow their
    // assignments. The next line wraps it into the shared interface-typed binding.
    this.compositeTestUseCaseProvider = CompositeTestUseCase_Factory.create(provideCompositeTestRepositoryProvider, provideSharedPreferenceProvider);
    this.provideCompositeTestUseCaseProvider = DoubleCheck.provider((Provider) compositeTestUseCaseProvider);
    this.compositeTestViewModelProvider = CompositeTestViewModel_Factory.create(provideCompositeTestUseCaseProvider);
    this.videoDownloadedRepositoryProvider = VideoDownloadedRepository_Factory.create(providesApplicationProvider, provideSharedPreferenceProvider);
    this.provideDownloadedRepositoryProvider = DoubleCheck.provider((Provider) videoDownloadedRepositoryProvider);
    this.accountRepositoryProvider = AccountRepository_Factory.create(provideSharedPreferenceProvider);
    this.provideAccountRepositoryProvider = DoubleCheck.provider((Provider) accountRepositoryProvider);
    this.settingsRepositoryProvider = SettingsRepository_Factory.create(providesApplicationProvider, provideSharedPreferenceProvider);
    this.provideSettingsRepositoryProvider = DoubleCheck.provider((Provider) settingsRepositoryProvider);
    // SettingsViewModel stays unscoped, and each new instance receives the one shared settings
    // repository.
    this.settingsViewModelProvider = SettingsViewModel_Factory.create(provideSettingsRepositoryProvider);
  }

  // MainActivity receives no members from this component, so the call does nothing.
  @Override
  public void inject(MainActivity mainActivity) {
  }

  @Override
  public void inject(PersonalFragment personalFragment) {
    injectPersonalFragment(personalFragment);
  }

  @Override
  public void inject(UserInfoFragment userInfoFragment) {
    injectUserInfoFragment(userInfoFragment);
  }

  @Override
  public void inject(DownloadedFragment downloadedFragment) {
    injectDownloadedFragment(downloadedFragment);
  }

  @Override
  public void inject(CourseViewerFragment courseViewerFragment) {
    injectCourseViewerFragment(courseViewerFragment);
  }

  @Override
  public void inject(CompositeTestFragment compositeTestFragment) {
    injectCompositeTestFragment(compositeTestFragment);
  }

  @Override
  public void inject(SettingsFragment settingsFragment) {
    injectSettingsFragment(settingsFragment);
  }

  @Override
  public void inject(ExaminationsFragment examinationsFragment) {
    injectExaminationsFragment(examinationsFragment);
  }

  @Override
  public void inject(TestGeneralFragment testGeneralFragment) {
    injectTestGeneralFragment(testGeneralFragment);
  }

  // PersonalFragment, CompositeTestFragment and SettingsFragment receive only the factory, through
  // the BaseFragmentX injector. The other fragments use their own MembersInjector classes.
  private PersonalFragment injectPersonalFragment(PersonalFragment instance) {
    BaseFragmentX_MembersInjector.injectViewModelFactory(instance, viewModelFactory());
    return instance;
  }

  // Each call gives the fragment a new factory and a new presenter. The factory is set first.
  private UserInfoFragment injectUserInfoFragment(UserInfoFragment instance) {
    UserInfoFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactory());
    UserInfoFragment_MembersInjector.injectSetPresenter(instance, userInfoPresenter());
    return instance;
  }

  // DownloadedFragment receives only a presenter and no ViewModelFactory. TestGeneralFragment is
  // handled the same way.
  private DownloadedFragment injectDownloadedFragment(DownloadedFragment instance) {
    DownloadedFragment_MembersInjector.injectSetPresenter(instance, downloadedPresenter());
    return instance;
  }

  private CourseViewerFragment injectCourseViewerFragment(CourseViewerFragment instance) {
    CourseViewerFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactory());
    CourseViewerFragment_MembersInjector.injectSetPresenter(instance, courseViewerPresenter());
    return instance;
  }

  private CompositeTestFragment injectCompositeTestFragment(CompositeTestFragment instance) {
    BaseFragmentX_MembersInjector.injectViewModelFactory(instance, viewModelFactory());
    return instance;
  }

  private SettingsFragment injectSettingsFragment(SettingsFragment instance) {
    BaseFragmentX_MembersInjector.injectViewModelFactory(instance, viewModelFactory());
    return instance;
  }

  private ExaminationsFragment injectExaminationsFragment(ExaminationsFragment instance) {
    ExaminationsFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactory());
    return instance;
  }

  private TestGeneralFragment injectTestGeneralFragment(TestGeneralFragment instance) {
    TestGeneralFragment_MembersInjector.injectSetPresenter(instance, testGeneralPresenter());
    return instance;
  }

  // Holds the one required module. Calling appModule again replaces the earlier value.
  public static final class Builder {
    private AppModule appModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      // Rejects null here with a NullPointerException instead of waiting for build.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public ApplicationComponent build() {
      // Throws IllegalStateException if appModule was never set, so a component never starts with
      // a null module.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      return new DaggerApplicationComponent(appModule);
    }
  }
}
