/*
 * Shows course categories in a four-column grid, with an expand/collapse link for any categories
 * beyond the first eight. setData splits the list into a shown part and an extra part, and it must
 * run before inflateViewContent. inflateViewContent inflates the layout into this view, attaches a
 * RikiCourseAdapter built from the shown part and wires up the link. Expanding and collapsing edit
 * the shown list in place and notify the adapter of the matching item range.
 */
package vn.evtaria.riki._re.ui.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.online.CourseCategory
import vn.evtaria.riki._re.ui.screen.online.RikiCourseAdapter

class CollectionsCourseRikiView(context: Context, attrs: AttributeSet) :
    FrameLayout(context, attrs) {

    private var listCategoryOrigin: List<CourseCategory>? = null
    private var listCategoryExpandable: List<CourseCategory>? = null

    /**
     * Eight items fill two rows of the four-column grid.
     */
    private val amountDefault = 8

    fun inflateViewContent(itemClickCallback: ((CourseCategory) -> Unit)): CollectionsCourseRikiView {
        val view = inflate(
            this.context,
            R.layout.layout_course_riki,
            this
        )
        view.findViewById<RecyclerView>(R.id.recyclerViewRikiCourse).layoutManager =
            GridLayoutManager(context, 4)

        view.findViewById<RecyclerView>(R.id.recyclerViewRikiCourse).adapter =
            RikiCourseAdapter().setData(listCategoryOrigin)
                .setItemClickCallback { it?.let(itemClickCallback) }

        // The link and arrow appear only when setData produced extra categories.
        if (listCategoryExpandable != null) {
            view.findViewById<RikiTextView>(R.id.textExpandable).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.arrowExpand).visibility = View.VISIBLE
        } else {
            view.findViewById<RikiTextView>(R.id.textExpandable).visibility = View.GONE
            view.findViewById<ImageView>(R.id.arrowExpand).visibility = View.GONE
        }


        // Inside run, this is the shown list; the click lambda captures it, so each tap sees its
        // current size.
        listCategoryOrigin?.run {
            view.findViewById<RikiTextView>(R.id.textExpandable).setOnSingleClickListener {
                // Size eight means collapsed. With 11 categories, expanding appends the 3 extras
                // and notifies an insert of 3 items at position 8; collapsing removes them,
                // leaving size 8, and notifies a removal of 3 items starting at 8.
                if (this.size == amountDefault) {
                    listCategoryExpandable?.let {
                        (this as ArrayList<CourseCategory>).addAll(it)
                        (view.findViewById<RecyclerView>(R.id.recyclerViewRikiCourse).adapter as RikiCourseAdapter)
                            .notifyItemRangeInserted(amountDefault, it.size)
                        view.findViewById<RikiTextView>(R.id.textExpandable).text =
                            resources.getString(R.string.online_screen_text_collapse)
                        view.findViewById<ImageView>(R.id.arrowExpand)
                            .setImageResource(R.drawable.icon_arrow_up)
                    }
                } else {
                    listCategoryExpandable?.let {
                        (this as ArrayList<CourseCategory>).removeAll(it)
                        (view.findViewById<RecyclerView>(R.id.recyclerViewRikiCourse).adapter as RikiCourseAdapter)
                            .notifyItemRangeRemoved(this.size, it.size)
                        view.findViewById<RikiTextView>(R.id.textExpandable).text =
                            resources.getString(R.string.online_screen_text_expandable)
                        view.findViewById<ImageView>(R.id.arrowExpand)
                            .setImageResource(R.drawable.icon_arrow_down)
                    }
                }
            }
        }

        return this
    }

    /**
     * Lists longer than eight are copied into two new ArrayLists, the first eight and the rest;
     * the ArrayList casts in inflateViewContent rely on this, since they run only when extras
     * exist.
     */
    fun setData(listCategory: List<CourseCategory>): CollectionsCourseRikiView {
        if (listCategory.size > amountDefault) {
            listCategoryOrigin = ArrayList()
            listCategoryExpandable = ArrayList()
            for (index in listCategory.indices) {
                if (index < amountDefault) {
                    (listCategoryOrigin as ArrayList<CourseCategory>).add(listCategory[index])
                } else {
                    (listCategoryExpandable as ArrayList<CourseCategory>).add(listCategory[index])
                }
            }
        } else {
            // With eight or fewer, the given list is kept as it is and there are no extras, so the
            // toggle stays hidden and never casts it.
            listCategoryOrigin = listCategory
            listCategoryExpandable = null
        }
        return this
    }


}
