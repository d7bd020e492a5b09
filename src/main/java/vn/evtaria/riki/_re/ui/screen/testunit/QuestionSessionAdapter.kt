/*
 * Lays out a list of test questions as pages of numbered tiles, one RecyclerView item per page of
 * up to 12 questions, split across a top and a bottom row of TextViews. setData stores the list
 * and works out the page count. A full bind gives every shown tile its 1-based question number as
 * its view id, and partial refreshes and clicks read that id back to find the question. A click
 * stores that number as the current selection and reports the 0-based index through the callback.
 * setStateItemQuestion and refreshQuestionSessionState send a "REFRESH" payload, so only
 * colouring, selection and labels are redrawn.
 */
package vn.evtaria.riki._re.ui.screen.testunit

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.base.Utils
import vn.evtaria.riki._re.base.extensions.bouncingAnimation
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.testunit.ItemUnitTest
import vn.evtaria.riki._re.domain.entities.testunit.Question

class QuestionSessionAdapter :
    RecyclerView.Adapter<QuestionSessionAdapter.SessionQuestionViewHolder>() {

    companion object {

        /**
         * Questions per page: page n covers question numbers n*12+1 to n*12+12, which is also how
         * bindData turns a tile slot into a view id.
         */
        const val AMOUNT_QUESTION_ON_PAGE = 12
    }
    /**
     * Null until setData runs; because the item count stays 0 until then, bindData's non-null
     * assertions are never reached with a null list.
     */
    private var listUnitTest: List<ItemUnitTest<Question, String>>? = null

    /**
     * Page count, cached by setData and returned as the item count.
     */
    private var numberPage: Int = 0

    /**
     * MODE_TESTING is the answering mode. Any other value shows the review colouring.
     */
    private var mode: Int = Constant.MODE_TESTING

    /**
     * 1-based question number of the selected tile, compared with each tile's view id; -1 matches
     * no tile because bound ids start at 1.
     */
    private var idViewOfCurrentQuestionSelected: Int = -1

    /**
     * Receives the 0-based question index of a clicked tile; it is a no-op until
     * setQuestionItemClickedCallback replaces it.
     */
    private var questionSelectedCallback: (position: Int) -> Unit = {}

    override fun getItemCount(): Int = numberPage

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SessionQuestionViewHolder {
        return SessionQuestionViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_question_session, parent, false)

        )

    }

    /**
     * An empty payload list means a full bind, which sets ids, visibility and click listeners; any
     * payload, such as "REFRESH", reuses the ids already set and only redraws state.
     */
    override fun onBindViewHolder(
        holder: SessionQuestionViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isEmpty()) {
            holder.bindData()
        } else {
            holder.refreshQuestionState()
        }
    }

    /**
     * Left empty because RecyclerView calls the payload overload above, which handles every bind
     * here.
     */
    override fun onBindViewHolder(holder: SessionQuestionViewHolder, position: Int) {

    }

    /**
     * Does not notify the adapter, so the caller has to redraw the RecyclerView, or attach the
     * adapter, after calling it.
     */
    fun setData(listUnitTest: List<ItemUnitTest<Question, String>>): QuestionSessionAdapter {
        this.listUnitTest = listUnitTest
        // Ceiling division by 12: 24 questions give 2 pages, 25 give 25 / 12 + 1 = 3, and an empty
        // list gives 0.
        this.numberPage = listUnitTest.size.run {
            if (this == 0) 0 else if (this % AMOUNT_QUESTION_ON_PAGE == 0) this / AMOUNT_QUESTION_ON_PAGE else ((this / AMOUNT_QUESTION_ON_PAGE) + 1)
        }
        return this
    }

    fun setQuestionItemClickedCallback(callback: (position: Int) -> Unit): QuestionSessionAdapter {
        this.questionSelectedCallback = callback
        return this
    }

    /**
     * Only stores the mode; tiles already on screen keep their old colouring until they are bound
     * or refreshed again.
     */
    fun changeMode(mode: Int): QuestionSessionAdapter {
        this.mode = mode
        return this
    }

    fun refreshQuestionSessionState(position: Int) {

        // The non-empty payload routes the rebind to refreshQuestionState instead of bindData;
        // position is a page index, not a question index.
        this@QuestionSessionAdapter.notifyItemChanged(position, "REFRESH")
    }

    /**
     * positionQuestion is compared with tile ids, so it must be the 1-based question number, one
     * more than the index the click callback reports; only the given page is redrawn.
     */
    fun setStateItemQuestion(page: Int, positionQuestion: Int) {
        this.idViewOfCurrentQuestionSelected = positionQuestion
        refreshQuestionSessionState(page)
    }

    inner class SessionQuestionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Full bind for the page at adapterPosition: each tile either receives a question number
         * or is hidden once the list runs out.
         */
        fun bindData() {
            // question numbering continues from the top row into the bottom row
            var questionIndex = 0

            itemView.findViewById<LinearLayout>(R.id.containerTop)
                .apply {
                    // Only the first size - page*12 tiles get a question: with 16 questions, page
                    // 1 has 4 left, so top tiles 0 to 3 are shown and the rest are made invisible,
                    // keeping their space in the row.
                    for (i in 0 until childCount) {
                        (getChildAt(i) as TextView).let { item ->
                            if ((i) < (listUnitTest!!.size) - adapterPosition * AMOUNT_QUESTION_ON_PAGE) {

                                // The view id becomes the 1-based question number, for example
                                // tile 2 on page 1 gets 15; item.id - 1 is then the list index.
                                item.id = (i+1) + adapterPosition * AMOUNT_QUESTION_ON_PAGE
                                item.visibility = View.VISIBLE
                                val questionAnswer = listUnitTest?.get(item.id - 1)?.answerUserSelected
                                if (mode == Constant.MODE_TESTING) {
                                    item.background = ResourcesCompat.getDrawable(
                                        itemView.resources,
                                        R.drawable.background_item_question, null
                                    )
                                    // A null or empty answer leaves the tile inactive.
                                    item.isActivated = questionAnswer?.let { it.isNotEmpty() } ?: false

                                } else {
                                    item.background = ResourcesCompat.getDrawable(
                                        itemView.resources,
                                        R.drawable.background_item_question_review, null
                                    )
                                    // activated when the user's answer matches the correct answer
                                    // A question without a type 1 entry stays unmarked.
                                    item.isActivated = false
                                    // Each type 1 entry overwrites the flag, so if several exist
                                    // the last one decides. The correct answer goes through
                                    // Utils.handleHtml and is compared with the user's answer by
                                    // string hash code, and a null user answer hashes to 0.
                                    listUnitTest?.get(item.id - 1)?.question?.answerRS?.forEach { answerRs ->
                                        if (answerRs.type == 1) {
                                            item.isActivated = Utils.handleHtml(answerRs.answer).toString()
                                                .hashCode() == (questionAnswer.hashCode())
                                        }
                                    }
                                }

                                // Selection is recomputed on every bind, so a recycled tile does
                                // not carry over an old selected state.
                                item.isSelected = item.id == idViewOfCurrentQuestionSelected
                                if (item.isSelected) {
                                    // The selected tile shows its number out of the total, such as
                                    // "15/30"; the others show just the number.
                                    item.text = "${item.id}/${listUnitTest!!.size}"
                                }else{
                                    item.text = (item.id).toString()
                                }

                                // Clicking selects this tile through setStateSelected, which
                                // relies on the id assigned above.
                                item.setOnSingleClickListener {
                                    (it as TextView).setStateSelected()
                                }
                            } else {
                                // Hidden tiles keep whatever id they already had;
                                // refreshQuestionState range-checks ids before indexing the list.
                                item.visibility = View.INVISIBLE
                            }
                        }
                        // Counts every top tile, shown or hidden, so the bottom row's numbering
                        // starts right after the last top slot.
                        questionIndex++
                    }
                }
            // bottom container
            itemView.findViewById<LinearLayout>(R.id.containerBottom)
                .apply {
                    for (i in 0 until childCount) {
                        (getChildAt(i) as TextView).let { item ->
                            if (questionIndex < (listUnitTest!!.size) - adapterPosition * AMOUNT_QUESTION_ON_PAGE) {

                                // With k tiles in the top row, the first bottom tile on page 0
                                // gets id k + 1.
                                item.id = (questionIndex + 1) + adapterPosition * AMOUNT_QUESTION_ON_PAGE

                                item.visibility = View.VISIBLE
                                val questionAnswer = listUnitTest?.get(item.id - 1)?.answerUserSelected
                                if (mode == Constant.MODE_TESTING) {
                                    item.background = ResourcesCompat.getDrawable(
                                        itemView.resources,
                                        R.drawable.background_item_question, null
                                    )
                                    item.isActivated = questionAnswer?.let { it.isNotEmpty() } ?: false

                                } else {

                                    item.background = ResourcesCompat.getDrawable(
                                        itemView.resources,
                                        R.drawable.background_item_question_review, null
                                    )
                                    // activated when the user's answer matches the correct answer
                                    item.isActivated = false
                                    listUnitTest?.get(item.id - 1)?.question?.answerRS?.forEach { answerRs ->
                                        if (answerRs.type == 1) {
                                            item.isActivated = Utils.handleHtml(answerRs.answer).toString()
                                                .hashCode() == (questionAnswer.hashCode())
                                        }
                                    }
                                }

                                item.isSelected = item.id == idViewOfCurrentQuestionSelected
                                if (item.isSelected) {
                                    item.text = "${item.id}/${listUnitTest!!.size}"
                                }else{
                                    item.text = (item.id).toString()
                                }
                                item.setOnSingleClickListener {
                                    (it as TextView).setStateSelected()
                                }
                            } else {
                                // As in the top row, hidden tiles keep their previous id.
                                item.visibility = View.INVISIBLE
                            }
                        }
                        // Keeps the shared count moving across the bottom row.
                        questionIndex++
                    }
                }
        }


        /**
         * Partial redraw that depends on the ids bindData assigned; it changes neither visibility
         * nor click listeners.
         */
        fun refreshQuestionState() {
            //top container
            itemView.findViewById<LinearLayout>(R.id.containerTop)
                .apply {
                    for (i in 0 until childCount) {
                        (getChildAt(i) as TextView).let { item ->
                            if (item.id - 1 >= 0) {
                                // A child that was never given an id holds View.NO_ID (-1) and
                                // fails the first check, and ids past the end of the list fail
                                // this one. Neither indexes the list, but both still get their
                                // selection and label updated below.
                                if (item.id - 1 < (listUnitTest?.size ?: 0)) {
                                    val questionAnswer =
                                        listUnitTest?.get(item.id - 1)?.answerUserSelected
                                    // test mode: "background_item_question.xml" selector driven by "isActivated"
                                    if (mode == Constant.MODE_TESTING) {
                                        item.background = ResourcesCompat.getDrawable(
                                            itemView.resources,
                                            R.drawable.background_item_question, null
                                        )
                                        item.isActivated =
                                            questionAnswer?.let { it.isNotEmpty() } ?: false

                                    } else {
                                        item.background = ResourcesCompat.getDrawable(
                                            itemView.resources,
                                            R.drawable.background_item_question_review, null
                                        )
                                        // activated when the user's answer matches the correct answer
                                        item.isActivated = false
                                        listUnitTest?.get(item.id - 1)?.question?.answerRS?.forEach { answerRs ->
                                            if (answerRs.type == 1) {
                                                item.isActivated = Utils.handleHtml(answerRs.answer).toString()
                                                    .hashCode() == (questionAnswer.hashCode())
                                            }
                                        }
                                    }
                                }

                            }
                            // mark the current question as selected
                            item.isSelected = item.id == idViewOfCurrentQuestionSelected
                            // Unlike the colouring above, this runs for hidden tiles as well.
                            if (item.isSelected) {
                                item.text = "${item.id}/${listUnitTest!!.size}"
                            }else{
                                item.text = (item.id).toString()
                            }
                        }
                    }
                }

            //bot container
            itemView.findViewById<LinearLayout>(R.id.containerBottom)
                .apply {
                    // Same steps as the top row, reading the ids that bindData set.
                    for (i in 0 until childCount) {
                        (getChildAt(i) as TextView).let { item ->
                            if ((item.id - 1) >= 0) {
                                if (item.id - 1 < (listUnitTest?.size ?: 0)) {
                                    val questionAnswer =
                                        listUnitTest?.get(item.id - 1)?.answerUserSelected
                                    // test mode: "background_item_question.xml" selector driven by "isActivated"
                                    if (mode == Constant.MODE_TESTING) {
                                        item.background = ResourcesCompat.getDrawable(
                                            itemView.resources,
                                            R.drawable.background_item_question, null
                                        )
                                        item.isActivated =
                                            questionAnswer?.let { it.isNotEmpty() } ?: false

                                    } else {

                                        item.background = ResourcesCompat.getDrawable(
                                            itemView.resources,
                                            R.drawable.background_item_question_review, null
                                        )
                                        // activated when the user's answer matches the correct answer
                                        item.isActivated = false
                                        listUnitTest?.get(item.id - 1)?.question?.answerRS?.forEach { answerRs ->
                                            if (answerRs.type == 1) {
                                                item.isActivated = Utils.handleHtml(answerRs.answer).toString()
                                                    .hashCode() == (questionAnswer.hashCode())
                                            }
                                        }
                                    }
                                }
                            }

                            item.isSelected = item.id == idViewOfCurrentQuestionSelected
                            if (item.isSelected) {
                                item.text = "${item.id}/${listUnitTest!!.size}"
                            }else{
                                item.text = (item.id).toString()
                            }
                        }
                    }
                }
        }

        /**
         * Updates only this tile and makes no notify call, so another tile on the page that was
         * selected stays marked until the page is refreshed.
         */
        private fun TextView.setStateSelected() {
            this.bouncingAnimation()
            // The selection is stored before the callback runs, so a callback that refreshes the
            // page already sees the new selection.
            this@QuestionSessionAdapter.idViewOfCurrentQuestionSelected = this.id
            // Reports the 0-based list index, for example tile 15 reports 14.
            this@QuestionSessionAdapter.questionSelectedCallback(this.id-1)
            this.isSelected = true
        }

    }
}
