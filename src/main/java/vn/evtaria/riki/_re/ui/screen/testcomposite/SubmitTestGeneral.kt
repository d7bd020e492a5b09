/*
 * Submits the examination parts as a general test and passes each emitted result to the callback.
 */
package vn.evtaria.riki._re.ui.screen.testcomposite

import kotlinx.coroutines.flow.collect
import vn.evtaria.riki._re.domain.entities.testgeneral.result.TestDataResult

suspend fun CompositeTestViewModel.submitTestGeneral(resultCallback: (TestDataResult?) -> Unit) {

    // The caller stays suspended until the use case's flow completes.
    compositeUseCase.submitTestGeneral(arrayPartOfExamination).collect {
        resultCallback(it.data)
    }

}
