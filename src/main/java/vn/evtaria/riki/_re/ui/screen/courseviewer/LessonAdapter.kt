/*
 * Shows a list of lessons, each an expandable row whose header shows the title and progress and
 * whose nested VideoAdapter lists the lesson's items. Tapping a header toggles that row's flag in
 * listPositionHasExpanded, animates the row height and restyles the header; bindData later
 * reapplies the same state with no animation when the row is rebound. positionVideoSelected holds
 * the selected row and item; it is set by video clicks or setItemSelected, restored on bind and
 * used for a one-time auto-expand. Completion events arrive as payloads ("VIDEO_COMPLETED" or
 * "EXERCISE_COMPLETED") that refresh progress and one nested cell. setData must be called before
 * binding, and the click callback must be set before any item is tapped, since both are lateinit.
 */
package vn.evtaria.riki._re.ui.screen.courseviewer

import android.animation.ValueAnimator
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.courseviewer.Lesson
import vn.evtaria.riki._re.domain.entities.testunit.ItemOfLesson
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView

class LessonAdapter : RecyclerView.Adapter<LessonAdapter.ItemLessonViewHolder>() {

    /**
     * Stays null until setData, so getItemCount reports 0 and bindData receives null until then.
     */
    private var listLesson: List<Lesson>? = null
    lateinit var itemVideoClickCallback: (ItemOfLesson?, Lesson?) -> Unit
    /**
     * Ensures the bound row holding the selected video is auto-expanded once, not again each time
     * it is rebound.
     */
    private var didAutoExpand = false

    /**
     * One flag per lesson row, sized and reset to false by setData; holders index it by
     * adapterPosition.
     */
    lateinit var listPositionHasExpanded: Array<Boolean>

    /**
     * First is the lesson row, second the item index inside that lesson; -1 in first means no
     * selection.
     */
    var positionVideoSelected = Pair<Int, Int>(-1, -1)
    private var positionExerciseSelected = Pair<Int, Int>(-1, -1)

