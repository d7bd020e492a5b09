/*
 * Shows tutorial thumbnails in a RecyclerView. setData stores the list. Each row inflates
 * item_tutorial, and Glide loads that tutorial's thumbnail into the row's imageGuide view.
 */
package vn.evtaria.riki._re.ui.screen.tutorial

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import vn.evtaria.riki.R
import vn.evtaria.riki._re.domain.entities.tutorial.Tutorial

class TutorialAdapter : RecyclerView.Adapter<TutorialAdapter.TutorialViewHolder>() {

    /**
     * Stays null until setData runs, so getItemCount reports 0 and no rows are bound before then.
     */
    private var listTutorials: MutableList<Tutorial>? = null

    override fun getItemCount(): Int {
        return listTutorials?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TutorialViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_tutorial, parent, false)
        return TutorialViewHolder(view)
    }

    override fun onBindViewHolder(holder: TutorialViewHolder, position: Int) {
        // If the list is null, the safe call passes null to bindData.
        holder.bindData(listTutorials?.get(position))
    }

    inner class TutorialViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData (tutorial: Tutorial?) {
            Glide.with(itemView.context).load(tutorial?.thumbnail).into(itemView.findViewById<ImageView>(R.id.imageGuide))
        }
    }

    /**
     * Stores the caller's list by reference, not a copy, and returns this so the call can be
     * chained.
     */
    fun setData (listTutorials: MutableList<Tutorial>) : TutorialAdapter {
        this.listTutorials = listTutorials
        return this
    }
}
