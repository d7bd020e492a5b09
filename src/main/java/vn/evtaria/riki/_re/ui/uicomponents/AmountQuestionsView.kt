/*
 * Wraps a horizontal two-row question grid in a panel that the user can open and close. Init
 * inflates the layout, wires the toggle label and starts the grid at zero height, so it stays
 * hidden until first expanded. The methods that reach the grid's adapter pass data, click
 * callbacks, selection updates and review requests to it, and each does nothing if that adapter is
 * not an AmountQuestionsAdapter. Expanding and collapsing share the isExpand flag, which the
 * toggle, maybeCollapse and the animation all read or write.
 */
package vn.evtaria.riki._re.ui.uicomponents

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.testunit.ItemUnitTest
import vn.evtaria.riki._re.domain.entities.testunit.Question
import vn.evtaria.riki._re.ui.screen.testcomposite.AmountQuestionsAdapter
import vn.evtaria.riki.R

class AmountQuestionsView @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
    FrameLayout(context, attrs) {

    /**
     * True while the grid is open; the toggle passes its negation, so each tap flips the state.
     */
    private var isExpand = false

    init {
        inflate(context, R.layout.layout_amount_questions, this)

        findViewById<RikiTextView>(R.id.textExpandableAmountQuestion).setOnSingleClickListener {
            this.expandOrCollapseAmountQuestionsView(!isExpand)
        }

        findViewById<RecyclerView>(R.id.amountQuestions).apply {
            layoutManager = GridLayoutManager(context, 2, RecyclerView.HORIZONTAL, false)
            adapter =  AmountQuestionsAdapter()
            // Height 0 makes the grid start collapsed; expanding animates it up from 0.
            layoutParams.height = 0
            requestLayout()
        }
    }

    fun setData(listUnitTest: List<ItemUnitTest<Question, String>>) {
        (findViewById<RecyclerView>(R.id.amountQuestions).adapter as? AmountQuestionsAdapter)?.setData(listUnitTest)
    }

    fun setItemQuestionClickCallback(callback: (ItemUnitTest<Question, String>) -> Unit) {
        (findViewById<RecyclerView>(R.id.amountQuestions).adapter as? AmountQuestionsAdapter)?.setItemClickCallback(callback)
    }

    fun updateItemAnswerSelected(itemUnitTest: ItemUnitTest<Question, String>?) {
        (findViewById<RecyclerView>(R.id.amountQuestions).adapter as? AmountQuestionsAdapter)?.updateItemAnswerSelected(
            itemUnitTest
        )
    }

    fun scrollTo(item: ItemUnitTest<Question, String>?) {
        // -1 stands for "not found" and also covers a missing adapter through the elvis fallback,
        // so neither case scrolls.
        val position = (findViewById<RecyclerView>(R.id.amountQuestions).adapter as? AmountQuestionsAdapter)?.getPositionOfItem(item) ?: -1
        if(position != -1) {
            findViewById<RecyclerView>(R.id.amountQuestions).smoothScrollToPosition(position)
        }
    }

    fun scrollTo(position: Int) {
        findViewById<RecyclerView>(R.id.amountQuestions).smoothScrollToPosition(position)
    }


    /**
     * Collapses only when open, so it never starts a shrink animation from a height that is
     * already 0.
     */
    fun maybeCollapse() {
        if(isExpand) {
            expandOrCollapseAmountQuestionsView(false)
        }
    }

    fun requestReview() {
        (findViewById<RecyclerView>(R.id.amountQuestions).adapter as? AmountQuestionsAdapter)?.requestReview()
    }

    fun getItemCount() : Int {
        return (findViewById<RecyclerView>(R.id.amountQuestions).adapter as? AmountQuestionsAdapter)?.itemCount ?: 0
    }

    /**
     * Sets the flag first and updates the label and arrow at once, then animates only the grid
     * height.
     */
    private fun expandOrCollapseAmountQuestionsView(isExpand: Boolean) {
        this.isExpand = isExpand
        val valueAnimator = if (isExpand) {
            // Made visible before the animation starts so that the growing height is drawn.
            findViewById<RecyclerView>(R.id.amountQuestions).visibility = View.VISIBLE
            findViewById<RikiTextView>(R.id.textExpandableAmountQuestion).text =
                resources.getString(R.string.online_screen_text_collapse)
            findViewById<ImageView>(R.id.arrowExpand).rotation = 180f

            // The target height is two large margins plus four small ones, a fixed value rather
            // than one measured from the content.
            ValueAnimator.ofInt(
                0,
                resources.getDimensionPixelSize(R.dimen.default_margin_4xlarge) * 2 + resources.getDimensionPixelSize(
                    R.dimen.default_margin_small
                ) * 4
            )
        } else {
            findViewById<RikiTextView>(R.id.textExpandableAmountQuestion).text =
                resources.getString(R.string.online_screen_text_expandable)
            findViewById<ImageView>(R.id.arrowExpand).rotation = 0f
            // Starts from the grid's current laid-out height rather than a fixed value.
            ValueAnimator.ofInt(
                findViewById<RecyclerView>(R.id.amountQuestions).height,
                0
            )
        }

        with(valueAnimator) {
            duration = 250L
            // Each frame writes the animated int into layoutParams and requests a layout; without
            // requestLayout the new height would not take effect.
            addUpdateListener { anim ->
                findViewById<RecyclerView>(R.id.amountQuestions).layoutParams.height =
                    anim.animatedValue as Int
                findViewById<RecyclerView>(R.id.amountQuestions).requestLayout()
            }
            start()
        }
    }
}
