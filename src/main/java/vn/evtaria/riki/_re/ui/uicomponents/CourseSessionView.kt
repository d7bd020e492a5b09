/*
 * Shows up to three course phases in three slots, highlights the one equal to a default, and
 * reports taps on a slot through a single stored callback. setData fills the slots from the list
 * and then calls setOnItemClickListener, which installs click handlers that capture that same list
 * and its size. A list with exactly one phase uses the middle slot rather than the first. Register
 * the callback with setItemSelectedListener; until then taps run an empty lambda and report
 * nothing.
 */
package vn.evtaria.riki._re.ui.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import kotlinx.android.synthetic.main.layout_course_session.view.*
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.extensions.bouncingAnimation
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.coursecontent.PhaseOfCourse

class CourseSessionView : FrameLayout {
    /**
     * Starts as a no-op so taps before registration are harmless; each call to
     * setItemSelectedListener replaces it, so only one listener is kept.
     */
    private var itemClickCallback: ((PhaseOfCourse?) -> Unit) = {}

    /**
     * The only constructor takes attrs, so this view is meant to be created from XML; inflating
     * into this attaches the layout's children, which the synthetic view references below rely on.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.layout_course_session, this)
    }

    fun setItemSelectedListener(itemClickCallback: (PhaseOfCourse?) -> Unit) {
        this.itemClickCallback = itemClickCallback
    }

    /**
     * Returns this for chaining. It only ever sets slots VISIBLE and swaps icons in, never hides a
     * slot or restores a default icon, so a later call keeps whatever an earlier call showed.
     */
    fun setData(
            phasesOfCourse: List<PhaseOfCourse>?,
            phaseSelectedDefault: PhaseOfCourse?
    ): CourseSessionView {
        when {
            // A single phase is shown in the middle slot and is always selected
            phasesOfCourse != null && phasesOfCourse.size == 1 -> {
                sessionTwoContainer.visibility = View.VISIBLE
                textSessionTwo.isSelected = true
                textSessionTwo.text = phasesOfCourse[0].title
                imageSessionTwo.setImageResource(R.drawable.icon_session_two_selected)
                phasesOfCourse[0].active?.let {
                    if (it == 1) {
                        iconLockTwo.setImageResource(R.drawable.icon_actived)
                    }
                }
            }
            else -> {
                // A null list maps to -1 and an empty one to 0, so none of the size checks pass
                // and no slot is filled; a list of three passes all three checks.
                val size = phasesOfCourse?.size ?: -1
                if (size >= 1) {
                    sessionOneContainer.visibility = View.VISIBLE
                    textSessionOne.text = phasesOfCourse?.get(0)?.title
                    // Matching uses PhaseOfCourse equality; if nothing equals the default, no text
                    // flag is set here and the layout's initial state stays.
                    phasesOfCourse?.get(0)?.let { course ->
                        if (course == phaseSelectedDefault) {
                            imageSessionOne.setImageResource(R.drawable.icon_session_one_selected)
                            textSessionOne.isSelected = true
                            textSessionTwo.isSelected = false
                            textSessionThree.isSelected = false
                        }
                    }
                    // Only active == 1 swaps in the activated icon; null or any other value leaves
                    // the layout's lock icon.
                    phasesOfCourse?.get(0)?.active?.let {
                        if (it == 1) {
                            iconLockOne.setImageResource(R.drawable.icon_actived)
                        }
                    }
                }
                if (size >= 2) {
                    sessionTwoContainer.visibility = View.VISIBLE
                    textSessionTwo.text = phasesOfCourse?.get(1)?.title

                    phasesOfCourse?.get(1)?.let { course ->
                        if (course == phaseSelectedDefault) {
                            imageSessionTwo.setImageResource(R.drawable.icon_session_two_selected)
                            textSessionOne.isSelected = false
                            textSessionTwo.isSelected = true
                            textSessionThree.isSelected = false
                        }
                    }
                    phasesOfCourse?.get(1)?.active?.let {
                        if (it == 1) {
                            iconLockTwo.setImageResource(R.drawable.icon_actived)
                        }
                    }
                }
                if (size >= 3) {
                    sessionThreeContainer.visibility = View.VISIBLE
                    textSessionThree.text = phasesOfCourse?.get(2)?.title
                    phasesOfCourse?.get(2)?.let { course ->
                        if (course == phaseSelectedDefault) {
                            imageSessionThree.setImageResource(R.drawable.icon_session_three_selected)
                            textSessionOne.isSelected = false
                            textSessionTwo.isSelected = false
                            textSessionThree.isSelected = true
                        }
                    }

                    if (phasesOfCourse?.get(2)?.active == 1) {
                        iconLockThree.setImageResource(R.drawable.icon_actived)
                    }
                }
            }
        }
        // Handlers are rebuilt on every call, so they always refer to the latest list.
        setOnItemClickListener(phasesOfCourse)
        return this
    }

    private fun setOnItemClickListener(phasesOfCourse: List<PhaseOfCourse>?) {
        // Size is captured once. Slot mapping: slot one reports index 0, slot two reports index 1
        // or index 0 for a single phase, slot three reports index 2.
        val size = phasesOfCourse?.size ?: -1
        sessionOneContainer.setOnSingleClickListener {
            it.bouncingAnimation(true)
            textSessionOne.isSelected = true
            textSessionTwo.isSelected = false
            textSessionThree.isSelected = false
            // Unlike setData, a tap resets the other two images to their plain icons, so after any
            // tap exactly one slot image and one text show as selected.
            imageSessionOne.setImageResource(R.drawable.icon_session_one_selected)
            imageSessionTwo.setImageResource(R.drawable.icon_session_two)
            imageSessionThree.setImageResource(R.drawable.icon_session_three)

            // A tap on a slot beyond the list still moves the highlight but fires no callback.
            if (size >= 1) {
                itemClickCallback.invoke(phasesOfCourse?.get(0))
            }
        }

        sessionTwoContainer.setOnSingleClickListener {
            it.bouncingAnimation(true)
            textSessionOne.isSelected = false
            textSessionTwo.isSelected = true
            textSessionThree.isSelected = false

            imageSessionOne.setImageResource(R.drawable.icon_session_one)
            imageSessionTwo.setImageResource(R.drawable.icon_session_two_selected)
            imageSessionThree.setImageResource(R.drawable.icon_session_three)
            if (size >= 2) {
                itemClickCallback.invoke(phasesOfCourse?.get(1))
            } else if (size == 1) {
                // The only phase sits in the middle slot
                itemClickCallback.invoke(phasesOfCourse?.get(0))
            }
        }

        sessionThreeContainer.setOnSingleClickListener {
            it.bouncingAnimation(true)
            textSessionOne.isSelected = false
            textSessionTwo.isSelected = false
            textSessionThree.isSelected = true

            imageSessionOne.setImageResource(R.drawable.icon_session_one)
            imageSessionTwo.setImageResource(R.drawable.icon_session_two)
            imageSessionThree.setImageResource(R.drawable.icon_session_three_selected)
            // With one or two phases a tap here changes only the highlight.
            if (size >= 3) {
                itemClickCallback.invoke(phasesOfCourse?.get(2))
            }
        }
    }
}
