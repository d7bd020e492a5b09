/*
 * Feeds banner images into a RecyclerView-backed pager, one page per BannerOnline, and loads each
 * thumbnail with Glide. The caller chains setData and setItemClickListener. The click callback is
 * handed to each view holder when it is created, so it must be set before the pager creates its
 * pages, or those holders keep the empty default. A click looks up the banner by the holder's
 * adapter position at the moment of the click.
 */
package vn.evtaria.riki._re.ui.screen.online

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.extensions.bouncingAnimation
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.online.BannerOnline

class BannerViewPagerAdapter :
    RecyclerView.Adapter<BannerViewPagerAdapter.PagerViewHolder>() {
    private var listBanner: List<BannerOnline>? = null
    private var itemClickCallback: (banner: BannerOnline?) -> Unit = {}
    /**
     * With no list yet the count is 1, so one page is created and bound with null; it shows the
     * bare layout until data is set.
     */
    override fun getItemCount(): Int = listBanner?.size ?: 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagerViewHolder {
        return PagerViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_banner, parent, false),
            itemClickCallback
        )
    }

    override fun onBindViewHolder(holder: PagerViewHolder, position: Int) {
        // Only stores nothing new here; it passes whatever the current list holds, or null when no
        // list is set.
        holder.bindBanner(listBanner?.get(position))
    }

    fun setData(listBanner: List<BannerOnline>): BannerViewPagerAdapter {
        this.listBanner = listBanner
        return this
    }

    fun setItemClickListener(itemClickCallback: (banner: BannerOnline?) -> Unit): BannerViewPagerAdapter {
        this.itemClickCallback = itemClickCallback
        return this
    }

    inner class PagerViewHolder(
        itemView: View,
        itemClickCallback: (banner: BannerOnline?) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnSingleClickListener {
                it.bouncingAnimation()
                // If listBanner is still null the callback receives null rather than throwing.
                itemClickCallback(listBanner?.get(this.adapterPosition))
            }
        }

        fun bindBanner(banner: BannerOnline?) {
            banner?.apply {
                Glide.with(itemView.context)
                    .load(thumbnail)
                    .centerCrop()
                    .into(itemView.findViewById<ShapeableImageView>(R.id.imageBanner))
            }
        }
    }
}
