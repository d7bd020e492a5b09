/*
 * Shows a course's lesson titles as RecyclerView rows and reports the tapped lesson through a
 * callback. setData and setItemClickCallback both return the adapter so they can be chained. Each
 * row's click handler styles that row as selected, animates it and then calls the callback, while
 * bindData resets the title styling and arrow tint when a row is reused.
 */
package vn.evtaria.riki._re.ui.screen.coursecontent

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.extensions.bouncingAnimation
import vn.evtaria.riki._re.base.extensions.changeBackgroundAnimation
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.coursecontent.LessonTitle
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView

class CourseSessionAdapter : RecyclerView.Adapter<CourseSessionAdapter.CourseSessionViewHolder>() {

    /**
     * Null until setData is called, and getItemCount reports zero rows until then.
     */
    private var listLessonTitle: List<LessonTitle>? = null
    /**
     * Defaults to a no-op, so clicks before setItemClickCallback only animate and style the row.
     */
    private var itemCallback: (LessonTitle) -> Unit = {}

    override fun getItemCount(): Int {

        return listLessonTitle?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseSessionViewHolder {

        return CourseSessionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_course_session, parent, false))
    }

    override fun onBindViewHolder(holder: CourseSessionViewHolder, position: Int) {

        holder.bindData(listLessonTitle?.get(position))
    }

    fun setItemClickCallback(callback: (LessonTitle) -> Unit): CourseSessionAdapter {

        itemCallback = callback

        return this
    }

    fun setData(lessonTitles: List<LessonTitle>): CourseSessionAdapter {

        listLessonTitle = lessonTitles

        return this
    }

    inner class CourseSessionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {

            // Set once per holder, so the lesson is looked up by adapterPosition at click time
            // rather than captured at bind time.
            itemView.setOnSingleClickListener {

                it.bouncingAnimation(true)

                // The selected styling is applied to the clicked row before the callback runs.
                // bindData clears it for the row's next lesson.
                itemView.findViewById<RikiTextView>(R.id.titleLesson).isSelected = true

                itemView.findViewById<ImageView>(R.id.iconArrow).setColorFilter(Color.WHITE)

                itemView.findViewById<View>(R.id.viewBackground).changeBackgroundAnimation(android.R.color.white, R.color.app_main_color)

                // With no list set, the callback gets a placeholder lesson with id -1 and an empty
                // title.
                itemCallback(listLessonTitle?.get(adapterPosition) ?: LessonTitle(-1, ""))
            }
        }

        /**
         * A null lesson gives the row null text.
         */
        fun bindData(lesson: LessonTitle?) {

            itemView.findViewById<RikiTextView>(R.id.titleLesson).text = lesson?.title
            itemView.findViewById<RikiTextView>(R.id.titleLesson).isSelected = false
            itemView.findViewById<ImageView>(R.id.iconArrow).clearColorFilter()
        }
    }
}
