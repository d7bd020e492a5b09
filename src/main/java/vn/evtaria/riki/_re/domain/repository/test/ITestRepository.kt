/*
 * Contract for test screens: marking an item, loading unit and general test content by id and
 * display mode, and submitting either kind of test. Every call is a suspend function returning a
 * Flow of Resource values.
 */
package vn.evtaria.riki._re.domain.repository.test

import kotlinx.coroutines.flow.Flow
import vn.evtaria.riki._re.domain.entities.Resource
import vn.evtaria.riki._re.domain.entities.courseviewer.MarkedItem
import vn.evtaria.riki._re.domain.entities.test.Marked
import vn.evtaria.riki._re.domain.entities.testgeneral.DataForSaveHistoryTest
import vn.evtaria.riki._re.domain.entities.testgeneral.PartOfExamination
import vn.evtaria.riki._re.domain.entities.testgeneral.TestGeneralDataRS
import vn.evtaria.riki._re.domain.entities.testgeneral.result.TestDataResult
import vn.evtaria.riki._re.domain.entities.testunit.TestUnitDataRS

interface ITestRepository {
    suspend fun markedItemTestUnit(markedItem: MarkedItem): Flow<Resource<Marked>>
    suspend fun getContentTestUnit(exerciseID: Int, modeDisplay: Int): Flow<Resource<TestUnitDataRS>>
    suspend fun getContentTestGeneral(examinationID: Int, modeDisplay: Int): Flow<Resource<TestGeneralDataRS>>
    /**
     * Takes a nullable array of exam parts and emits an array of triples of two strings and an
     * int.
     */
    suspend fun submitTestUnit(array: Array<PartOfExamination>?): Flow<Resource<Array<Triple<String, String, Int>>>>
    suspend fun submitTestGeneral(data: DataForSaveHistoryTest): Flow<Resource<TestDataResult>>
}
