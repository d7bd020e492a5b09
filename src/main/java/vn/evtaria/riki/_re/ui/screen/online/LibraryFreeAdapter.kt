/*
 * Shows up to four free library items in a RecyclerView, each with a title, a video count and a
 * thumbnail loaded by Glide. setData stores the list and caps the row count. setItemClickListener
 * stores the callback, which onCreateViewHolder then passes into each new holder, so both setters
 * must run before rows are created. A click plays a bounce animation, then looks up the item in
 * the stored list by the holder's adapter position.
 */
package vn.evtaria.riki._re.ui.screen.online

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.extensions.bouncingAnimation
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.online.LibraryOnline
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView

class LibraryFreeAdapter :
    RecyclerView.Adapter<LibraryFreeAdapter.ItemFreeViewHolder>() {
    private lateinit var listItemFreeOfLibrary: List<LibraryOnline>
    private var itemClickCallback: ((LibraryOnline) -> Unit) = {}
    /**
     * Row count reported to RecyclerView; setData replaces it with the capped list size.
     */
    private var sizeItem = MAX_SIZE

    companion object {
        const val MAX_SIZE = 4
    }

    override fun getItemCount(): Int {
        return sizeItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemFreeViewHolder =
        ItemFreeViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_library_free, parent, false),
            itemClickCallback
        )

    override fun onBindViewHolder(holder: ItemFreeViewHolder, position: Int) {
        holder.bindData(listItemFreeOfLibrary[position])
    }

    fun setData(listItemFreeOfLibrary: List<LibraryOnline>): LibraryFreeAdapter {
        this.listItemFreeOfLibrary = listItemFreeOfLibrary
        // Caps the rows at MAX_SIZE: 10 items give 4 rows, 2 items give 2, and an empty list gives
        // 0.
        sizeItem = minOf(listItemFreeOfLibrary.size, MAX_SIZE)
        return this
    }

    fun setItemClickListener(itemClickCallback: (item: LibraryOnline) -> Unit): LibraryFreeAdapter {
        this.itemClickCallback = itemClickCallback
        return this
    }

    inner class ItemFreeViewHolder(
        itemView: View, itemClickCallback: ((LibraryOnline) -> Unit)
    ) : RecyclerView.ViewHolder(itemView) {
        init {
            // Keep the thumbnail at a 16:9 aspect ratio of the item width
            val layoutParam =
                itemView.findViewById<ImageView>(R.id.imageContent).layoutParams as RelativeLayout.LayoutParams
            // The height is the configured item width times 9/16; for example, a width of 320px
            // gives a height of 180px.
            layoutParam.height =
                (itemView.context.resources.getDimensionPixelSize(R.dimen.online_screen_item_free_library_width) * 9 / 16F).toInt()
            // Assigning the params back makes the view apply the new height.
            itemView.findViewById<ImageView>(R.id.imageContent).layoutParams = layoutParam

            itemView.setOnSingleClickListener {
                it.bouncingAnimation()
                itemClickCallback(listItemFreeOfLibrary[this.adapterPosition])
            }

        }

        fun bindData(itemLibrary: LibraryOnline?) {
            itemLibrary?.apply {
                itemView.findViewById<RikiTextView>(R.id.textTitleContent).text = title
                itemView.findViewById<RikiTextView>(R.id.textAmountVideos).text =
                    "${numberVideo} videos"
                Glide.with(itemView.context)
                    .load(thumbnail)
                    .centerCrop()
                    .into(itemView.findViewById<ImageView>(R.id.imageContent))
            }
        }
    }

}
