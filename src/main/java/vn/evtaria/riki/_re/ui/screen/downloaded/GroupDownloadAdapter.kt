/*
 * Shows a list of download groups as selectable rows and reports the chosen group to a callback.
 * The caller supplies the list with setData and the callback with setItemClickCallback. A row is
 * then selected with requestShownPosition or a tap. positionGroupSelected is the shared state that
 * onBindViewHolder reads to style the selected row. handleGroupEmpty edits the same list in place
 * and tells the caller when no group is left.
 */
package vn.evtaria.riki._re.ui.screen.downloaded

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.downloaded.GroupTyeDownload
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView

class GroupDownloadAdapter : RecyclerView.Adapter<GroupDownloadAdapter.GroupDownloadViewHolder>() {

    private var listGroup: List<GroupTyeDownload>? = null

    private var itemClickCallback: ((GroupTyeDownload?) -> Unit) = {}

    /**
     * -1 means no row is selected, so no position matches it in onBindViewHolder.
     */
    private var positionGroupSelected = -1

    override fun getItemCount(): Int = listGroup?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupDownloadViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_group_download, parent, false)
        return GroupDownloadViewHolder(view)
    }

    override fun onBindViewHolder(holder: GroupDownloadViewHolder, position: Int) {
        holder.bindData(listGroup?.get(position))

        if (position == positionGroupSelected) {
            holder.setStateSelected(true)
        } else {
            holder.setStateSelected(false)
        }
    }

    fun setData(listGroup: List<GroupTyeDownload>): GroupDownloadAdapter {
        this.listGroup = listGroup

        return this
    }

    fun setItemClickCallback(function: ((GroupTyeDownload?) -> Unit)): GroupDownloadAdapter {
        itemClickCallback = function

        return this
    }

    fun requestShownPosition(position: Int, callback: () -> Unit) {
        // Accepts only positions up to the last index: with 3 groups, 0 to 2 pass and 3 is
        // ignored, so neither callback runs.
        if (position <= (listGroup?.size ?: 0) - 1) {
            positionGroupSelected = position

            notifyItemChanged(positionGroupSelected)

            itemClickCallback(listGroup?.get(positionGroupSelected))

            callback()
        }
    }

    fun handleGroupEmpty(callbackWhenEmpty: () -> Unit) {
        listGroup?.let { list ->
            // Only the last empty group is removed per call
            val indexOfGroupEmpty = list.indexOfLast { it.listItem.isEmpty() }
            if (indexOfGroupEmpty != -1) {
                (listGroup as? ArrayList<GroupTyeDownload>)?.removeAt(indexOfGroupEmpty)

                notifyItemRemoved(indexOfGroupEmpty)
            }

            // list is the same object as listGroup, so when the cast above succeeds this check
            // sees the removal just made; removing the only remaining group triggers
            // callbackWhenEmpty.
            if (list.isEmpty()) {
                callbackWhenEmpty.invoke()
            }
        }
    }

    inner class GroupDownloadViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            itemView.setOnSingleClickListener {
                // The old row is refreshed first to clear its highlight, then the tapped row is
                // refreshed after the index changes, so both rows rebind against the new
                // selection.
                notifyItemChanged(positionGroupSelected)

                positionGroupSelected = adapterPosition

                notifyItemChanged(positionGroupSelected)

                itemClickCallback(listGroup?.get(positionGroupSelected))
            }
        }

        fun bindData(groupTyeDownload: GroupTyeDownload?) {
            itemView.findViewById<RikiTextView>(R.id.textGroupDownload)
                .text = groupTyeDownload?.titleCourse
        }

        /**
         * Selected rows get the selected state on itemView and white text, and the others get the
         * default text colour, so a recycled row never keeps a stale highlight.
         */
        fun setStateSelected(wasSelected: Boolean) {
            if (wasSelected) {
                itemView.isSelected = true
                itemView.findViewById<RikiTextView>(R.id.textGroupDownload)
                    .setTextColor(ContextCompat.getColor(itemView.context, R.color.app_white))
            } else {
                itemView.isSelected = false
                itemView.findViewById<RikiTextView>(R.id.textGroupDownload)
                    .setTextColor(ContextCompat.getColor(itemView.context, R.color.color_text_default))
            }
        }
    }
}
