/*
 * Declares suspending test operations that each return a Flow of Resource-wrapped results, so
 * callers collect outcomes as a stream. The array of exam parts produced by loading has the same
 * type that both submit methods accept.
 */
package vn.evtaria.riki._re.domain.usecase

import kotlinx.coroutines.flow.Flow
import vn.evtaria.riki._re.domain.entities.Resource
import vn.evtaria.riki._re.domain.entities.courseviewer.MarkedItem
import vn.evtaria.riki._re.domain.entities.test.Marked
import vn.evtaria.riki._re.domain.entities.testgeneral.PartOfExamination
import vn.evtaria.riki._re.domain.entities.testgeneral.TestGeneralDataRS
import vn.evtaria.riki._re.domain.entities.testgeneral.result.TestDataResult

interface ICompositeTestUseCase {
    /**
     * Both halves of the emitted Pair are nullable, so either the parts or the general test data
     * may be absent.
     */
    suspend fun getArrayPartOfExam(
        idPart: Int,
        isGenTest: Boolean,
        modeSetting: Int
    ): Flow<Resource<Pair<Array<PartOfExamination>?, TestGeneralDataRS?>>>

    suspend fun submitTestUnit(
        arrayPartOfExamination: Array<PartOfExamination>?
    ): Flow<Resource<Array<Triple<String, String, Int>>>>

    suspend fun submitTestGeneral(
        arrayPartOfExamination: Array<PartOfExamination>?
    ): Flow<Resource<TestDataResult>>

    suspend fun markedItemTestUnit(markedItem: MarkedItem): Flow<Resource<Marked>>
}
