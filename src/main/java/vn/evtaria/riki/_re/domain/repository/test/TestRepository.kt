/*
 * Wraps the testing service's fetch, save and mark calls in Kotlin flows of Resource, passing each
 * service response through the base class's getResponse. The two content fetches emit a loading
 * state before their result. Saving, marking and unit submission emit one value only. Unit
 * submission makes no service call: it scores each part on the device by comparing the user's
 * selected answers with the question's answers.
 */
package vn.evtaria.riki._re.domain.repository.test

import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import vn.evtaria.riki._re.base.Utils
import vn.evtaria.riki._re.domain.ITestingService
import vn.evtaria.riki._re.domain.entities.Resource
import vn.evtaria.riki._re.domain.entities.courseviewer.MarkedItem
import vn.evtaria.riki._re.domain.entities.test.Marked
import vn.evtaria.riki._re.domain.entities.testgeneral.DataForSaveHistoryTest
import vn.evtaria.riki._re.domain.entities.testgeneral.PartOfExamination
import vn.evtaria.riki._re.domain.entities.testgeneral.TestGeneralDataRS
import vn.evtaria.riki._re.domain.entities.testgeneral.result.TestDataResult
import vn.evtaria.riki._re.domain.entities.testunit.TestUnitDataRS
import vn.evtaria.riki._re.domain.repository.BaseRepository

class TestRepository @Inject constructor(
    private val testingService: ITestingService
): BaseRepository(), ITestRepository {

    override suspend fun getContentTestGeneral(
        examinationID: Int,
        modeDisplay: Int
    ): Flow<Resource<TestGeneralDataRS>> {
        // Collectors see loading first, then the wrapped service result; being a cold flow, the
        // request runs again on each collection.
        return flow {
            emit(Resource.loading())
            emit(getResponse {
                testingService.requestTestGeneral(
                    id = examinationID,
                    paperRoll = modeDisplay
                )
            })
        }
    }

    override suspend fun submitTestGeneral(data: DataForSaveHistoryTest): Flow<Resource<TestDataResult>> {
        // Unlike the content fetches, no loading state precedes the save request.
        return flow {
            emit(getResponse {
                testingService.saveDataTest(data)
            })
        }
    }

    override suspend fun getContentTestUnit(exerciseID: Int, modeDisplay: Int): Flow<Resource<TestUnitDataRS>> {
        return flow {
            emit(Resource.loading())
            emit(getResponse {
                testingService.requestExercise(
                    id = exerciseID,
                    paperRoll = modeDisplay,
                )
            })
        }
    }

    override suspend fun submitTestUnit(array: Array<PartOfExamination>?): Flow<Resource<Array<Triple<String, String, Int>>>> {
        return flow {
            // A null array gives an empty result, which is still emitted as success.
            val value: Array<Triple<String, String, Int>> = Array(array?.size ?: 0) { i ->
                // counts selected answers that match an answer of type 1
                var countCorrect: Int = 0
                array?.get(i)?.listItemQuestion?.forEach { itemTest ->
                    if (itemTest.answerUserSelected.isNotEmpty()) {
                        itemTest.question.answerRS?.forEach { item ->
                            if (item.type == 1)
                                // A selection counts when the hash of the HTML-processed answer
                                // text equals the hash of the selected string.
                                if (Utils.handleHtml(item.answer).toString().hashCode() == itemTest.answerUserSelected.hashCode())
                                    countCorrect++
                        }
                    }
                }
                // For example, 3 matches among 5 questions with minPointPart 4 gives ("3", "5",
                // 4); a null question list gives "null" as the total.
                Triple("$countCorrect", "${array?.get(i)?.listItemQuestion?.size}", array?.get(i)?.minPointPart ?: 0)
            }
            emit(Resource.success(value))
        }
    }

    override suspend fun markedItemTestUnit(markedItem: MarkedItem): Flow<Resource<Marked>> {
        return flow {
            // Marking calls markedVideo on the service, with no loading state first.
            emit(getResponse {
                testingService.markedVideo(markedItem)
            })
        }
    }

}
