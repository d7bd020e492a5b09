/*
 * Maps each screen's presenter contract to its concrete presenter, so a view asks for the
 * interface typed by its own View contract. @Binds generates no factory code. Dagger builds the
 * concrete class itself, so each presenter needs its own way into this graph, such as an @Inject
 * constructor.
 */
package vn.evtaria.riki._re.di.module

import dagger.Binds
import dagger.Module
import vn.evtaria.riki._re.ui.screen.courseviewer.CourseViewerContract
import vn.evtaria.riki._re.ui.screen.courseviewer.CourseViewerPresenter
import vn.evtaria.riki._re.ui.screen.downloaded.DownLoadedContract
import vn.evtaria.riki._re.ui.screen.downloaded.DownloadedPresenter
import vn.evtaria.riki._re.ui.screen.testgeneral.TestGeneralContract
import vn.evtaria.riki._re.ui.screen.testgeneral.TestGeneralPresenter
import vn.evtaria.riki._re.ui.screen.userinfo.UserInfoContract
import vn.evtaria.riki._re.ui.screen.userinfo.UserInfoPresenter

@Module
abstract class PresenterModule {
    /**
     * This binding has no scope, so the presenter's lifetime follows the concrete class's own
     * scope, not this method.
     */
    @Binds
    abstract fun provideCourseViewerPresenter(presenter: CourseViewerPresenter) : CourseViewerContract.Presenter<CourseViewerContract.View>

    @Binds
    abstract fun provideDownloadedPresenter(presenter: DownloadedPresenter) : DownLoadedContract.Presenter<DownLoadedContract.View>

    @Binds
    abstract fun provideTestGeneralPresenter(presenter: TestGeneralPresenter) : TestGeneralContract.Presenter<TestGeneralContract.View>

    @Binds
    abstract fun provideUserInfoPresenter(presenter: UserInfoPresenter) : UserInfoContract.Presenter<UserInfoContract.View>
}
