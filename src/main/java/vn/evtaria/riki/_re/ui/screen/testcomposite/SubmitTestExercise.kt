/*
 * Submits the examination parts as a test unit and passes each emitted result to the callback.
 */
package vn.evtaria.riki._re.ui.screen.testcomposite

import kotlinx.coroutines.flow.collect

suspend fun CompositeTestViewModel.submitTestExercise(resultCallback: (Array<Triple<String, String, Int>>?) -> Unit) {

    compositeUseCase.submitTestUnit(arrayPartOfExamination).collect {
        // Runs once per emission, and null data reaches the callback unchanged.
        resultCallback(it.data)
    }

}
