/*
 * Declares the two roles of the general test screen. A View shows the parts of an examination, the
 * action icon, the result and alert dialogs, and the tutorial check. A Presenter is tied to that
 * View through BasePresenter. It loads content by examination id and reacts to the icon, to moving
 * to the next part and to the timer ending.
 */
package vn.evtaria.riki._re.ui.screen.testgeneral

import vn.evtaria.riki._re.base.BasePresenter
import vn.evtaria.riki._re.base.IBaseView
import vn.evtaria.riki._re.base.common.IOnBackPressed
import vn.evtaria.riki._re.domain.entities.testgeneral.PartOfExamination
import vn.evtaria.riki._re.domain.entities.testgeneral.result.TestDataResult

interface TestGeneralContract {
    interface View: IBaseView, IOnBackPressed {
        fun setupActionBar(arrayPartOfExamination: Array<PartOfExamination>)
        fun setPartOfExamination(partOfExamination: PartOfExamination, position: Int)
        fun changeIconAction()
        /**
         * The result is nullable, so implementations must handle a call with no TestDataResult.
         */
        fun showDialogResult(testDataResult: TestDataResult?)
        fun showDialogConfirmShowResult()
        fun showDialogAlertNext()
        fun showDialogNotifyTimeFinished(timeBreak: Int, title: String)
        fun checkTutorial()
        fun saveResultResponsesWhenPostData(isSuccess: Boolean)
    }

    abstract class Presenter<V: View>: BasePresenter<V>(){
        abstract fun requestContentTestGeneral(idExamination: Int)
        abstract fun iconActionClicked()
        abstract fun nextPartOfExamination()
        abstract fun timeFinished()
    }
}
