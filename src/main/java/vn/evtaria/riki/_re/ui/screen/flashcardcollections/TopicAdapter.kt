/*
 * Shows flashcard topics as cards with a name, an optional image and a completed look. Callers
 * chain setData and setItemClickedCallback before the adapter is used, since both fields are
 * lateinit and an unset one throws when read. A tap stores the card's position and passes its
 * topic to the callback. A later notifyItemCompleted call uses that stored position to mark the
 * topic completed and redraw that one card.
 */
package vn.evtaria.riki._re.ui.screen.flashcardcollections

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.extensions.bouncingAnimation
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.flashcard.TopicFC
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView

class TopicAdapter : RecyclerView.Adapter<TopicAdapter.TopicViewHolder>(){

    private lateinit var listTopics: List<TopicFC>

    private lateinit var itemClickedCallback: ((topic: TopicFC) -> Unit)

    /**
     * Stays -1 until a card is tapped; after that it holds the last tapped card's adapter
     * position, and notifyItemCompleted indexes the list with it.
     */
    private var positionClicked = -1

    override fun getItemCount() = listTopics.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_topic_flashcard, parent, false)
        return TopicViewHolder(view)
    }

    override fun onBindViewHolder(holder: TopicViewHolder, position: Int) {
        holder.bindData(listTopics[position])
    }

    fun setData(listTopics: List<TopicFC>): TopicAdapter {
        this.listTopics = listTopics
        return this
    }

    fun setItemClickedCallback(itemClickedCallback: ((topic: TopicFC) -> Unit)): TopicAdapter {
        this.itemClickedCallback = itemClickedCallback
        return this
    }

    /**
     * Only a non-null completed is set to 1. For example, 0 becomes 1 and the card is redrawn with
     * the stroke background and the icon, while a null value is left null and nothing is redrawn.
     */
    fun notifyItemCompleted() {
        if(listTopics[positionClicked].completed != null) {
            listTopics[positionClicked].completed = 1
            notifyItemChanged(positionClicked)
        }
    }

    inner class TopicViewHolder( private val view: View) : RecyclerView.ViewHolder(view) {

        init {
            // The position is stored before the callback runs, so a notifyItemCompleted call made
            // from the callback already targets this card.
            itemView.setOnSingleClickListener {
                it.bouncingAnimation(true)
                positionClicked = adapterPosition
                itemClickedCallback.invoke(this@TopicAdapter.listTopics[adapterPosition])
            }
        }

        fun bindData(topicFC: TopicFC) {

            view.findViewById<RikiTextView>(R.id.nameTopic).text = topicFC.name

            // The image is loaded, centre-cropped, only when the topic has one.
            topicFC.image?.let {
                Glide.with(view.context).load(it).centerCrop().into(view.findViewById(R.id.imageTopic))
            }

            // Only the value 1 counts as completed; 0 or null gets the plain background and a
            // hidden icon. INVISIBLE keeps the icon's layout space.
            if(topicFC.completed == 1) {
                view.findViewById<RelativeLayout>(R.id.cardContainer).background = ContextCompat.getDrawable(view.context, R.drawable.background_shadow_flashcard_white_stroke_main)
                view.findViewById<ImageView>(R.id.iconCompleted).visibility = View.VISIBLE
            } else {
                view.findViewById<RelativeLayout>(R.id.cardContainer).background = ContextCompat.getDrawable(view.context, R.drawable.background_shadow_flashcard_white)
                view.findViewById<ImageView>(R.id.iconCompleted).visibility = View.INVISIBLE
            }

        }
    }

}
