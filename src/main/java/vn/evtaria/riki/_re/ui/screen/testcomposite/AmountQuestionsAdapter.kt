/*
 * Shows one numbered cell per question of a test, and each cell carries its ItemUnitTest as the
 * view tag so a click can pass it to the registered callback. The adapter has two modes. In
 * testing mode a cell is activated once the user has picked an answer. In review mode a cell uses
 * a review background and is activated when the user's answer equals the correct one. setData
 * resets to testing mode and requestReview switches to review mode, and each rebinds every cell;
 * updateItemAnswerSelected refreshes one cell through a payload.
 */
package vn.evtaria.riki._re.ui.screen.testcomposite

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.base.Utils
import vn.evtaria.riki._re.base.extensions.bouncingAnimation
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.testunit.ItemUnitTest
import vn.evtaria.riki._re.domain.entities.testunit.Question
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView

class AmountQuestionsAdapter : RecyclerView.Adapter<AmountQuestionsAdapter.AmountQuestionViewHolder>() {

    /**
     * A filtered copy of the caller's list, where index plus one is the number shown in the cell.
     */
    private var listUnitTest: List<ItemUnitTest<Question, String>>? = null

    private var itemClickCallback: (ItemUnitTest<Question, String>) -> Unit = {}

    // MODE_TESTING: answering questions, MODE_REVIEW: reviewing answers
    private var mode = Constant.MODE_TESTING

    override fun getItemCount(): Int {
        return listUnitTest?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AmountQuestionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_number_questions, parent, false)
        return AmountQuestionViewHolder(view)
    }

    /**
     * Left empty because RecyclerView calls the payload overload below, where all binding happens.
     */
    override fun onBindViewHolder(holder: AmountQuestionViewHolder, position: Int) {
    }

    override fun onBindViewHolder(holder: AmountQuestionViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list means a full bind. Any payload, such as the one sent by
        // updateItemAnswerSelected, only refreshes the activated state, and only in testing mode
        // so review highlighting is not overwritten.
        if (payloads.size == 0) {
            holder.bindData(listUnitTest?.get(position))
        } else {
            if (mode == Constant.MODE_TESTING) {
                holder.setStateAnswerSelected(listUnitTest?.get(position))
            }
        }
    }

    fun setData(listUnitTest: List<ItemUnitTest<Question, String>>) {
        mode = Constant.MODE_TESTING
        // The caller's list must be an ArrayList. clone makes a shallow copy, so the removals
        // below leave the caller's list intact, but the item objects are shared.
        this.listUnitTest = (listUnitTest as ArrayList<ItemUnitTest<Question, String>>).clone() as ArrayList<ItemUnitTest<Question, String>>
        val iterator = (this.listUnitTest as ArrayList<ItemUnitTest<Question, String>>).iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            // Questions without an id are dropped and the rest are numbered consecutively; for
            // example, ids 5, null, 7 become cells 1 and 2.
            if (item.question.id == null) iterator.remove()
        }
        notifyDataSetChanged()
    }

    fun setItemClickCallback(callback: (ItemUnitTest<Question, String>) -> Unit) {
        itemClickCallback = callback
    }

    fun updateItemAnswerSelected(itemUnitTest: ItemUnitTest<Question, String>?) {
        // indexOf matches by equals, and the result is -1 when the item is absent or no data is
        // set.
        val position = listUnitTest?.indexOf(itemUnitTest) ?: -1
        notifyItemChanged(position, "AnswerSelected")
    }

    fun getPositionOfItem(item: ItemUnitTest<Question, String>?): Int {
        return listUnitTest?.indexOf(item) ?: -1
    }

    fun requestReview() {
        mode = Constant.MODE_REVIEW
        notifyDataSetChanged()
    }

    inner class AmountQuestionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            itemView.setOnSingleClickListener {
                it.bouncingAnimation()
                // The tag is set in bindData, and this check ignores cells that were bound with a
                // null item.
                if (it.tag is ItemUnitTest<*, *>) {
                    itemClickCallback.invoke(it.tag as ItemUnitTest<Question, String>)
                }
            }
        }

        fun bindData(itemUnitTest: ItemUnitTest<Question, String>?) {
            (itemView as? RikiTextView)?.text = (adapterPosition + 1).toString()
            itemView.tag = itemUnitTest
            if (mode == Constant.MODE_TESTING) {
                (itemView as? RikiTextView)?.background = ResourcesCompat.getDrawable(itemView.resources, R.drawable.background_item_question, null)
                (itemView as? RikiTextView)?.isActivated = itemUnitTest?.answerUserSelected?.isNotEmpty() == true
            } else {
                (itemView as? RikiTextView)?.background = ResourcesCompat.getDrawable(itemView.resources, R.drawable.background_item_question_review, null)
                if (itemUnitTest != null) {
                    // Highlight when the user's answer matches the correct one (type 1)
                    itemUnitTest.question?.answerRS?.forEach {
                        // This compares hash codes of the answer text returned by Utils.handleHtml
                        // and of answerUserSelected. If several answers have type 1, the last one
                        // decides the state.
                        if (it.type == 1) {
                            (itemView as? RikiTextView)?.isActivated = Utils.handleHtml(it.answer).toString().hashCode() == itemUnitTest.answerUserSelected.hashCode()
                        }
                    }
                }
            }
        }

        /**
         * Used only for payload updates, so the number and background set by bindData stay as they
         * are.
         */
        fun setStateAnswerSelected(itemUnitTest: ItemUnitTest<Question, String>?) {
            (itemView as? RikiTextView)?.isActivated = itemUnitTest?.answerUserSelected?.isNotEmpty() == true
        }


    }

}
