/*
 * Lists exam templates as rows, each with a title, a duration, one slot per skill and a blinking
 * badge for its happening state. setData stores the list, raises amountMaxItem to the largest
 * skill count and builds one shared blinking animation. onCreateViewHolder then makes that many
 * equal-width part slots in each row. bindData fills the slots for the row's skills, clears the
 * rest and starts the animation on whichever badge applies. Taps go to the callback from
 * setItemClickedCallback, which must be set before any row is tapped.
 */
package vn.evtaria.riki._re.ui.screen.examinations

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.examinations.TemplateExamination
import vn.evtaria.riki._re.ui.uicomponents.ItemPartOfExamView
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView

class ExaminationAdapter : RecyclerView.Adapter<ExaminationAdapter.ExaminationViewHolder>() {

    /**
     * Created once in setData and shared by every row's badge.
     */
    private var alphaAnimation: AlphaAnimation? = null

    private var listTemplateExaminations: List<TemplateExamination>? = null

    /**
     * Largest skill count seen across all lists given to setData; it only grows and never shrinks.
     */
    private var amountMaxItem = 0

    /**
     * lateinit: reading it before setItemClickedCallback has run throws
     * UninitializedPropertyAccessException, so a tap before then fails.
     */
    private lateinit var itemClickCallback: (TemplateExamination?) -> Unit

    override fun getItemCount(): Int = listTemplateExaminations?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExaminationViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_examination, parent, false)

        // weightSum equals the slot count and each slot has weight 1, so with amountMaxItem 4
        // every slot takes a quarter of the container.
        itemView.findViewById<LinearLayout>(R.id.itemPartOfExamContainer)
            .weightSum = amountMaxItem.toFloat()

        // Part views are built once per holder. bindData then fills the first listSkills.size
        // slots and clears the rest.
        for (index in 0 until amountMaxItem) {
            val itemPartOfExamView = ItemPartOfExamView(parent.context, null)

            val itemPartLayoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            itemPartLayoutParams.weight = 1f

            itemView.findViewById<LinearLayout>(R.id.itemPartOfExamContainer)
                .addView(itemPartOfExamView, itemPartLayoutParams)
        }
        return ExaminationViewHolder(
            itemView
        )
    }

    override fun onBindViewHolder(holder: ExaminationViewHolder, position: Int) {
        holder.bindData(listTemplateExaminations?.get(position))

    }

    fun setData(listTemplateExaminations: List<TemplateExamination>?): ExaminationAdapter {
        this.listTemplateExaminations = listTemplateExaminations

        notifyDataSetChanged()

        // Example: templates with 2, 4 and 3 skills raise amountMaxItem from 0 to 4; a template
        // whose listSkills is null counts as 0.
        listTemplateExaminations?.forEach { templateExamination ->
            if ((templateExamination.listSkills?.size ?: 0) > amountMaxItem) amountMaxItem =
                templateExamination.listSkills?.size ?: 0
        }

        if (alphaAnimation == null) {
            // Fades from fully opaque to transparent over 1000 ms, then reverses and repeats
            // forever, so the badge blinks.
            alphaAnimation = AlphaAnimation(1f, 0f)
            alphaAnimation?.duration = 1000

            alphaAnimation?.interpolator = LinearInterpolator()

            alphaAnimation?.repeatMode = Animation.REVERSE

            alphaAnimation?.repeatCount = Animation.INFINITE
        }

        return this
    }

    fun setItemClickedCallback(function: (TemplateExamination?) -> Unit): ExaminationAdapter {
        itemClickCallback = function

        return this
    }

    inner class ExaminationViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            view.setOnSingleClickListener {
                // adapterPosition is read at tap time, so the callback gets the template currently
                // shown in this row.
                itemClickCallback(listTemplateExaminations?.get(adapterPosition))
            }
        }

        fun bindData(templateExamination: TemplateExamination?) {
            itemView.findViewById<RikiTextView>(R.id.titleExamination).text =
                templateExamination?.title

            itemView.findViewById<RikiTextView>(R.id.timeExamination).text =
                "${templateExamination?.duration}'"

            // A null template or null skill list gives 0, so the loop below clears every slot.
            val amountItemPart = templateExamination?.listSkills?.size ?: 0

            // Example: 3 skills fill slots 0 to 2 and show the bottom line only on slots 0 and 1,
            // so the last skill has no divider under it.
            for (index in 0 until amountItemPart) {
                (itemView.findViewById<LinearLayout>(R.id.itemPartOfExamContainer)
                    ?.getChildAt(index) as ItemPartOfExamView)
                    .setData(templateExamination?.listSkills?.get(index))

                (itemView.findViewById<LinearLayout>(R.id.itemPartOfExamContainer)
                    ?.getChildAt(index) as ItemPartOfExamView)
                    .displayLineBottom(index != amountItemPart - 1)
            }

            // The slots past this template's skills are cleared, so a recycled row keeps none of
            // the previous template's skills or lines.
            for (index in amountItemPart until (itemView.findViewById<LinearLayout>(R.id.itemPartOfExamContainer)?.childCount ?: 0)) {
                (itemView.findViewById<LinearLayout>(R.id.itemPartOfExamContainer)
                    ?.getChildAt(index) as ItemPartOfExamView).run {
                    setData(null)
                    displayLineBottom(false)
                }
            }

            // happening 1 shows iconLive blinking and 2 shows iconComing blinking; any other
            // value, or a null template, hides both, and INVISIBLE keeps their space in the
            // layout.
            if (templateExamination?.happening == 1) {
                itemView.findViewById<ImageView>(R.id.iconLive).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iconLive)
                    .startAnimation(alphaAnimation)
            } else {
                itemView.findViewById<ImageView>(R.id.iconLive).visibility = View.INVISIBLE
            }

            if (templateExamination?.happening == 2) {
                itemView.findViewById<RikiTextView>(R.id.iconComing).visibility = View.VISIBLE
                itemView.findViewById<RikiTextView>(R.id.iconComing)
                    .startAnimation(alphaAnimation)
            } else {
                itemView.findViewById<RikiTextView>(R.id.iconComing).visibility = View.INVISIBLE
            }
        }
    }
}