    override fun getItemCount(): Int {
        return listLesson?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemLessonViewHolder {
        return ItemLessonViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_lesson, parent, false)
        )
    }

    inner class ItemLessonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Collapsed row height; the expanded height adds collectionHeight to it.
         */
        private var originalHeight =
            itemView.resources.getDimensionPixelSize(R.dimen.course_viewer_screen_item_lesson_height)
        private var collectionHeight = 0

        private var lesson: Lesson? = null

        init {
            // Header background starts transparent, matching the collapsed state.
            itemView.findViewById<View>(R.id.backgroundHeader).alpha = 0f

            itemView.setOnSingleClickListener {
                // Flips the stored flag first so the height animation and header style below both
                // read the new state.
                listPositionHasExpanded[adapterPosition] = !listPositionHasExpanded[adapterPosition]
                expandOrCollapseRecyclerViewWithAnim(listPositionHasExpanded[adapterPosition])
                setupState(listPositionHasExpanded[adapterPosition])
            }
        }

        fun bindData(lesson: Lesson?) {
            this.lesson = lesson
            // Height of the expanded list is one video-row height per item plus a normal margin,
            // e.g. 3 items of 60px with a 16px margin gives 196px.
            lesson?.let { boundLesson ->
                collectionHeight =
                    boundLesson.listItemOfLesson.size * itemView.context.resources.getDimensionPixelSize(
                        R.dimen.course_viewer_screen_item_video_height
                    )

                collectionHeight += itemView.context.resources.getDimensionPixelSize(R.dimen.default_margin_normal)


                itemView.findViewById<RikiTextView>(R.id.lessonTitle).text = boundLesson.title
                itemView.findViewById<RecyclerView>(R.id.collectionVideos).layoutManager =
                    LinearLayoutManager(itemView.context)
                itemView.findViewById<RecyclerView>(R.id.collectionVideos).adapter =
                    VideoAdapter().setData(boundLesson.listItemOfLesson).setItemVideoClickCallback { position, itemOfLesson ->
                        itemView.findViewById<RecyclerView>(R.id.collectionVideos).post {
                            // When the tapped item sits in another row than the previous
                            // selection, that old row is rebound; this work is posted to run after
                            // the current frame.
                            if (adapterPosition != positionVideoSelected.first) {
                                notifyItemChanged(positionVideoSelected.first)
                            }

                            // Only items without a positive idExercise move the selection; tapping
                            // an exercise keeps the previous video selected but still fires the
                            // callback.
                            if ((itemOfLesson?.idExercise ?: 0) <= 0) {
                                positionVideoSelected =
                                    Pair(adapterPosition, position)
                            }
                            itemVideoClickCallback.invoke(itemOfLesson, boundLesson)
                        }
                    }


                // The progress views are only made visible here; a null progress hides them, so a
                // recycled row does not keep the previous lesson's progress.
                boundLesson.progress?.let {
                    itemView.findViewById<ProgressBar>(R.id.lessonProgress).visibility =
                        View.VISIBLE
                    itemView.findViewById<RikiTextView>(R.id.valueLessonProgress).visibility =
                        View.VISIBLE
                    itemView.findViewById<ProgressBar>(R.id.lessonProgress).progress =
                        boundLesson.progress ?: 0
                    itemView.findViewById<RikiTextView>(R.id.valueLessonProgress).text =
                        "${boundLesson.progress}%"
                } ?: run {
                    itemView.findViewById<ProgressBar>(R.id.lessonProgress).visibility = View.GONE
                    itemView.findViewById<RikiTextView>(R.id.valueLessonProgress).visibility = View.GONE
                }
            }

            // Reapplies the stored selection after rebinding, passing false where selectedVideo
            // passes true.
            if (positionVideoSelected.first == adapterPosition)
                (itemView.findViewById<RecyclerView>(R.id.collectionVideos).adapter as VideoAdapter).setItemSelected(
                    positionVideoSelected.second, false
                )

            // A collapsed row whose list is still visible is snapped back to the collapsed look
            // and height; a collapsed row whose list is already hidden is left unchanged.
            if (listPositionHasExpanded[adapterPosition].not() && itemView.findViewById<RecyclerView>(
                    R.id.collectionVideos
                ).visibility == View.VISIBLE
            ) {
                itemView.findViewById<RecyclerView>(R.id.collectionVideos).visibility = View.GONE
                itemView.findViewById<RikiTextView>(R.id.lessonTitle).isSelected = false
                itemView.findViewById<RikiTextView>(R.id.valueLessonProgress).isSelected = false
                itemView.findViewById<ProgressBar>(R.id.lessonProgress).isSelected = false

                itemView.findViewById<View>(R.id.backgroundHeader).alpha = 0f
                itemView.findViewById<ImageView>(R.id.lessonIconArrow).rotation = 270f
                itemView.findViewById<ImageView>(R.id.lessonIconArrow)
                    .setColorFilter(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.app_gray_dark_color
                        ), PorterDuff.Mode.SRC_IN
                    )
                itemView.layoutParams.height = originalHeight
                itemView.requestLayout()
            } else if (listPositionHasExpanded[adapterPosition]) {
                itemView.findViewById<RecyclerView>(R.id.collectionVideos).visibility =
                    View.VISIBLE
                itemView.findViewById<RikiTextView>(R.id.lessonTitle).isSelected = true
                itemView.findViewById<RikiTextView>(R.id.valueLessonProgress).isSelected = true
                itemView.findViewById<ProgressBar>(R.id.lessonProgress).isSelected = true

                itemView.findViewById<View>(R.id.backgroundHeader).alpha = 1f
                itemView.findViewById<ImageView>(R.id.lessonIconArrow).rotation = 90f
                itemView.findViewById<ImageView>(R.id.lessonIconArrow)
                    .setColorFilter(
                        ContextCompat.getColor(
                            itemView.context,
                            android.R.color.white
                        ), PorterDuff.Mode.SRC_IN
                    )
                itemView.layoutParams.height = originalHeight + collectionHeight
                itemView.requestLayout()
            }
        }

        /**
         * Only restyles the header; the height change is done separately by
         * expandOrCollapseRecyclerViewWithAnim. The arrow turns to 90 degrees when expanding and
         * to 270 when collapsing, over 300 ms.
         */
        fun setupState(isExpand: Boolean) {
            if (isExpand) {
                itemView.findViewById<RikiTextView>(R.id.lessonTitle).isSelected = true
                itemView.findViewById<RikiTextView>(R.id.valueLessonProgress).isSelected = true
                itemView.findViewById<ProgressBar>(R.id.lessonProgress).isSelected = true

                // Alpha is reset to 0 before fading in, so the fade always starts from
                // transparent; collapsing fades out from the current alpha instead.
                itemView.findViewById<View>(R.id.backgroundHeader).alpha = 0f
                itemView.findViewById<View>(R.id.backgroundHeader).animate().alpha(1f)
                    .setDuration(300).start()
                itemView.findViewById<ImageView>(R.id.lessonIconArrow).animate().rotation(90f)
                    .setDuration(300).start()
                itemView.findViewById<ImageView>(R.id.lessonIconArrow)
                    .setColorFilter(
                        ContextCompat.getColor(
                            itemView.context,
                            android.R.color.white
                        ), PorterDuff.Mode.SRC_IN
                    )
            } else {
                itemView.findViewById<RikiTextView>(R.id.lessonTitle).isSelected = false
                itemView.findViewById<RikiTextView>(R.id.valueLessonProgress).isSelected = false
                itemView.findViewById<ProgressBar>(R.id.lessonProgress).isSelected = false

                itemView.findViewById<View>(R.id.backgroundHeader).animate().alpha(0f)
                    .setDuration(300).start()
                itemView.findViewById<ImageView>(R.id.lessonIconArrow).animate().rotation(270f)
                    .setDuration(300).start()
                itemView.findViewById<ImageView>(R.id.lessonIconArrow)
                    .setColorFilter(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.app_gray_dark_color
                        ), PorterDuff.Mode.SRC_IN
                    )
            }
        }

        fun selectedVideo(position: Int) {
            (itemView.findViewById<RecyclerView>(R.id.collectionVideos).adapter as VideoAdapter).setItemSelected(
                position,
                true
            )
        }

        /**
         * Animates the row height over 500 ms between originalHeight and originalHeight +
         * collectionHeight. When expanding, the nested list is made visible before the row grows;
         * when collapsing it stays visible, and bindData hides it once the row is rebound
         * collapsed.
         */
        fun expandOrCollapseRecyclerViewWithAnim(isExpand: Boolean) {
            val animator = if (isExpand) {
                itemView.findViewById<RecyclerView>(R.id.collectionVideos).visibility =
                    View.VISIBLE
                itemView.findViewById<RecyclerView>(R.id.collectionVideos).isEnabled = true
                ValueAnimator.ofInt(
                    originalHeight,
                    originalHeight + collectionHeight
                )

            } else {
                ValueAnimator.ofInt(
                    originalHeight +
                            collectionHeight,
                    originalHeight
                )
            }


            animator.duration = 500
            animator.interpolator = AccelerateDecelerateInterpolator()
            // Each animation frame writes the current height into the layout params and asks for a
            // new layout.
            animator.addUpdateListener { animation ->
                val newHeight = animation.animatedValue as Int
                itemView.layoutParams.height = newHeight
                itemView.requestLayout()
            }
            animator.start()
        }


        /**
         * Reads the lesson's progress again and rebinds the cell at the selected video index.
         */
        fun notifyItemVideoCompleted() {
            calculationProgress()
            (itemView.findViewById<RecyclerView>(R.id.collectionVideos)
                .adapter as VideoAdapter)
                .notifyItemChanged(
                    positionVideoSelected.second
                )
        }

        /**
         * Rebinds the cell that the adapter's notifyItemExerciseCompleted found and stored in
         * positionExerciseSelected.
         */
        fun notifyItemExerciseCompleted() {
            calculationProgress()
            (itemView.findViewById<RecyclerView>(R.id.collectionVideos)
                .adapter as VideoAdapter)
                .notifyItemChanged(
                    positionExerciseSelected.second
                )
        }

        /**
         * Computes nothing itself; it shows whatever progress the bound Lesson holds now, and
         * leaves the views untouched when progress is null.
         */
        private fun calculationProgress() {
            lesson?.let {
                it.progress?.let { progress ->
                    itemView.findViewById<ProgressBar>(R.id.lessonProgress).progress =
                        progress
                    itemView.findViewById<RikiTextView>(R.id.valueLessonProgress).text =
                        "${progress}%"
                }
            }
        }


    }

    /**
     * Left empty because all binding happens in the payload overload below, which RecyclerView
     * calls for every bind.
     */
    override fun onBindViewHolder(holder: ItemLessonViewHolder, position: Int) {
        //nothing
    }

    override fun onBindViewHolder(
        holder: ItemLessonViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // The row is fully rebound even for payload updates, then the payload only adds the
        // progress and cell refresh.
        holder.bindData(listLesson?.get(position))
        if (payloads.isNotEmpty()) {
            val keyPayload = payloads[0].toString()

            // Only the first payload is read; any key other than "VIDEO_COMPLETED" is treated as
            // an exercise completion.
            if (keyPayload == "VIDEO_COMPLETED") {
                holder.notifyItemVideoCompleted()
            } else {
                holder.notifyItemExerciseCompleted()
            }
        }

        // Runs once, for the row that holds the initially selected video, and waits 400 ms before
        // expanding it, marking its flag and selecting the video.
        if (didAutoExpand.not() and (positionVideoSelected.first == position)) {
            didAutoExpand = true
            holder.itemView.postDelayed({
                listPositionHasExpanded[positionVideoSelected.first] = true
                holder.expandOrCollapseRecyclerViewWithAnim(true)
                holder.setupState(true)
                holder.selectedVideo(positionVideoSelected.second)
            }, 400)
        }
    }

    /**
     * Replaces the list and resets every row to collapsed, then returns the adapter so setup calls
     * can be chained.
     */
    fun setData(listLesson: List<Lesson>): LessonAdapter {
        this.listLesson = listLesson
        listPositionHasExpanded = Array(listLesson.size) {
            false
        }
        return this
    }

    fun setItemVideoClickCallback(itemCallback: (ItemOfLesson?, Lesson?) -> Unit): LessonAdapter {
        this.itemVideoClickCallback = itemCallback
        return this
    }

    /**
     * Sets the selection that bind restores and that the auto-expand in onBindViewHolder uses.
     */
    fun setItemSelected(position: Pair<Int, Int>): LessonAdapter {
        this.positionVideoSelected = position
        return this
    }

    /**
     * Only sends the payload to the selected video's row; it does not change any completed flag or
     * progress value.
     */
    fun notifyItemVideoCompleted() {
        notifyItemChanged(this.positionVideoSelected.first, "VIDEO_COMPLETED")
    }

    /**
     * Searches every lesson for the finished item. When the given item has a positive idFlashcard,
     * matching is by idFlashcard, otherwise by id.
     */
    fun notifyItemExerciseCompleted(itemOfLesson: ItemOfLesson?) {
        listLesson?.let { items ->
            for (i in items.indices){
                for (j in items[i].listItemOfLesson.indices){
                    val isFlashcardWord = (itemOfLesson?.idFlashcard ?: -1) > 0
                    var isEqualItem = false

                    if (isFlashcardWord){
                        isEqualItem = items[i].listItemOfLesson[j].idFlashcard == itemOfLesson?.idFlashcard
                    } else {
                        isEqualItem = items[i].listItemOfLesson[j].id == itemOfLesson?.id
                    }

                    if (isEqualItem){
                        // Only an item with completed == 0 is updated; null or already completed
                        // items are skipped, so repeating the same event does not notify again.
                        if (items[i].listItemOfLesson[j].completed != null && items[i].listItemOfLesson[j].completed == 0){
                            items[i].listItemOfLesson[j].completed = 1

                            //Update progress
                            var sumCompleted = 0
                            items[i].listItemOfLesson.forEach { item ->
                                if (item.completed != null && item.completed == 1){
                                    sumCompleted++
                                }
                            }

                            // Progress is the percentage of completed items, truncated, e.g. 1 of
                            // 3 completed gives 33.3, stored as 33.
                            items[i].progress =
                                (sumCompleted / items[i].listItemOfLesson.size.toFloat() * 100).toInt()

                            // Stored so the bound holder knows which nested cell to refresh.
                            positionExerciseSelected = Pair(i, j)
                            notifyItemChanged(this.positionExerciseSelected.first, "EXERCISE_COMPLETED")
                            break
                        }
                    }
                }
            }
        }


    }

}
