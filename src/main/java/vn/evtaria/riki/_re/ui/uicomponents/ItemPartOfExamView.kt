package vn.evtaria.riki._re.ui.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import vn.evtaria.riki.R
import vn.evtaria.riki._re.domain.entities.examinations.Skill

/**
 * One skill of an examination card: its icon, name and duration in minutes, with a line under it
 * when another skill follows.
 */
class ItemPartOfExamView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        inflate(context, R.layout.layout_item_part_of_exam, this)
    }

    fun setData(skill: Skill?) {
        // Skill types follow the part types of an exam: 1 vocabulary-grammar, 2 reading, 3 listening.
        val icon = when (skill?.type) {
            1 -> R.drawable.selector_icon_vocab_grammar
            2 -> R.drawable.selector_icon_reading
            3 -> R.drawable.selector_icon_listening
            else -> null
        }
        findViewById<ImageView>(R.id.iconPartOfExam).run {
            if (icon != null) {
                setImageResource(icon)
                isSelected = true
                visibility = View.VISIBLE
            } else {
                visibility = View.INVISIBLE
            }
        }
        findViewById<RikiTextView>(R.id.namePartOfExam).text = skill?.name
        findViewById<RikiTextView>(R.id.timePartOfExam).text = skill?.duration?.let { "$it'" } ?: ""
    }

    fun displayLineBottom(show: Boolean) {
        findViewById<View>(R.id.lineBottomPartOfExam).visibility = if (show) View.VISIBLE else View.INVISIBLE
    }
}
