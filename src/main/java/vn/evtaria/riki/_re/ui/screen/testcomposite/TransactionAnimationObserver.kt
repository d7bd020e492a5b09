/*
 * Observes a Resource that holds a part of an examination paired with an Int, and hands the
 * resource and a block to fragment.handleResource. The block picks a fragment update according to
 * whether the action bar is shown.
 */
package vn.evtaria.riki._re.ui.screen.testcomposite

import androidx.lifecycle.Observer
import vn.evtaria.riki._re.domain.entities.Resource
import vn.evtaria.riki._re.domain.entities.testgeneral.PartOfExamination

/**
 * Quan sát việc thay đổi Transaction
 * */
internal class TransactionAnimationObserver(private val fragment: CompositeTestFragment) :
    Observer<Resource<Pair<PartOfExamination, Int>>> {

    override fun onChanged(resource: Resource<Pair<PartOfExamination, Int>>) = fragment.handleResource(
        resource
    ) {
        // If the data or its part is null, neither update runs.
        resource.data?.first?.let { partOfExamination ->
            if (!fragment.isShowActionBar()) {
                // With no action bar, the Int from the pair goes along with the part.
                fragment.setPartOfExamination(partOfExamination, resource.data.second)
            } else {
                fragment.setDataExercise(partOfExamination)
            }
        }
    }
}
