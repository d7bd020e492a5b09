/*
 * Shows a list of LibraryOnline entries in a RecyclerView, each built from the course item layout
 * with a title, a video count and a Glide-loaded thumbnail. The chained setters store the list,
 * the screen width and a click callback. The width must be set before any view holder is created,
 * because each holder sizes its thumbnail from it once, in its init block.
 */
package vn.evtaria.riki._re.ui.screen.libraryfree

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.extensions.bouncingAnimation
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.online.LibraryOnline
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView

class LFAdapter : RecyclerView.Adapter<LFAdapter.ItemLFViewHolder>() {

    /**
     * Null until setData runs, and getItemCount then reports zero.
     */
    private var listItemLF: List<LibraryOnline>? = null

    /**
     * In pixels, and read only when a view holder is built.
     */
    private var widthScreen = 0

    /**
     * Defaults to a no-op, so a click before setItemClickCallback only plays the bounce animation.
     */
    private var itemClickedCallback: (item: LibraryOnline?) -> Unit = {}

    override fun getItemCount(): Int {
        return listItemLF?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemLFViewHolder {
        return ItemLFViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_course, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ItemLFViewHolder, position: Int) {
        holder.bindData(listItemLF?.get(position))
    }

    /**
     * Swaps the list reference without any notify call; the fragment calls it before attaching the
     * adapter.
     */
    fun setData(listCourseItem: List<LibraryOnline>): LFAdapter {
        this.listItemLF = listCourseItem
        return this
    }

    fun setItemClickCallback(callback: (item: LibraryOnline?) -> Unit): LFAdapter {
        this.itemClickedCallback = callback
        return this
    }

    fun setWidthScreen(width: Int): LFAdapter {
        widthScreen = width
        return this
    }

    /**
     * Inner, so it can read the adapter's width, list and callback.
     */
    inner class ItemLFViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            val thumbnailLayoutParams = itemView.findViewById<ShapeableImageView>(R.id.courseImage)
                .layoutParams as RelativeLayout.LayoutParams
            // Example: a width of 1080 and a large margin of 48 give (1080 - 96) * 0.5625 = 553.5,
            // truncated to 553 pixels.
            thumbnailLayoutParams.height = ((widthScreen -
                    itemView.resources.getDimensionPixelSize(R.dimen.default_margin_large) * 2) * 0.5625f).toInt()
            itemView.findViewById<ShapeableImageView>(R.id.courseImage)
                .layoutParams = thumbnailLayoutParams
            // adapterPosition is read at click time, so the callback gets the item now at this
            // holder's position.
            itemView.setOnSingleClickListener { view ->
                view.bouncingAnimation(true)
                itemClickedCallback(listItemLF?.get(adapterPosition))
            }
            // The shared layout's expiry and progress views are hidden once per holder, and no
            // later step shows them again.
            itemView.findViewById<RikiTextView>(R.id.textExpiredAt).visibility = View.GONE
            itemView.findViewById<ProgressBar>(R.id.courseProgress).visibility = View.GONE
            itemView.findViewById<RikiTextView>(R.id.valueCourseProgress).visibility = View.GONE
        }

        fun bindData(itemLF: LibraryOnline?) {
            // A null item leaves the holder's views unchanged.
            itemLF?.let { item ->
                itemView.findViewById<RikiTextView>(R.id.courseTitle).text = item.title
                itemView.findViewById<RikiTextView>(R.id.courseAmountVideo).text =
                    "${item.numberVideo} videos"
                Glide.with(itemView.context).load(item.thumbnail).centerCrop()
                    .into(itemView.findViewById<ShapeableImageView>(R.id.courseImage))
            }
        }
    }
}
