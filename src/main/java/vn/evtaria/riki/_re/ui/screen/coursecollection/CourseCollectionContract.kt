/*
 * Defines the course-collection view–presenter contract, where the presenter loads a collection by
 * course id or the my-course list, and the view receives courses and an optional title.
 */
package vn.evtaria.riki._re.ui.screen.coursecollection

import vn.evtaria.riki._re.base.BasePresenter
import vn.evtaria.riki._re.base.IBaseView
import vn.evtaria.riki._re.domain.entities.coursecollection.CourseItem

interface CourseCollectionContract {
    interface View: IBaseView {
        fun bindCourseItem(listCourseItem: List<CourseItem>)
        fun setTitle(title: String?)
    }

    abstract class Presenter<V: View>: BasePresenter<V>(){
        abstract fun requestCourseCollections(idCourse: Int)
        abstract fun requestMyCourse()
    }

}
