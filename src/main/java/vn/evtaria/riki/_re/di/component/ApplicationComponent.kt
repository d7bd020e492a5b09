/*
 * Declares the app-wide Dagger graph. The five listed modules supply its bindings. Each inject
 * method fills the @Inject fields of an object that Android creates itself. AppModule takes an
 * Application in its constructor, so the generated builder must be given an AppModule instance
 * before build(). The @Singleton scope keeps one instance of each @Singleton binding per
 * component, so sharing depends on building the component once.
 */
package vn.evtaria.riki._re.di.component

import dagger.Component
import javax.inject.Singleton
import vn.evtaria.riki._re.di.module.AppModule
import vn.evtaria.riki._re.di.module.PresenterModule
import vn.evtaria.riki._re.di.module.RepositoryModule
import vn.evtaria.riki._re.di.module.UseCaseModule
import vn.evtaria.riki._re.di.module.ViewModelModule
import vn.evtaria.riki._re.ui.screen.MainActivity
import vn.evtaria.riki._re.ui.screen.courseviewer.CourseViewerFragment
import vn.evtaria.riki._re.ui.screen.downloaded.DownloadedFragment
import vn.evtaria.riki._re.ui.screen.examinations.ExaminationsFragment
import vn.evtaria.riki._re.ui.screen.personal.PersonalFragment
import vn.evtaria.riki._re.ui.screen.setting.SettingsFragment
import vn.evtaria.riki._re.ui.screen.testcomposite.CompositeTestFragment
import vn.evtaria.riki._re.ui.screen.testgeneral.TestGeneralFragment
import vn.evtaria.riki._re.ui.screen.userinfo.UserInfoFragment

@Singleton
@Component(modules = [AppModule::class, RepositoryModule::class, UseCaseModule::class,
            ViewModelModule::class, PresenterModule::class])
interface ApplicationComponent {
    /**
     * This is members injection only: the activity or fragment must call it itself before reading
     * any injected field.
     */
    fun inject(activity: MainActivity)
    fun inject(fragment: CourseViewerFragment)
    fun inject(fragment: DownloadedFragment)
    fun inject(fragment: ExaminationsFragment)
    fun inject(fragment: PersonalFragment)
    fun inject(fragment: SettingsFragment)
    fun inject(fragment: CompositeTestFragment)
    fun inject(fragment: TestGeneralFragment)
    fun inject(fragment: UserInfoFragment)
}
