/*
 * Shows a list of test questions in a RecyclerView, one QuestionContentView per row, and stores
 * each answer the user picks in that row's item. setData keeps the list without notifying, so rows
 * refresh only after a later notify call. notifyChangeMode stores a new display mode and rebinds
 * every row with it.
 */
package vn.evtaria.riki._re.ui.screen.testunit

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.domain.entities.testunit.ItemUnitTest
import vn.evtaria.riki._re.domain.entities.testunit.Question
import vn.evtaria.riki._re.ui.uicomponents.QuestionContentView

class ContentQuestionsAdapter : RecyclerView.Adapter<ContentQuestionsAdapter.ContentQuestionViewHolder>() {

    private var listUnitTest: List<ItemUnitTest<Question, String>>? = null
    /**
     * Defaults to a no-op, so image taps before a handler is set are dropped.
     */
    private var imageClickCallback: (String) -> Unit = {}

    /**
     * Handed to every row on bind, so rows show testing mode until notifyChangeMode changes it.
     */
    private var mode: Int = Constant.MODE_TESTING

    inner class ContentQuestionViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {

        init {
            // The image lambda reads the field on each tap, so a handler set after this holder
            // exists still takes effect.
            itemView.findViewById<QuestionContentView>(R.id.questionContentView)
                .setAnswerSelectedCallback {
                    // The answer is written into the item at the holder's current position. The
                    // list is the caller's own, so the caller sees the answer too. A row without a
                    // position (the list or mode just changed) is about to be rebound, and keeps none.
                    listUnitTest?.getOrNull(adapterPosition)?.answerUserSelected = it
                }
                .setImageClickCallback { imageClickCallback.invoke(it) }
        }

        fun bindData(itemUnitTest: ItemUnitTest<Question, String>?) {
            // A null item leaves the row showing whatever it was last bound to.
            itemUnitTest?.run {
                itemView.findViewById<QuestionContentView>(R.id.questionContentView)
                    .setData(itemUnitTest, mode)
            }
        }

    }

    companion object {

        const val TYPE_QUESTION_MULTIPLE_CHOICE = 0x1

    }

    override fun getItemCount(): Int {
        return listUnitTest?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentQuestionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_question, parent, false)
        return ContentQuestionViewHolder(view)
    }

    // Binding is done in the overload that receives payloads
    override fun onBindViewHolder(holderContent: ContentQuestionViewHolder, position: Int) {
        return
    }

    override fun onBindViewHolder(
        holder: ContentQuestionViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Payloads are ignored: every bind resets the whole row from the item and the current
        // mode.
        holder.bindData(listUnitTest?.get(position))
    }

    fun setData(listUnitTest: List<ItemUnitTest<Question, String>>): ContentQuestionsAdapter {
        this.listUnitTest = listUnitTest
        return this
    }

    fun setImageClickCallback(imageClickCallback: (String) -> Unit): ContentQuestionsAdapter {
        this.imageClickCallback = imageClickCallback
        return this
    }

    fun getDataAt(position: Int): ItemUnitTest<Question, String>? {
        // A null or empty list gives null, but a position outside a non-empty list throws.
        return if (listUnitTest.isNullOrEmpty())
            null
        else
            listUnitTest?.get(position)
    }

    /**
     * Returns the same list given to setData, including the answers written into it.
     */
    fun getData(): List<ItemUnitTest<Question, String>>? {
        return listUnitTest
    }

    fun notifyChangeMode(mode: Int) {
        this.mode = mode
        notifyDataSetChanged()
    }
}
