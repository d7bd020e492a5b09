/*
 * Exposes the test endpoints as suspend functions that decode into typed HandlingResponse
 * wrappers. AppModule serves this interface through a proxy that creates a service from the
 * current Retrofit on each call. Unsuccessful HTTP codes arrive as Responses, while network
 * failures throw.
 */
package vn.evtaria.riki._re.domain

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import vn.evtaria.riki._re.domain.entities.HandlingResponse
import vn.evtaria.riki._re.domain.entities.courseviewer.MarkedItem
import vn.evtaria.riki._re.domain.entities.test.Marked
import vn.evtaria.riki._re.domain.entities.testgeneral.DataForSaveHistoryTest
import vn.evtaria.riki._re.domain.entities.testgeneral.TestGeneralDataRS
import vn.evtaria.riki._re.domain.entities.testgeneral.result.TestDataResult
import vn.evtaria.riki._re.domain.entities.testunit.TestUnitDataRS

interface ITestingService {
    /**
     * paperRoll has no default but follows a parameter that does. A caller relying on the
     * convert_html default must therefore name it: requestTestGeneral(7, paperRoll = 2).
     */
    @GET("examinations/detail")
    suspend fun requestTestGeneral(
        @Query("id_exam") id: Int,
        @Query("convert_html") isConvertHtml: Int = 1,
        @Query("paper_roll") paperRoll: Int
    ): Response<HandlingResponse<TestGeneralDataRS>>

    @GET("online/exercise-detail")
    suspend fun requestExercise(
        @Query("id_exercise") id: Int,
        @Query("convert_html") isConvertHtml: Int = 1,
        @Query("paper_roll") paperRoll: Int
    ): Response<HandlingResponse<TestUnitDataRS>>

    @POST("examinations/save-detail")
    suspend fun saveDataTest(@Body data : DataForSaveHistoryTest) : Response<HandlingResponse<TestDataResult>>

    @POST("online/marked-view")
    suspend fun markedVideo(@Body markedItem: MarkedItem) : Response<HandlingResponse<Marked>>
}
