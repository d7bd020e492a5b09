/*
 * Shows two linked wheel pickers, one for rank categories and one for the examinations of the
 * chosen category, and hands the confirmed examination to a callback. setData fills the category
 * wheel and wires it to refill the exam wheel. It also stores the first category and its first
 * exam as the current selection. The confirm button overwrites those two fields from the wheels'
 * current items and then fires the callback. syncPosition moves the wheels back to the stored
 * fields. setData has to run before confirm or syncPosition, because both read the wheels'
 * adapters.
 */
package vn.evtaria.riki._re.ui.uicomponents

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.FrameLayout

import com.contrarywind.adapter.WheelAdapter
import com.contrarywind.view.WheelView

import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.ranking.RankCategory
import vn.evtaria.riki._re.domain.entities.ranking.RankExamination

class RankPickerView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Stored selection, written by setData and by the confirm button and read by syncPosition.
     * Scrolling the wheels alone never changes it.
     */
    private var rankCategorySelected: RankCategory? = null
    private var rankExaminationSelected: RankExamination? = null
    /**
     * Starts as a no-op, so confirming before a callback is registered only updates the stored
     * selection.
     */
    private var rankOfExamCallback: (RankExamination) -> Unit = {}

    init {
        inflate(context, R.layout.layout_picker_view, this)
        // Replaces any id given in the layout attributes with the fixed ID_PICKER_VIEW value.
        id = ID_PICKER_VIEW
        findViewById<RikiTextView>(R.id.buttonPickerConfirm)
            .setOnSingleClickListener {
                // Reads the item under each wheel's current position at the moment of
                // confirmation, so the stored pair always matches what the user saw when tapping.
                rankCategorySelected = findViewById<WheelView>(R.id.categoryPickerView).adapter.getItem(
                    findViewById<WheelView>(R.id.categoryPickerView).currentItem
                ) as RankCategory

                rankExaminationSelected =
                    (findViewById<WheelView>(R.id.examPickerView).adapter.getItem(
                        findViewById<WheelView>(R.id.examPickerView).currentItem
                    ) as RankExamination)

                // Only the examination reaches the callback; the category is kept for syncPosition
                // alone.
                rankExaminationSelected?.let { rankOfExamCallback(it) }
            }
    }

    companion object {
        const val ID_PICKER_VIEW = 6789
        const val POSITION_CATEGORY_DEFAULT = 0
        const val POSITION_EXAM_DEFAULT = 0
    }

    fun setData(listCategories: List<RankCategory>): RankPickerView {
        findViewById<WheelView>(R.id.categoryPickerView).adapter = object :
            WheelAdapter<RankCategory> {
            // List.indexOf gives -1 when the category is not in this list.
            override fun indexOf(o: RankCategory?): Int = listCategories.indexOf(o)

            override fun getItemsCount(): Int = listCategories.size

            override fun getItem(index: Int): RankCategory = listCategories[index]

        }
        findViewById<WheelView>(R.id.categoryPickerView).typeface = Typeface.DEFAULT
        findViewById<WheelView>(R.id.categoryPickerView).textSize = 14.0f
        findViewById<WheelView>(R.id.categoryPickerView).currentItem = POSITION_CATEGORY_DEFAULT
        findViewById<WheelView>(R.id.categoryPickerView).isCyclic = false

        // Each time the category wheel settles on an index, the exam wheel is rebuilt from that
        // category's exams and reset to position 0. A category whose listRankExam is null leaves
        // the previous category's exams on the wheel.
        findViewById<WheelView>(R.id.categoryPickerView).setOnItemSelectedListener {
            listCategories[it].listRankExam?.let { listRankExam ->
                setDataExamPickerView(listRankExam)
            }
        }

        // Stores the category at position 0 as the initial selection, so syncPosition has a target
        // even before any confirm.
        rankCategorySelected = findViewById<WheelView>(R.id.categoryPickerView).adapter.getItem(
            findViewById<WheelView>(R.id.categoryPickerView).currentItem
        ) as RankCategory

        // If the first category has exams, the exam wheel is filled and its first exam stored.
        // With a null list, the exam wheel and rankExaminationSelected keep whatever they held
        // before.
        listCategories[findViewById<WheelView>(R.id.categoryPickerView).currentItem].listRankExam?.let {
            setDataExamPickerView(it)

            rankExaminationSelected =
                (findViewById<WheelView>(R.id.examPickerView).adapter.getItem(
                    findViewById<WheelView>(R.id.examPickerView).currentItem
                ) as RankExamination)
        }
        // Returns this so the call can be chained with setRankingOfExamSelectedCallback.
        return this
    }

    fun setRankingOfExamSelectedCallback(callback: (RankExamination) -> Unit): RankPickerView {
        rankOfExamCallback = callback
        return this
    }


    /**
     * Returns both wheels to the stored pair. The exam adapter is rebuilt from the stored category
     * before the exam index is looked up, so the lookup searches that category's list.
     */
    fun syncPosition() {
        rankCategorySelected?.let {
            findViewById<WheelView>(R.id.categoryPickerView).currentItem =
                findViewById<WheelView>(R.id.categoryPickerView).adapter.indexOf(it)

            val listRankExam = it.listRankExam
            if (listRankExam != null) {
                setDataExamPickerView(listRankExam)
            }
        }

        rankExaminationSelected?.let {
            findViewById<WheelView>(R.id.examPickerView).currentItem =
                findViewById<WheelView>(R.id.examPickerView).adapter.indexOf(it)
        }
    }

    /**
     * Installs a new exam adapter backed by the given list, with the same font, size and
     * non-cyclic setting as the category wheel, and starts it at the first exam.
     */
    private fun setDataExamPickerView(listRankExam: List<RankExamination>) {
        findViewById<WheelView>(R.id.examPickerView).adapter = object :
            WheelAdapter<RankExamination> {
            override fun indexOf(o: RankExamination?): Int {
                return listRankExam.indexOf(o)
            }

            override fun getItemsCount(): Int {
                return listRankExam.size
            }

            override fun getItem(index: Int): RankExamination {
                return listRankExam[index]
            }

        }
        findViewById<WheelView>(R.id.examPickerView).typeface = Typeface.DEFAULT
        findViewById<WheelView>(R.id.examPickerView).textSize = 14.0f
        findViewById<WheelView>(R.id.examPickerView).currentItem = POSITION_EXAM_DEFAULT
        findViewById<WheelView>(R.id.examPickerView).isCyclic = false
    }
}
