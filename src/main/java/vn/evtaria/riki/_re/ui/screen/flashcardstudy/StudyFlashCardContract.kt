/*
 * Pairs a flashcard study view with its presenter. The presenter exposes the current topic, is
 * asked for that topic's cards, marks items and computes a result from a testing list that may be
 * null. The view receives the topic data and then a result of correct count, total and a passed
 * flag.
 */
package vn.evtaria.riki._re.ui.screen.flashcardstudy

import vn.evtaria.riki._re.base.BasePresenter
import vn.evtaria.riki._re.base.IBaseView
import vn.evtaria.riki._re.base.common.INewIntent
import vn.evtaria.riki._re.base.common.IOnBackPressed
import vn.evtaria.riki._re.domain.entities.courseviewer.MarkedItem
import vn.evtaria.riki._re.domain.entities.flashcard.DataTopic
import vn.evtaria.riki._re.domain.entities.flashcard.FlashCardTesting
import vn.evtaria.riki._re.domain.entities.flashcard.TopicFC

interface StudyFlashCardContract {
    interface View : IBaseView, IOnBackPressed, INewIntent {
        fun bindDataOfTopic(dataTopic: DataTopic)
        fun showResult(amountCorrect: Int, total: Int, wasPassed: Boolean)

    }

    abstract class Presenter<V : View> : BasePresenter<V>() {
        abstract val topicFC: TopicFC
        abstract fun requestFlashCardsOfTopic(topicFC: TopicFC)
        abstract fun markedItem(markedItem: MarkedItem)
        abstract fun calculationResult(listFlashcardTesting: List<FlashCardTesting>?)
    }
}
