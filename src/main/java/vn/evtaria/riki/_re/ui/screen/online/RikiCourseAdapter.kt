/*
 * Lists course categories in a RecyclerView; each row shows a title, an optional image loaded by
 * Glide and a "new" badge. Each holder remembers the category it was last bound to and passes it
 * to the adapter's callback on click. The callback is read at click time, so setItemClickCallback
 * can be called before or after rows exist. A null list gives zero rows.
 */
package vn.evtaria.riki._re.ui.screen.online

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.online.CourseCategory

class RikiCourseAdapter : RecyclerView.Adapter<RikiCourseAdapter.RikiCourseViewHolder>() {
    private var listCategory: List<CourseCategory>? = null
    private var itemClickCallback: (category: CourseCategory?) -> Unit = {}
    override fun getItemCount(): Int = listCategory?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RikiCourseViewHolder =
        RikiCourseViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_riki_couse, parent, false)
        )

    override fun onBindViewHolder(holder: RikiCourseViewHolder, position: Int) {
        holder.bindData(listCategory?.get(position))
    }

    fun setData(listCategory: List<CourseCategory>?): RikiCourseAdapter {
        this.listCategory = listCategory
        return this
    }

    fun setItemClickCallback(callback: (category: CourseCategory?) -> Unit): RikiCourseAdapter {
        this.itemClickCallback = callback
        return this
    }

    inner class RikiCourseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Kept per holder so that a click reports the category shown now, not the one present at
         * creation; it stays null until the first bind.
         */
        private var courseCategory: CourseCategory? = null

        init {
            itemView.setOnSingleClickListener {
                itemClickCallback(courseCategory)
            }
        }

        fun bindData(courseCategory: CourseCategory?) {
            this.courseCategory = courseCategory

            // A null category or title leaves the text empty.
            itemView.findViewById<TextView>(R.id.textFlashcard).text = courseCategory?.title
            courseCategory?.image?.apply {
                // Passing the view to Glide ties the image request to that view's lifecycle.
                Glide.with(itemView.findViewById<ImageView>(R.id.buttonFlashcard))
                    .load(this).apply {
                        this.into(itemView.findViewById<ImageView>(R.id.buttonFlashcard))
                    }
            }

            // contentEquals on a nullable value is true only for exactly "1"; a null course or any
            // other value hides the badge.
            if (courseCategory?.course.contentEquals("1")){
                itemView.findViewById<TextView>(R.id.notifyIsNewItem).visibility = View.VISIBLE
            }else{
                // INVISIBLE rather than GONE keeps the badge's space, so rows keep the same layout
                // whether or not the badge shows.
                itemView.findViewById<TextView>(R.id.notifyIsNewItem).visibility = View.INVISIBLE
            }
        }
    }

}
