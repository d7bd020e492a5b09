/*
 * Defines the contract between the unit test screen and its presenter. The presenter loads an
 * exercise by id, records marked items and checks the result. The view gets the question list and
 * a result dialog.
 */
package vn.evtaria.riki._re.ui.screen.testunit

import kotlin.Triple

import vn.evtaria.riki._re.base.BasePresenter
import vn.evtaria.riki._re.base.IBaseView
import vn.evtaria.riki._re.base.common.IOnBackPressed
import vn.evtaria.riki._re.domain.entities.courseviewer.MarkedItem
import vn.evtaria.riki._re.domain.entities.testunit.ItemUnitTest
import vn.evtaria.riki._re.domain.entities.testunit.Question

interface TestUnitContract {
    interface View : IBaseView, IOnBackPressed {
        fun bindTestUnitData(listUnitTest: List<ItemUnitTest<Question, String>>)
        /**
         * The meaning and order of the three Int values are not fixed here, so the presenter and
         * the view implementations must agree on them.
         */
        fun showDialogResult(result: Triple<Int,Int,Int>)
        fun checkTutorial()
    }
    abstract class Presenter<V : View> : BasePresenter<V>() {
        abstract fun requestExercise (id: Int)
        abstract fun markedItem(markedItem: MarkedItem)
        abstract fun checkResultTest()
    }
}
