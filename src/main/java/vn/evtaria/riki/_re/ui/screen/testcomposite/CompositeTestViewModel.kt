package vn.evtaria.riki._re.ui.screen.testcomposite

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.domain.entities.Resource
import vn.evtaria.riki._re.domain.entities.courseviewer.MarkedItem
import vn.evtaria.riki._re.domain.entities.testgeneral.PartOfExamination
import vn.evtaria.riki._re.domain.entities.testunit.ItemUnitTest
import vn.evtaria.riki._re.domain.entities.testunit.Question
import vn.evtaria.riki._re.domain.usecase.ICompositeTestUseCase

/**
 * Holds the parts of one exam (or the single part of a lesson exercise) and the index of the part
 * on screen. Submitting goes through the extensions in SubmitTestGeneral.kt and
 * SubmitTestExercise.kt, which read compositeUseCase and arrayPartOfExamination.
 */
class CompositeTestViewModel @Inject constructor(
    val compositeUseCase: ICompositeTestUseCase
) : ViewModel() {

    var arrayPartOfExamination: Array<PartOfExamination> = emptyArray()
    private var positionPart = 0

    private val _partOfExam = MutableLiveData<Resource<Pair<PartOfExamination, Int>>>()
    val partOfExam: LiveData<Resource<Pair<PartOfExamination, Int>>> = _partOfExam

    /**
     * Loads the content in vertical mode. On success the parts are kept, handed to dataCallback,
     * and the first one is posted; other states pass through to partOfExam.
     */
    fun fetchTestContent(
        idItemOfLesson: Int,
        isGenTest: Boolean = true,
        dataCallback: (Array<PartOfExamination>) -> Unit
    ) {
        viewModelScope.launch {
            compositeUseCase.getArrayPartOfExam(idItemOfLesson, isGenTest, Constant.DISPLAY_TEST_VERTICAL)
                .collect { resource ->
                    when (resource.status) {
                        Resource.Status.SUCCESS -> {
                            arrayPartOfExamination = resource.data?.first ?: emptyArray()
                            positionPart = 0
                            dataCallback(arrayPartOfExamination)
                            _partOfExam.value = Resource.success(arrayPartOfExamination.firstOrNull()?.let { Pair(it, 0) })
                        }
                        Resource.Status.LOADING -> _partOfExam.value = Resource.loading()
                        Resource.Status.EXPIRED -> _partOfExam.value = Resource.expired(resource.message ?: "")
                        Resource.Status.ERROR -> _partOfExam.value = Resource.error(resource.message ?: "")
                    }
                }
        }
    }

    /**
     * Clears the answers of the current part and shows it again.
     */
    fun retryTestUnit() {
        val part = arrayPartOfExamination.getOrNull(positionPart) ?: return
        part.listItemQuestion.forEach { it.answerUserSelected = "" }
        _partOfExam.value = Resource.success(Pair(part, positionPart))
    }

    /**
     * Moves to the next part; onLastPart runs when the part just shown is the last one. On the last
     * part nothing changes.
     */
    fun nextPartOfExam(onLastPart: () -> Unit) {
        if (positionPart >= arrayPartOfExamination.size - 1) return
        positionPart++
        _partOfExam.value = Resource.success(Pair(arrayPartOfExamination[positionPart], positionPart))
        if (positionPart == arrayPartOfExamination.size - 1) {
            onLastPart()
        }
    }

    /**
     * isDone is true when the time ran out on the last part, so the exam must be submitted.
     */
    fun requestNextActionWhenTimeFinished(callback: (isDone: Boolean) -> Unit) {
        callback(positionPart >= arrayPartOfExamination.size - 1)
    }

    fun markedItemTestUnit(markedItem: MarkedItem) {
        viewModelScope.launch {
            compositeUseCase.markedItemTestUnit(markedItem).collect { }
        }
    }

    /**
     * Gives the question at position in the current part. A group row is skipped towards the
     * scroll direction, to the nearest question.
     */
    fun getItemFromPosition(
        position: Int,
        isScrollDown: Boolean,
        callback: (ItemUnitTest<Question, String>?) -> Unit
    ) {
        val list = arrayPartOfExamination.getOrNull(positionPart)?.listItemQuestion ?: return
        var index = position
        while (index in list.indices && list[index].question.id == null) {
            if (isScrollDown) index++ else index--
        }
        callback(list.getOrNull(index))
    }

    fun requestPositionOf(item: ItemUnitTest<Question, String>, callback: (position: Int) -> Unit) {
        val position = arrayPartOfExamination.getOrNull(positionPart)?.listItemQuestion?.indexOf(item) ?: -1
        if (position != -1) {
            callback(position)
        }
    }
}
