/*
 * A RecyclerView adapter that lists lesson items, shows a lock or completed mark on each, and
 * highlights the selected video row. Callers chain setData, setItemVideoClickCallback and
 * setItemSelected. The callback must be set before any click or setItemSelected call.
 * positionClicked is the selection state shared by binding and click handling: a video click moves
 * it and redraws both the old and new rows. invokeCallbackOnBind defers one callback until the
 * selected row is next bound.
 */
package vn.evtaria.riki._re.ui.screen.courseviewer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_video.view.*

import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.testunit.ItemOfLesson

class VideoAdapter :
    RecyclerView.Adapter<VideoAdapter.ItemVideoViewHolder>() {

    /**
     * Stays null until setData; getItemCount reports 0 meanwhile.
     */
    private var listItemOfLesson: List<ItemOfLesson>? = null
    /**
     * A lateinit read before assignment throws, and both clicks and setItemSelected invoke this.
     */
    private lateinit var itemVideoClickCallback: ((Int, ItemOfLesson?) -> Unit)
    /**
     * -1 means no row is highlighted.
     */
    var positionClicked = -1
    /**
     * One-shot flag: cleared after the callback fires once for the selected row.
     */
    private var invokeCallbackOnBind = false

    override fun getItemCount(): Int {
        return listItemOfLesson?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemVideoViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_video, parent, false)
        return ItemVideoViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemVideoViewHolder, position: Int) {

        holder.bindData(listItemOfLesson?.get(position))
        // Only the row at positionClicked can be highlighted; every other row is drawn unselected.
        if (positionClicked == position) {
            if (invokeCallbackOnBind) {
                itemVideoClickCallback.invoke(position, listItemOfLesson?.get(position))
                invokeCallbackOnBind = false
            }
            val itemOfLesson = listItemOfLesson?.get(position)
            when {
                // An active item is highlighted regardless of its URL.
                itemOfLesson != null && itemOfLesson.isActive == 1 -> holder.setState(
                    true
                )
                listItemOfLesson == null -> {
                    holder.setState(
                        false
                    )
                }
                listItemOfLesson!![position] == null -> {
                    holder.setState(
                        false
                    )
                }
                // For an item that is not active, the highlight depends on the URL: a videoUrl
                // containing "youtube" is highlighted, while any other URL or a null URL is not.
                itemOfLesson?.videoUrl?.contains("youtube") != true -> {
                    holder.setState(
                        false
                    )
                }
                else -> holder.setState(true)
            }
        } else {
            holder.setState(false)
        }
    }

    fun setData(listItemOfLesson: List<ItemOfLesson>): VideoAdapter {
        this.listItemOfLesson = listItemOfLesson
        return this
    }

    fun setItemVideoClickCallback(itemCallback: (Int, ItemOfLesson?) -> Unit): VideoAdapter {
        this.itemVideoClickCallback = itemCallback
        return this
    }

    fun setItemSelected(position: Int, invokeCallbackOnBind: Boolean): VideoAdapter {
        // Only an empty but non-null list reports (-1, null); a null list skips this. The position
        // is stored and notified either way.
        if (listItemOfLesson?.size == 0) {
            itemVideoClickCallback.invoke(-1, null)
        }
        this.positionClicked = position
        this.invokeCallbackOnBind = invokeCallbackOnBind
        notifyItemChanged(position)
        return this
    }

    inner class ItemVideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var itemOfLesson: ItemOfLesson? = null

        init {
            itemView.setOnSingleClickListener {
                // Rows with isActive 0 are locked and ignore clicks; a holder never bound to an
                // item still fires the callback.
                if (itemOfLesson == null || itemOfLesson!!.isActive != 0) {
                    //gọi callback khi một item video bất kì trong list được click
                    itemVideoClickCallback.invoke(adapterPosition, listItemOfLesson?.get(adapterPosition))

                    //empty logic => ko làm gì
                    if (itemOfLesson?.idExercise ?: 0 > 0 || itemOfLesson?.idFlashcard ?: 0 > 0 ||
                        itemOfLesson?.videoUrl == null
                    ) {

                    } else {
                        // change ui
                        notifyItemChanged(positionClicked)
                        // The old row is notified before reassignment so it redraws unselected.
                        // Exercise, flashcard and URL-less rows reach the callback but leave the
                        // highlight unchanged.
                        positionClicked = adapterPosition
                        notifyItemChanged(positionClicked)
                    }


                }
            }
        }

        fun bindData(itemVideo: ItemOfLesson?) {
            // A null item binds nothing, so the views keep whatever they showed before.
            itemVideo?.let {
                itemOfLesson = it
                itemView.titleVideo.text = it.title
                // The lock check comes first, so a locked item shows the lock even if completed is
                // 1.
                when {
                    it.isActive == 0 -> {
                        itemView.iconLockVideo.visibility = View.VISIBLE
                        itemView.iconLockVideo.setImageResource(R.drawable.icon_lock)
                    }
                    it.completed == 1 -> {
                        itemView.iconLockVideo.visibility = View.VISIBLE
                        itemView.iconLockVideo.setImageResource(R.drawable.icon_actived)
                    }
                    else -> {
                        itemView.iconLockVideo.visibility = View.INVISIBLE
                    }
                }
            }
        }

        fun setState(isSelected: Boolean) {
            // Exercise and flashcard rows ignore isSelected and always show their type icon; an
            // exercise id takes precedence when both ids are positive.
            if (itemOfLesson?.idExercise ?: 0 > 0 || itemOfLesson?.idFlashcard ?: 0 > 0) {
                if (itemOfLesson?.idExercise ?: 0 > 0)
                    itemView.imageItem.setImageResource(R.drawable.icon_test_unit)
                else itemView.imageItem.setImageResource(R.drawable.ic_item_flashcard_in_course)
            } else {
                if (isSelected) {
                    itemView.imageItem.setImageResource(R.drawable.icon_item_video_selected)
                    itemView.iconDotSelected.visibility = View.VISIBLE
                    itemView.titleVideo.isSelected = true
                } else {
                    itemView.imageItem.setImageResource(R.drawable.icon_item_video_normal)
                    itemView.iconDotSelected.visibility = View.INVISIBLE
                    itemView.titleVideo.isSelected = false
                }
            }
        }
    }
}
