/*
 * Shows one list of downloaded videos as swipeable rows, tracks which row is selected and reports
 * row taps and remove-icon taps through callbacks set by the owner. Data comes in through setData
 * and the chained setters. A tap, requestSelectItem or requestDisplayItem marks the affected rows
 * changed, so the payload-aware onBindViewHolder repaints their state. Removal takes two calls:
 * notifyShownWaitingDeleteProgressView shows a spinner on the row through a change payload, then
 * notifyRemoveItem drops the item from the list and the view.
 */
package vn.evtaria.riki._re.ui.screen.downloaded

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.downloaded.DownloadedItem
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView
import vn.evtaria.riki._re.ui.uicomponents.swipe.SwipeRevealLayout
import vn.evtaria.riki._re.ui.uicomponents.swipe.ViewBinderHelper

class DownloadItemAdapter : RecyclerView.Adapter<DownloadItemAdapter.DownloadedViewHolder>() {
    /**
     * Swipe state is bound per row using the item id as text as the key; a null item gives the key
     * "null".
     */
    private val binderHelper = ViewBinderHelper()
    private var itemClickCallback: (DownloadedItem?) -> Unit = {}
    private var iconRemoveCallback: (DownloadedItem?) -> Unit = {}
    private var listItem: List<DownloadedItem>? = null
    /**
     * Adapter position of the selected row; -1 means none, and setData resets it to -1.
     */
    private var positionItemSelected = -1

    inner class DownloadedViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            itemView.findViewById<RelativeLayout>(R.id.mainLayout).setOnSingleClickListener {
                // The old row is repainted as unselected before the selection moves, then the new
                // row is repainted; the callback gets the item at the new position.
                notifyItemChanged(positionItemSelected)
                positionItemSelected = adapterPosition
                notifyItemChanged(positionItemSelected)
                itemClickCallback.invoke(listItem?.get(positionItemSelected))
            }
            itemView.findViewById<TextView>(R.id.iconRemoveDownload).setOnSingleClickListener {
                iconRemoveCallback.invoke(listItem?.get(adapterPosition))
            }

        }

        fun bindData(data: DownloadedItem?) {
            itemView.findViewById<ProgressBar>(R.id.waitingDeleteProgressItem).visibility = View.INVISIBLE
            data?.let {
                itemView.findViewById<RikiTextView>(R.id.titleDownloadVideo).text = it.title
            }
            binderHelper.bind(itemView as SwipeRevealLayout, data?.id.toString())

        }

        fun setState(isSelected: Boolean) {
            if (isSelected) {
                itemView.findViewById<ImageView>(R.id.imageDownloadItem).setImageResource(R.drawable.icon_item_video_selected)
                itemView.findViewById<View>(R.id.iconDownloadDotSelected).visibility = View.VISIBLE
                itemView.findViewById<RikiTextView>(R.id.titleDownloadVideo).isSelected = true
            } else {
                itemView.findViewById<ImageView>(R.id.imageDownloadItem).setImageResource(R.drawable.icon_item_video_normal)
                itemView.findViewById<View>(R.id.iconDownloadDotSelected).visibility = View.INVISIBLE
                itemView.findViewById<RikiTextView>(R.id.titleDownloadVideo).isSelected = false
            }
        }

        fun shownWaitingDeleteProgressView() {
            itemView.findViewById<ProgressBar>(R.id.waitingDeleteProgressItem).visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return listItem?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadedViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_video_downloaded, parent, false)
        return DownloadedViewHolder(view)
    }

    /**
     * Left empty because RecyclerView sends every bind through the payloads overload below, which
     * does all the binding.
     */
    override fun onBindViewHolder(holder: DownloadedViewHolder, position: Int) {

    }

    override fun onBindViewHolder(holder: DownloadedViewHolder, position: Int, payloads: MutableList<Any>) {
        // bindData hides the spinner first, so a full rebind clears it and only a non-empty
        // payload shows it again.
        holder.bindData(listItem?.get(position))
        if (position == positionItemSelected) {
            holder.setState(true)
        } else {
            holder.setState(false)
        }
        if (payloads.isNotEmpty()) {
            holder.shownWaitingDeleteProgressView()
        }
    }

    /**
     * Does not notify the RecyclerView itself; the chained setters return this so they can be
     * called in one expression.
     */
    fun setData(listItem: List<DownloadedItem>?): DownloadItemAdapter {
        positionItemSelected = -1
        this.listItem = listItem
        return this
    }

    fun setItemClickCallback(callback: (DownloadedItem?) -> Unit): DownloadItemAdapter {
        this.itemClickCallback = callback
        return this
    }

    fun setIconRemoveCallback(callback: (DownloadedItem?) -> Unit): DownloadItemAdapter {
        this.iconRemoveCallback = callback
        return this
    }

    fun notifyRemoveItem(item: DownloadedItem?) {
        val index = listItem?.indexOf(item) ?: -1
        // Items not in the list (another group is shown) are ignored.
        if (index != -1) {
            (listItem as? ArrayList<DownloadedItem>)?.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    fun requestSelectItem(position: Int) {
        val itemCount = listItem?.size ?: 0
        // Positions at or past the list size are ignored: with 3 items, position 2 is accepted and
        // 3 is not; with an empty list, position 0 is rejected.
        if (position <= itemCount - 1) {
            positionItemSelected = position
            notifyItemChanged(position)
            // Unlike requestDisplayItem, this also reports the item through the click callback.
            itemClickCallback(listItem?.get(positionItemSelected))
        }
    }
    fun requestDisplayItem(idItem: Int) {
        listItem?.forEachIndexed { index, downloadedItem ->
            if (downloadedItem.id == idItem) {
                positionItemSelected = index
                notifyItemChanged(positionItemSelected)
                // Non-local return out of requestDisplayItem, so only the first item with a
                // matching id is selected; with no match the selection stays as it was.
                return
            }
        }
    }

    fun notifyShownWaitingDeleteProgressView(item: DownloadedItem?) {
        val index = listItem?.indexOf(item) ?: -1
        if (index != -1) {
            // Any non-empty payload makes onBindViewHolder show the waiting-delete spinner; the
            // payload text itself is never read.
            notifyItemChanged(index, "ShownWaitingDeleteProgressView")
        }
    }


}
