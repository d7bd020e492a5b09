/*
 * Defines the contract between the course content screen and its presenter. The presenter fetches
 * content by course id, course type and level, and the view binds it along with an optional
 * default phase. A phase click goes to courseSessionClicked, and the view's changeListSession
 * swaps the session list. A lesson click goes to itemOfSessionClicked, and the view's
 * moveToCourseViewerScreen opens the viewer with the selected phase.
 */
package vn.evtaria.riki._re.ui.screen.coursecontent

import vn.evtaria.riki._re.base.BasePresenter
import vn.evtaria.riki._re.base.IBaseView
import vn.evtaria.riki._re.domain.entities.coursecontent.CourseContentData
import vn.evtaria.riki._re.domain.entities.coursecontent.LessonTitle
import vn.evtaria.riki._re.domain.entities.coursecontent.PhaseOfCourse

interface CourseContentContract {
    interface View: IBaseView {
        fun bindDataCourseContent(courseContentData: CourseContentData, phaseSelectedDefault: PhaseOfCourse?)
        fun changeListSession(phaseOfCourse: PhaseOfCourse?)
        fun moveToCourseViewerScreen(lessonTitle: LessonTitle, phaseSelected: PhaseOfCourse?)
    }

    /**
     * The presenter is generic over any View subtype V, which it gets through BasePresenter.
     */
    abstract class Presenter<V: View>: BasePresenter<V>() {
        abstract fun requestCourseContent(idCourse: Int, courseType: Int, idLevel: Int, selectFirst: Boolean)
        /**
         * Null while no phase is selected.
         */
        abstract fun getCurrentPhase(): PhaseOfCourse?
        abstract fun courseSessionClicked(phaseOfCourse: PhaseOfCourse?)
        abstract fun itemOfSessionClicked(lesson: LessonTitle)
    }
}
