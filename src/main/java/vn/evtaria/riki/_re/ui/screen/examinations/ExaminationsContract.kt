/*
 * Defines the view and presenter pair for the examinations screen: the presenter loads
 * examinations for a possibly null TestLevel, and the view either binds the result or shows an
 * empty state.
 */
package vn.evtaria.riki._re.ui.screen.examinations

import vn.evtaria.riki._re.base.BasePresenter
import vn.evtaria.riki._re.base.IBaseView
import vn.evtaria.riki._re.domain.entities.examinations.DataExaminations
import vn.evtaria.riki._re.domain.entities.test.TestLevel

interface ExaminationsContract {
    interface View : IBaseView {

        fun bindDataExaminations(dataExaminations: DataExaminations)

        fun showEmptyData()
    }

    abstract class Presenter<V : View> : BasePresenter<V>() {

        abstract fun requestExaminations(testLevel: TestLevel?)

    }
}
