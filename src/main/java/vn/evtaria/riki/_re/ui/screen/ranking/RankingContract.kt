/*
 * Defines the ranking screen's presenter and view pair. The presenter requests rankings for a test
 * level and reacts to the filter icon, and the view binds ranking data and shows a filter dialog
 * of categories.
 */
package vn.evtaria.riki._re.ui.screen.ranking

import vn.evtaria.riki._re.base.BasePresenter
import vn.evtaria.riki._re.base.IBaseView
import vn.evtaria.riki._re.domain.entities.ranking.RankCategory
import vn.evtaria.riki._re.domain.entities.ranking.RankData
import vn.evtaria.riki._re.domain.entities.test.TestLevel

interface RankingContract {
    abstract class Presenter<V : View> : BasePresenter<V>() {
        abstract fun requestRanking(testLevel: TestLevel?)
        abstract fun iconFilterClicked()
    }

    interface View : IBaseView {
        fun bindDataRaking(rankData: RankData)
        fun showDialogFilter(listCategories: List<RankCategory>)
    }
}
