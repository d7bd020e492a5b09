/*
 * Shows a ranking list in a RecyclerView where the first row uses a large top-one layout and every
 * later row uses a compact row layout. setData stores the list and getItemViewType picks a layout
 * from the position alone. onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * casts the holder by view type and passes the chart at that position to its bindData. Images load
 * through Glide, and text colours switch on each chart's highlight flag.
 */
package vn.evtaria.riki._re.ui.screen.ranking

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.item_ranking_top1.view.*
import kotlinx.android.synthetic.main.item_ranking_top_chicken.view.*
import vn.evtaria.riki.R
import vn.evtaria.riki._re.domain.entities.ranking.Chart

class RankingAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * When this is null, getItemCount returns 0, so no rows are created or bound.
     */
    private var listCharts: List<Chart>? = null

    inner class RankingTopChickenViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(chart: Chart?) {
            Glide.with(itemView.imageAvatar)
                .load(chart?.avatarUrl)
                .into(itemView.imageAvatar)
            itemView.textName.setText(chart?.name)
            itemView.textScore.setText(chart?.score)
            // Ranks 2 and 3 show an image badge, and any other rank, including null, shows the
            // number as text. Each branch sets both visibilities because a recycled row keeps
            // whatever state its previous chart left.
            when(chart?.rank) {
                2 -> {
                    itemView.textViewRank.visibility = View.INVISIBLE
                    itemView.imageRank.visibility = View.VISIBLE
                    Glide.with(itemView.imageRank).load(R.drawable.icon_rank2).into(itemView.imageRank)
                }
                3 -> {
                    itemView.textViewRank.visibility = View.INVISIBLE
                    itemView.imageRank.visibility = View.VISIBLE
                    Glide.with(itemView.imageRank).load(R.drawable.icon_rank3).into(itemView.imageRank)
                }
                else -> {
                    itemView.imageRank.visibility = View.INVISIBLE
                    itemView.textViewRank.visibility = View.VISIBLE
                    itemView.textViewRank.setText(chart?.rank?.toString())
                }
            }
            // Only highlight 1 turns the name and rank text pink. Every other value sets the
            // default colour again, so a recycled row does not keep an earlier pink.
            when(chart?.highlight) {
                1 -> {
                    itemView.textName.setTextColor(ContextCompat.getColor(itemView.context, R.color.app_pink_color))
                    itemView.textViewRank.setTextColor(ContextCompat.getColor(itemView.context, R.color.app_pink_color))
                }
                else -> {
                    itemView.textName.setTextColor(ContextCompat.getColor(itemView.context, R.color.color_text_default))
                    itemView.textViewRank.setTextColor(ContextCompat.getColor(itemView.context, R.color.color_text_default))
                }
            }
        }
    }

    inner class RankingTop1ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(chart: Chart?) {
            Glide.with(itemView.avatarTop1)
                .load(chart?.avatarUrl)
                .into(itemView.avatarTop1)
            itemView.nameTop1.setText(chart?.name)
            itemView.scoreTop1.setText(chart?.score)

            // This holder shows no rank, so only the name colour follows the highlight flag.
            if(chart?.highlight == 1) {
                itemView.nameTop1.setTextColor(ContextCompat.getColor(itemView.context, R.color.app_pink_color))
            } else itemView.nameTop1.setTextColor(ContextCompat.getColor(itemView.context, R.color.color_text_default))

            Glide.with(itemView.imageBackgroundTop1).load(R.drawable.image_background_top1).centerCrop().into(itemView.imageBackgroundTop1)
        }

    }

    override fun getItemCount(): Int {
        return listCharts?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            TOP1 -> RankingTop1ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ranking_top1,parent, false))
            else -> RankingTopChickenViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ranking_top_chicken,parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder.itemViewType) {
            TOP1 -> {
                // The cast holds because getItemViewType and onCreateViewHolder map the same
                // constants to the same holder classes.
                holder as RankingTop1ViewHolder
                val chart = listCharts?.get(position)
                holder.bindData(chart)
            }
            TOP_CHICKEN -> {
                holder as RankingTopChickenViewHolder
                val chart = listCharts?.get(position)
                holder.bindData(chart)
            }
        }
    }


    /**
     * Only replaces the stored list, and returns this adapter so the call can be chained.
     */
    fun setData(listCharts: List<Chart>?): RankingAdapter {
        this.listCharts = listCharts

        return this

    }

    /**
     * Position 0 gets TOP1 whatever its chart's rank is. For example, a list of 5 charts gives one
     * TOP1 row and four TOP_CHICKEN rows.
     */
    override fun getItemViewType(position: Int): Int {
        return when(position) {
            0 -> TOP1
            else -> TOP_CHICKEN
        }
    }

    companion object {
        const val TOP1 = 1102
        const val TOP_CHICKEN = -1102
    }

}
