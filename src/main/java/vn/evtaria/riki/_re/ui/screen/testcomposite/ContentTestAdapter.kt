/*
 * Shows each test item in its own QuestionContentView, with all binding done in the payload
 * overload of onBindViewHolder. The adapter keeps shared state that every holder reads at bind or
 * click time: the current mode and the position of the row whose audio was last prepared. When a
 * new row prepares audio, the earlier row is sent a "PAUSE_AUDIO" payload, so it only pauses and
 * is not redrawn. A chosen answer is written into the list item before the item is passed to the
 * caller's callback. The setters return the adapter so they can be chained.
 */
package vn.evtaria.riki._re.ui.screen.testcomposite

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.domain.entities.testunit.ItemUnitTest
import vn.evtaria.riki._re.domain.entities.testunit.Question
import vn.evtaria.riki._re.ui.uicomponents.QuestionContentView

class ContentTestAdapter : RecyclerView.Adapter<ContentTestAdapter.ContentTestViewHolder>() {

    /**
     * Null until setData is called, and getItemCount reports 0 while it is null.
     */
    private var listUnitTest: List<ItemUnitTest<Question, String>>? = null
    private var imageClickCallback: (String) -> Unit = {}
    private var answerSelectedCallback: (ItemUnitTest<Question, String>?) -> Unit = {}
    private var mode = Constant.MODE_TESTING
    /**
     * -1 means no row has prepared audio yet.
     */
    private var positionAudioPrepared = -1

    override fun getItemCount(): Int {
        return listUnitTest?.size ?: 0
    }

    /**
     * Left empty because this adapter overrides the payload overload, which does all the binding.
     */
    override fun onBindViewHolder(holder: ContentTestViewHolder, position: Int) {
    }

    override fun onBindViewHolder(
        holder: ContentTestViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.size == 0) {
            // no payload: full bind; otherwise only pause the audio
            holder.bindData(listUnitTest?.get(position))
        } else {
            // The payload's content is not checked, so any non-empty payload only pauses the
            // audio.
            holder.maybePauseAudio()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentTestViewHolder {
        // The view is built in code with no attributes, so the layout params are set here: full
        // width and a height that wraps the question.
        val questionContentView = QuestionContentView(parent.context, null)
        questionContentView.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        return ContentTestViewHolder(questionContentView)
    }


    fun setData(listUnitTest: List<ItemUnitTest<Question, String>>): ContentTestAdapter {
        // Every new data set starts in MODE_TESTING, so a review set by requestReview ends here.
        this.mode = Constant.MODE_TESTING
        this.listUnitTest = listUnitTest
        notifyDataSetChanged()
        return this
    }

    fun setImageClickCallback(imageClickCallback: (String) -> Unit): ContentTestAdapter {
        this.imageClickCallback = imageClickCallback
        return this
    }

    fun setAnswerSelectedCallback(callback: (ItemUnitTest<Question, String>?) -> Unit): ContentTestAdapter {
        this.answerSelectedCallback = callback
        return this
    }

    /**
     * Rebinds every row so each view gets MODE_REVIEW; the mode stays until the next setData.
     */
    fun requestReview() {
        this.mode = Constant.MODE_REVIEW
        notifyDataSetChanged()
    }

    fun notifyPauseAudio(position: Int) {
        notifyItemChanged(position, "PAUSE_AUDIO")
    }

    inner class ContentTestViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Registered once per holder, and the position is read at click time, so a recycled holder
         * acts on the row it currently shows.
         */
        init {
            (view as? QuestionContentView)?.setAnswerSelectedCallback { answerUserSelected: String ->
                listUnitTest?.get(adapterPosition)?.answerUserSelected = answerUserSelected
                // The item is read again after the write, so the callback receives the stored
                // answer.
                answerSelectedCallback.invoke(listUnitTest?.get(adapterPosition))
            }?.setImageClickCallback {
                imageClickCallback.invoke(it)
            }
        }

        fun bindData(itemUnitTest: ItemUnitTest<Question, String>?) {
            (itemUnitTest)?.let {
                (itemView as? QuestionContentView)?.setDataVertical(itemUnitTest, mode) {
                    // Example: row 2 prepared audio earlier and row 5 prepares now, so row 2 gets
                    // the pause payload and the field becomes 5.
                    if (positionAudioPrepared != -1) notifyPauseAudio(positionAudioPrepared)
                    positionAudioPrepared = adapterPosition
                }
            }
        }

        fun maybePauseAudio() {
            (itemView as? QuestionContentView)?.maybePauseAudio()
        }
    }
}
