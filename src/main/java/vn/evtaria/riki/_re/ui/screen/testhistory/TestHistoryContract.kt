/*
 * Declares the two roles of the history screen. The View shows a list of HistoryExamination
 * entries or an empty state, and reports whether a post succeeded. The Presenter, tied to that
 * View through BasePresenter, fetches the history and sends a DataForSaveHistoryTest to the
 * server.
 */
package vn.evtaria.riki._re.ui.screen.testhistory

import vn.evtaria.riki._re.base.BasePresenter
import vn.evtaria.riki._re.base.IBaseView
import vn.evtaria.riki._re.base.common.IOnBackPressed
import vn.evtaria.riki._re.domain.entities.testgeneral.DataForSaveHistoryTest
import vn.evtaria.riki._re.domain.entities.testhistory.HistoryExamination

interface TestHistoryContract {
    interface View: IBaseView, IOnBackPressed {
        fun bindData(listHistoryExam: List<HistoryExamination>)
        fun saveResultResponsesWhenPostData(isSuccess: Boolean)
        fun showEmptyData()
    }

    abstract class Presenter<V: View>: BasePresenter<V>() {
        abstract fun requestDataHistory()
        abstract fun pushDataTestingToServer(dataForSaveHistoryTest: DataForSaveHistoryTest)
    }
}
