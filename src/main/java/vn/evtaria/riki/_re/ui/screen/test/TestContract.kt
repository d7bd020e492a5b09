/*
 * Sets how the test screen's view and presenter talk. The presenter fetches test collections and
 * reacts to a chosen kind index. The view fills header titles, swaps the shown kind's list and
 * highlights a tab.
 */
package vn.evtaria.riki._re.ui.screen.test

import vn.evtaria.riki._re.base.BasePresenter
import vn.evtaria.riki._re.base.IBaseView
import vn.evtaria.riki._re.domain.entities.test.KindOfTest

interface TestContract {
    interface View : IBaseView{
        fun bindDataToHeader(listKind: List<KindOfTest>?)
        fun changeListForKindOfTest(kindOfTest: KindOfTest?)
        fun changeStateKindOfTest(type: Int)
    }

    abstract class Presenter<V : View> : BasePresenter<V>() {
        abstract fun requestTestCollections()
        abstract fun clickedKindOfTest(kind: Int)
    }
}
