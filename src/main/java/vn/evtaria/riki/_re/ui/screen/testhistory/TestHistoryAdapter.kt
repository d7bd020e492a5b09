/*
 * Shows exam history in a RecyclerView as a mix of header rows and exam rows, choosing the layout
 * from each entry's typeItem. Callers pass the list with setData and a click handler with
 * setItemClickCallback; both return the adapter so the calls can be chained. The adapter keeps
 * that list and reads it again on every count, bind and click. Exam rows show the title, end time
 * and total, and tint a left stripe by the level found in typeExam, using the color filter API
 * that suits the device's SDK level.
 */
package vn.evtaria.riki._re.ui.screen.testhistory

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.extensions.bouncingAnimation
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.testhistory.HistoryExamination
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView

class TestHistoryAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * ITEM_TEST works out to 69 + 27 = 96. Entries are matched against these values through
         * typeItem, so the two must stay distinct.
         */
        const val HEADER_TEST = 69
        const val ITEM_TEST = HEADER_TEST + 27
    }

    /**
     * Null until setData is called; each reader turns a null list into zero rows or a missing row
     * instead of failing.
     */
    private var listHistoryExam: List<HistoryExamination>? = null
    private var itemClickCallback = { _: HistoryExamination -> }

    override fun getItemCount(): Int {
        return listHistoryExam?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // A null list or a null typeItem gives -1, which onCreateViewHolder handles like any other
        // non-header type by inflating the exam-row layout.
        return listHistoryExam?.get(position)?.typeItem ?: -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == HEADER_TEST) {
            HeaderTestHistoryViewHolder(
                LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.item_header_test_history, parent, false)
            )
        } else {
            ItemTestHistoryViewHolder(
                LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.item_test_history, parent, false)
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Switches on the holder's own view type. Types other than the two constants skip binding,
        // so such a holder keeps whatever it showed when inflated or last bound.
        when(holder.itemViewType){
            HEADER_TEST -> {
                (holder as HeaderTestHistoryViewHolder).bindData(listHistoryExam?.get(position)?.title)
            }
            ITEM_TEST -> {
                (holder as ItemTestHistoryViewHolder).bindData(listHistoryExam?.get(position))
            }
        }
    }

    inner class HeaderTestHistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(title: String?) {
            // The text view is looked up on every bind rather than kept in the holder.
            itemView.findViewById<RikiTextView>(R.id.headerTestHistory).text = title
        }
    }

    inner class ItemTestHistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            // The row is read from the current list at click time rather than captured at bind
            // time; a row without a position in it (being removed or rebound) opens nothing. The
            // callback is a no-op until setItemClickCallback is called.
            itemView.setOnSingleClickListener {
                it.bouncingAnimation(true)
                listHistoryExam?.getOrNull(adapterPosition)?.let(itemClickCallback)
            }
        }

        fun bindData(historyExamination: HistoryExamination?) {
            // String templates render a null examination or a null field as the word null, for
            // example "Đề thi: null".
            itemView.findViewById<RikiTextView>(R.id.nameExamination).text = "Đề thi: ${historyExamination?.title}"
            itemView.findViewById<RikiTextView>(R.id.dateTested).text = "Ngày thi: ${historyExamination?.endTime}"
            itemView.findViewById<RikiTextView>(R.id.totalScore).text = "Tổng điểm: ${historyExamination?.total}"

            // Q is API 29. From there the stripe's background gets a BlendModeColorFilter; older
            // devices use the PorterDuff overload of setColorFilter. Both paths use SRC_ATOP with
            // the same color resource.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Checked in the order N5, N4, N3, N2, so a typeExam such as "N5 N4" takes the N5
                // color. A null typeExam, or one containing none of these, falls to color_n1.
                when{
                    historyExamination?.typeExam?.contains("N5") == true -> {
                        itemView.findViewById<View>(R.id.lineColorLeft)
                            .background
                            .colorFilter = BlendModeColorFilter(ContextCompat.getColor(itemView.context, R.color.color_n5), BlendMode.SRC_ATOP)
                    }
                    historyExamination?.typeExam?.contains("N4") == true -> {
                        itemView.findViewById<View>(R.id.lineColorLeft)
                            .background
                            .colorFilter = BlendModeColorFilter(ContextCompat.getColor(itemView.context, R.color.color_n4), BlendMode.SRC_ATOP)
                    }
                    historyExamination?.typeExam?.contains("N3") == true -> {
                        itemView.findViewById<View>(R.id.lineColorLeft)
                            .background
                            .colorFilter = BlendModeColorFilter(ContextCompat.getColor(itemView.context, R.color.color_n3), BlendMode.SRC_ATOP)
                    }
                    historyExamination?.typeExam?.contains("N2") == true -> {
                        itemView.findViewById<View>(R.id.lineColorLeft)
                            .background
                            .colorFilter = BlendModeColorFilter(ContextCompat.getColor(itemView.context, R.color.color_n2), BlendMode.SRC_ATOP)
                    }
                    else -> {
                        itemView.findViewById<View>(R.id.lineColorLeft)
                            .background
                            .colorFilter = BlendModeColorFilter(ContextCompat.getColor(itemView.context, R.color.color_n1), BlendMode.SRC_ATOP)
                    }
                }
            } else {
                // Same order and fallback as the branch above, so both SDK paths must be edited
                // together to keep the stripe colors matching.
                when{
                    historyExamination?.typeExam?.contains("N5") == true -> {
                        itemView.findViewById<View>(R.id.lineColorLeft)
                            .background
                            .setColorFilter(ContextCompat.getColor(itemView.context, R.color.color_n5), PorterDuff.Mode.SRC_ATOP)
                    }
                    historyExamination?.typeExam?.contains("N4") == true -> {
                        itemView.findViewById<View>(R.id.lineColorLeft)
                            .background
                            .setColorFilter(ContextCompat.getColor(itemView.context, R.color.color_n4), PorterDuff.Mode.SRC_ATOP)
                    }
                    historyExamination?.typeExam?.contains("N3") == true -> {
                        itemView.findViewById<View>(R.id.lineColorLeft)
                            .background
                            .setColorFilter(ContextCompat.getColor(itemView.context, R.color.color_n3), PorterDuff.Mode.SRC_ATOP)
                    }
                    historyExamination?.typeExam?.contains("N2") == true -> {
                        itemView.findViewById<View>(R.id.lineColorLeft)
                            .background
                            .setColorFilter(ContextCompat.getColor(itemView.context, R.color.color_n2), PorterDuff.Mode.SRC_ATOP)
                    }
                    else -> {
                        itemView.findViewById<View>(R.id.lineColorLeft)
                            .background
                            .setColorFilter(ContextCompat.getColor(itemView.context, R.color.color_n1), PorterDuff.Mode.SRC_ATOP)
                    }
                }
            }
        }
    }

    /**
     * Stores the given list as is and does not notify RecyclerView. Changes appear only if the
     * caller notifies the adapter or sets the data before the adapter is attached.
     */
    fun setData(listHistoryExam: List<HistoryExamination>): TestHistoryAdapter {
        this.listHistoryExam = listHistoryExam
        return this
    }

    /**
     * Replaces the handler for every row, including rows already created, because holders read
     * this field only when a click happens.
     */
    fun setItemClickCallback(itemClickCallback: (HistoryExamination) -> Unit): TestHistoryAdapter {
        this.itemClickCallback = itemClickCallback
        return this
    }

}
