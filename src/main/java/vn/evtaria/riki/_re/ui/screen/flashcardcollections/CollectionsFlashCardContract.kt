/*
 * Pairs a view that shows flashcard data with a preselected topic-group position, or an empty
 * state, with a presenter that loads data by id and records the selected group position.
 */
package vn.evtaria.riki._re.ui.screen.flashcardcollections

import vn.evtaria.riki._re.base.BasePresenter
import vn.evtaria.riki._re.base.IBaseView
import vn.evtaria.riki._re.base.common.INotifyAfterBackPressed
import vn.evtaria.riki._re.domain.entities.flashcard.DataFC

interface CollectionsFlashCardContract {

    interface View: IBaseView, INotifyAfterBackPressed {

        fun bindDataFlashCard(dataFC: DataFC, positionGroupTopic: Int)

        fun emptyData()
    }

    abstract class Presenter<V : View> : BasePresenter<V>() {

        abstract fun requestFlashCard(idFC: Int)

        abstract fun savePositionGroupTopic(position: Int)
    }
}
