/*
 * Switches the composite test screen to one exam part, packaged as a Runnable so the caller can
 * run or post it. It restarts the countdown with the part's duration, break and title, then calls
 * moveCountDownTimer with the position. It marks that session tab selected, loads the part's audio
 * when there is any, fills the question list and counter, and scrolls the list to the top. Views
 * are looked up through requireView on every use, so it must run while the fragment's view exists.
 */
package vn.evtaria.riki._re.ui.screen.testcomposite

import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import vn.evtaria.riki.R
import vn.evtaria.riki._re.domain.entities.testgeneral.PartOfExamination
import vn.evtaria.riki._re.ui.uicomponents.AmountQuestionsView
import vn.evtaria.riki._re.ui.uicomponents.AudioControllerView

internal class PartOfExaminationTask(
    private val fragment: CompositeTestFragment,
    private val partOfExamination: PartOfExamination,
    private val position: Int,
) : Runnable {

    override fun run() {
        fragment.setCountDownTimer(
            partOfExamination.duration,
            partOfExamination.timeBreak,
            partOfExamination.title
        )
        fragment.moveCountDownTimer(position)


        // position must be a valid child index of the sessions layout; getChildAt returns null
        // otherwise, and setting isSelected on the next line would then throw.
        val sessionView = fragment.requireView()
            .findViewById<LinearLayout>(R.id.sessionsCompositeTest).getChildAt(position)

        sessionView.isSelected = true

        // Parts without audio leave the audio view's size and data source unchanged.
        partOfExamination.audio.also { audio ->
            if (audio != null) {
                fragment.requireView().findViewById<AudioControllerView>(R.id.compositeTestAudioView)
                    .also { audioView ->
                        val layoutParam = audioView
                            .layoutParams as RelativeLayout.LayoutParams
                        // The cast requires the audio view's parent to be a RelativeLayout.
                        // WRAP_CONTENT lets the controller take the height its content needs.
                        layoutParam.height = RelativeLayout.LayoutParams.WRAP_CONTENT
                        fragment.requireView()
                            .findViewById<AudioControllerView>(R.id.compositeTestAudioView).layoutParams =
                            layoutParam
                    }

                // The fragment's audioController is handed to the view before setDataSource loads
                // this part's audio.
                fragment.requireView().findViewById<AudioControllerView>(R.id.compositeTestAudioView)
                    .prepareData((fragment.audioController))
                fragment.audioController.setDataSource(audio)
            }
        }

        // The list update is skipped when the adapter is not a ContentTestAdapter.
        fragment.requireView().findViewById<RecyclerView>(R.id.contentTestCollectionsView).let { recyclerView ->
            (recyclerView.adapter as? ContentTestAdapter)?.setData(
                partOfExamination
                    .listItemQuestion
            )
            fragment.requireView().findViewById<RecyclerView>(R.id.contentTestCollectionsView)
                .post {
                    fragment.requireView()
                        .findViewById<RecyclerView>(R.id.contentTestCollectionsView)
                        .smoothScrollToPosition((0))
                }
        }

        // The counter receives the same question list as the adapter.
        fragment.requireView().findViewById<AmountQuestionsView>(R.id.amountQuestionsView)
            .setData(partOfExamination.listItemQuestion)
    }
}
