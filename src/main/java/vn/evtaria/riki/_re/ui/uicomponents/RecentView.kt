/*
 * Fills a LinearLayout with one inflated card per recent video, showing its title, its course and
 * a Glide-loaded thumbnail, and reports taps through a callback. Each setData call first removes
 * the old cards, so repeated calls replace the content rather than append to it. After filling, it
 * adds an outer margin before the first card and after the last card. It then makes the view
 * visible, even when the list is null or empty.
 */
package vn.evtaria.riki._re.ui.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView

import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.extensions.bouncingAnimation
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.online.RecentVideo

class RecentView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    init {
        inflate(context, R.layout.layout_recent, this)
    }

    fun setData(
        listData: List<RecentVideo>?,
        itemClickCallback: (RecentVideo) -> Unit
    ): RecentView {
        // Clearing first means a second call with a shorter list leaves no stale cards behind.
        findViewById<LinearLayout>(R.id.recentVideoCollectionView).removeAllViews()
        listData?.let { list ->
            list.forEach { video ->
                val layoutItem = inflate(context, R.layout.item_recent_video, null)
                layoutItem.findViewById<RikiTextView>(R.id.titleRecentVideo).text = video.title
                layoutItem.findViewById<RikiTextView>(R.id.courseRecentVideo).text = video.course
                // A tap bounces the thumbnail, then passes this card's video to the caller.
                layoutItem.setOnSingleClickListener {
                    it.findViewById<ShapeableImageView>(R.id.imageRecentVideo)
                        .bouncingAnimation(true)
                    itemClickCallback(video)
                }
                // Glide is tied to the card's own image view and center-crops the thumbnail into
                // it.
                Glide.with(layoutItem.findViewById<ShapeableImageView>(R.id.imageRecentVideo))
                    .load(video.thumbnail)
                    .centerCrop()
                    .into(layoutItem.findViewById(R.id.imageRecentVideo))
                findViewById<LinearLayout>(R.id.recentVideoCollectionView).addView(layoutItem)
            }
        }

        // Outer margins go on the first and last items only
        if (findViewById<LinearLayout>(R.id.recentVideoCollectionView).childCount > 0) {
            (findViewById<LinearLayout>(R.id.recentVideoCollectionView).getChildAt(
                findViewById<LinearLayout>(R.id.recentVideoCollectionView).childCount - 1
            ).layoutParams as LinearLayout.LayoutParams).apply {
                // The edited params are assigned back to the last card so its layout is redone
                // with the new end margin.
                marginEnd = context.resources.getDimensionPixelSize(R.dimen.default_margin_normal)
            }.also {
                findViewById<LinearLayout>(R.id.recentVideoCollectionView).getChildAt(
                    findViewById<LinearLayout>(R.id.recentVideoCollectionView).childCount - 1
                ).layoutParams =
                    it
            }

            // The first card gets the start margin. With a single card, that card receives both
            // margins.
            findViewById<LinearLayout>(R.id.recentVideoCollectionView).getChildAt(0).layoutParams =
                (findViewById<LinearLayout>(R.id.recentVideoCollectionView).getChildAt(0).layoutParams as LinearLayout.LayoutParams).apply {
                    marginStart = context.resources.getDimensionPixelSize(R.dimen.default_margin_normal)
                }
        }

        // Made visible unconditionally, even when no cards were added.
        this.visibility = View.VISIBLE
        return this
    }

}
