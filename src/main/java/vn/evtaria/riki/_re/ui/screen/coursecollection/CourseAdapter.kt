/*
 * Shows course cards in a RecyclerView with a title, teachers, video count, a thumbnail, a
 * course-type label, a VIP badge, an expiry date and progress. The screen width, the list and the
 * click callback are set through setters that return the adapter for chaining. The width must be
 * set before view holders are created, because each holder sizes its image once in its
 * initializer. setData stores the list without notifying the adapter.
 */
package vn.evtaria.riki._re.ui.screen.coursecollection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.extensions.bouncingAnimation
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.coursecollection.CourseItem
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView

class CourseAdapter : RecyclerView.Adapter<CourseAdapter.CourseViewHolder>() {

    /**
     * Null until setData is called, and getItemCount then reports 0.
     */
    private var listCourseItem: List<CourseItem>? = null
    /**
     * Read only when a view holder is created, to derive the thumbnail height.
     */
    private var widthScreen: Int = 0
    /**
     * Defaults to a no-op, so a click before setItemClickCallback only plays the bounce animation.
     */
    private var itemClickedCallback: (CourseItem?) -> Unit = {}

    override fun getItemCount(): Int = listCourseItem?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_course, parent, false)
        return CourseViewHolder(view)
    }

    override fun onBindViewHolder(holder: CourseViewHolder, position: Int) {
        // The list is non-null here whenever getItemCount was above 0.
        holder.bindData(listCourseItem?.get(position))
    }

    inner class CourseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // 16:9 image spanning the screen width minus the side margins
            val params = itemView.findViewById<ShapeableImageView>(R.id.courseImage).layoutParams as RelativeLayout.LayoutParams
            // Worked example: a width of 1080 and a margin of 48 give (1080 - 96) * 0.5625 =
            // 553.5, which toInt truncates to 553.
            params.height = ((widthScreen - itemView.resources.getDimensionPixelSize(R.dimen.default_margin_large) * 2) * 0.5625f).toInt()
            itemView.findViewById<ShapeableImageView>(R.id.courseImage).layoutParams = params
            itemView.setOnSingleClickListener {
                it.bouncingAnimation(true)
                // Looks up the item by the holder's position at click time, not by the position it
                // was bound with.
                itemClickedCallback(listCourseItem?.get(this.adapterPosition))
            }
        }

        fun bindData(courseItem: CourseItem?) {
            // A null item skips every assignment, so recycled views keep whatever they showed
            // before.
            courseItem?.run {

                itemView.findViewById<RikiTextView>(R.id.courseTitle).text = title
                // Strips the brackets from the printed form, so a list printing as [A, B] becomes
                // "A, B". An empty list yields "", which clears the label.
                val teacherName = teachers.toString().replace("[", "").replace("]", "")
                if (teacherName.isNotEmpty()) {
                    itemView.findViewById<RikiTextView>(R.id.textTeachers).text = "Giảng viên: $teacherName"
                } else {
                    itemView.findViewById<RikiTextView>(R.id.textTeachers).text = ""
                }
                itemView.findViewById<RikiTextView>(R.id.courseAmountVideo).text = "$numberVideo videos"

                Glide.with(itemView.context)
                    .load(thumbnail)
                    .centerCrop()
                    .into(itemView.findViewById<ShapeableImageView>(R.id.courseImage))

                // A null courseType, or any value other than "1" or "0", hides the description.
                itemView.findViewById<RikiTextView>(R.id.textCourseDescription).visibility = View.GONE
                courseType?.let {
                    when {
                        it.contentEquals("1") -> {
                            itemView.findViewById<RikiTextView>(R.id.textCourseDescription).visibility = View.VISIBLE
                            itemView.findViewById<RikiTextView>(R.id.textCourseDescription).text = "Khoá chính"
                        }
                        it.contentEquals("0") -> {
                            itemView.findViewById<RikiTextView>(R.id.textCourseDescription).visibility = View.VISIBLE
                            itemView.findViewById<RikiTextView>(R.id.textCourseDescription).text = "Khoá bổ trợ"
                        }
                    }
                }

                // A value of 1 shows the VIP icon and 2 the VIP-plus icon. Any other value hides
                // the badge with INVISIBLE, which keeps its layout space.
                itemView.findViewById<ImageView>(R.id.vipView).visibility = when {
                    vip == 1.toByte() -> {
                        itemView.findViewById<ImageView>(R.id.vipView).setImageResource(R.drawable.icon_course_vip)
                        View.VISIBLE
                    }
                    vip == 2.toByte() -> {
                        itemView.findViewById<ImageView>(R.id.vipView).setImageResource(R.drawable.icon_course_vip_plus)
                        View.VISIBLE
                    }
                    else -> {
                        View.INVISIBLE
                    }
                }

                itemView.findViewById<RikiTextView>(R.id.textExpiredAt).text = "Hết hạn: $expiredAt"
                // The bar and the label treat a null progress as 0.
                itemView.findViewById<ProgressBar>(R.id.courseProgress).progress =  progress ?: 0
                itemView.findViewById<RikiTextView>(R.id.valueCourseProgress).text = "Tiến trình học: ${progress ?: 0}%"

            }
        }
    }

    /**
     * Replaces the list reference only, so the caller must refresh the adapter for the change to
     * appear.
     */
    fun setData(listCourseItem: List<CourseItem>): CourseAdapter {
        this.listCourseItem = listCourseItem
        return this
    }

    fun setItemClickCallback(callback: (CourseItem?) -> Unit): CourseAdapter {
        this.itemClickedCallback = callback
        return this
    }


    /**
     * Affects only holders created afterwards, because each holder computes its image height once.
     */
    fun setWidthScreen(width: Int): CourseAdapter {
        this.widthScreen = width
        return this
    }
}
