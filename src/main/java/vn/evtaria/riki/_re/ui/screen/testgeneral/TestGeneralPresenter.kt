/*
 * Drives the horizontal exam screen through three pieces of shared state: the loaded parts, the
 * index of the part on screen, and a flag that blocks a second submission.
 * requestContentTestGeneral must run first, because it resets all three and shows part 0. After
 * that the view calls iconActionClicked, nextPartOfExamination and timeFinished. These either
 * advance positionPart or, on the last part, hand the whole array to submitTestGeneral. Both flows
 * report back as Resource statuses, which become view calls on the main dispatcher.
 */
package vn.evtaria.riki._re.ui.screen.testgeneral

import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.domain.entities.Resource
import vn.evtaria.riki._re.domain.entities.testgeneral.PartOfExamination
import vn.evtaria.riki._re.domain.usecase.ICompositeTestUseCase

/**
 * Loads an exam in horizontal mode, walks its parts one by one and submits it after the last one.
 */
class TestGeneralPresenter @Inject constructor(
    private val compositeUseCase: ICompositeTestUseCase
) : TestGeneralContract.Presenter<TestGeneralContract.View>() {

    /**
     * Replaced on each successful load; this same array instance is what submitTestGeneral sends.
     */
    private var arrayPartOfExamination: Array<PartOfExamination> = emptyArray()
    /**
     * Index of the part on screen. Only nextPartOfExamination increases it, and a successful load
     * resets it to 0.
     */
    private var positionPart = 0
    private var isSubmitted = false

    override fun requestContentTestGeneral(idExamination: Int) {
        presenterScope.launch(Dispatchers.Main) {
            compositeUseCase.getArrayPartOfExam(idExamination, true, Constant.DISPLAY_TEST_HORIZONTAL).collect { resource ->
                when (resource.status) {
                    Resource.Status.LOADING -> view?.displayLoadingView(true)
                    Resource.Status.SUCCESS -> {
                        view?.displayLoadingView(false)
                        // Only the first component of the loaded pair is used. Null data gives an
                        // empty array, and then no part is shown and no tutorial check runs.
                        arrayPartOfExamination = resource.data?.first ?: emptyArray()
                        positionPart = 0
                        isSubmitted = false
                        if (arrayPartOfExamination.isNotEmpty()) {
                            view?.setupActionBar(arrayPartOfExamination)
                            view?.setPartOfExamination(arrayPartOfExamination[0], 0)
                            // With a single part, the first part is already the last, so the
                            // action icon switches at once.
                            if (arrayPartOfExamination.size == 1) {
                                view?.changeIconAction()
                            }
                            view?.checkTutorial()
                        }
                    }
                    Resource.Status.EXPIRED -> {
                        view?.displayLoadingView(false)
                        view?.showAlertNotification(resource.message ?: "")
                        view?.backToLoginInterruptBackStack()
                    }
                    Resource.Status.ERROR -> {
                        view?.displayLoadingView(false)
                        view?.showAlertNotification(resource.message ?: "")
                    }
                }
            }
        }
    }

    /**
     * Only chooses which confirmation to show; no state changes here.
     */
    override fun iconActionClicked() {
        if (isLastPart()) {
            view?.showDialogConfirmShowResult()
        } else {
            view?.showDialogAlertNext()
        }
    }

    /**
     * Shows the next part, or submits the exam when the last part is on screen.
     */
    override fun nextPartOfExamination() {
        if (isLastPart()) {
            submitTestGeneral()
            return
        }
        // Example: with 3 parts at position 0, this shows part 1. The next call shows part 2 and
        // switches the icon, and the call after that submits.
        positionPart++
        view?.setPartOfExamination(arrayPartOfExamination[positionPart], positionPart)
        if (isLastPart()) {
            view?.changeIconAction()
        }
    }

    override fun timeFinished() {
        if (isLastPart()) {
            submitTestGeneral()
        } else {
            // Time ran out on a middle part. The view gets that part's break time (0 when unset)
            // and its title, and nothing advances until nextPartOfExamination is called.
            val part = arrayPartOfExamination[positionPart]
            view?.showDialogNotifyTimeFinished(part.timeBreak ?: 0, part.title ?: "")
        }
    }

    /**
     * True from index size-1 upward. With an empty array, size-1 is -1, so position 0 counts as
     * last and timeFinished or nextPartOfExamination submit at once.
     */
    private fun isLastPart() = positionPart >= arrayPartOfExamination.size - 1

    private fun submitTestGeneral() {
        // A result is sent once; a later time-out of the stopped timer sends nothing.
        if (isSubmitted) return
        // Set before the request starts, so a time-out or tap during the network call cannot
        // launch a second submit.
        isSubmitted = true
        view?.displayLoadingView(true)
        presenterScope.launch(Dispatchers.Main) {
            compositeUseCase.submitTestGeneral(arrayPartOfExamination).collect { resource ->
                view?.displayLoadingView(false)
                // Called for every emission of the submit flow, with whether that emission
                // succeeded.
                view?.saveResultResponsesWhenPostData(resource.status == Resource.Status.SUCCESS)
                // Any status other than EXPIRED or ERROR, success included, opens the result
                // dialog with the emitted data.
                when (resource.status) {
                    Resource.Status.EXPIRED -> {
                        view?.showAlertNotification(resource.message ?: "")
                        view?.backToLoginInterruptBackStack()
                    }
                    Resource.Status.ERROR -> {
                        // The exam can be submitted again.
                        isSubmitted = false
                        view?.showAlertNotification(resource.message ?: "")
                    }
                    else -> view?.showDialogResult(resource.data)
                }
            }
        }
    }
}
