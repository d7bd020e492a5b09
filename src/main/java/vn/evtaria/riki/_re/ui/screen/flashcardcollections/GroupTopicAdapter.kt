/*
 * Turns a list of flashcard categories into a row of group tabs, with the selected one shown by a
 * visible underline and a distinct text color. Callers chain setData, then setItemClickedCallback,
 * then setSelectedDefault, which marks the default and fires the callback once. Taps then move the
 * highlight and report the chosen category with its position.
 */
package vn.evtaria.riki._re.ui.screen.flashcardcollections

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.extensions.bouncingAnimation
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.flashcard.CategoryFC
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView

class GroupTopicAdapter : RecyclerView.Adapter<GroupTopicAdapter.GroupTopicViewHolder>() {

    /**
     * Both lateinit fields must be set before use: getItemCount needs the list, and
     * setSelectedDefault or any tap needs the callback.
     */
    private lateinit var listCategoryFC: List<CategoryFC>
    /**
     * -1 means no group is selected, so no row is highlighted until setSelectedDefault or a tap
     * sets a position.
     */
    private var currentPositionSelected: Int = -1
    private lateinit var itemClickedCallback : (categoryFC: CategoryFC, positionGroupTopic: Int) -> Unit

    override fun getItemCount(): Int = listCategoryFC.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupTopicViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_group_topic_flashcard, parent, false)
        return GroupTopicViewHolder(view)
    }

    override fun onBindViewHolder(holder: GroupTopicViewHolder, position: Int) {
        holder.bindData(categoryFC = listCategoryFC[position])
        // Every bind sets the state both ways, since a recycled holder may still carry a previous
        // row's highlight.
        if (position == currentPositionSelected) holder.setStateSelected(isSelected = true)
        else holder.setStateSelected(isSelected = false)
    }

    fun setData(listCategoryFC: List<CategoryFC>): GroupTopicAdapter {
        this.listCategoryFC = listCategoryFC
        return this
    }

    fun setItemClickedCallback(itemClickedCallback : (categoryFC: CategoryFC, positionGroupTopic : Int) -> Unit) : GroupTopicAdapter {
        this.itemClickedCallback = itemClickedCallback
        return this
    }

    /**
     * itemPosition must be a valid index; the callback fires here once, without a tap.
     */
    fun setSelectedDefault(itemPosition: Int): GroupTopicAdapter {
        currentPositionSelected = itemPosition
        itemClickedCallback(listCategoryFC[currentPositionSelected], currentPositionSelected)
        notifyItemChanged(currentPositionSelected)
        return this
    }

    inner class GroupTopicViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            // Clears the old row's highlight, moves the selection to this row and redraws it, then
            // reports the category; going from 0 to 2 redraws only rows 0 and 2.
            itemView.setOnSingleClickListener {
                it.bouncingAnimation(true)
                notifyItemChanged(currentPositionSelected)
                currentPositionSelected = adapterPosition
                notifyItemChanged(currentPositionSelected)
                itemClickedCallback(listCategoryFC[currentPositionSelected], currentPositionSelected)
            }
        }
        fun bindData(categoryFC: CategoryFC) {
            itemView.findViewById<RikiTextView>(R.id.groupTopics).text = categoryFC.title
        }

        fun setStateSelected(isSelected : Boolean) {
            if (isSelected) {
                itemView.findViewById<View>(R.id.underLine).visibility = View.VISIBLE
                itemView.findViewById<RikiTextView>(R.id.groupTopics).setTextColor(ContextCompat.getColor(itemView.context,
                    R.color.color_text_default
                ))
            } else {
                itemView.findViewById<View>(R.id.underLine).visibility = View.INVISIBLE
                itemView.findViewById<RikiTextView>(R.id.groupTopics).setTextColor(ContextCompat.getColor(itemView.context,
                    R.color.app_gray_light_color_plus
                ))
            }
        }
    }
}
