/*
 * Checks BaseRepository.getResponse on two paths. On a successful HTTP response, the body's status
 * picks SUCCESS, EXPIRED or ERROR. An HTTP error response becomes ERROR. runBlocking drives the
 * suspend call from a plain JUnit test.
 */
package vn.evtaria.riki._re.domain.repository

import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Response
import vn.evtaria.riki._re.domain.entities.HandlingResponse
import vn.evtaria.riki._re.domain.entities.Resource
import vn.evtaria.riki._re.domain.entities.Status

class BaseRepositoryTest {

    private fun answer(code: Int, message: String?, data: String?): Resource<String> = runBlocking {
        BaseRepository().getResponse { Response.success(HandlingResponse(Status(code, message), data)) }
    }

    @Test
    fun bodyStatusDecidesTheResource() {
        assertEquals(Resource.success("ok"), answer(200, null, "ok"))
        // A 401 drops the data and keeps the body message; a 422 gives ERROR the same way.
        assertEquals(Resource<String>(Resource.Status.EXPIRED, null, "Hết phiên"), answer(401, "Hết phiên", "x"))
        assertEquals(Resource<String>(Resource.Status.ERROR, null, "Sai"), answer(422, "Sai", null))
    }

    @Test
    fun httpFailureBecomesErrorWithItsMessage() {
        val resource = runBlocking {
            BaseRepository().getResponse<String> { Response.error(500, "".toResponseBody(null)) }
        }
        assertEquals(Resource.Status.ERROR, resource.status)
        // The message is the one Retrofit's Response.error sets, not the empty error body.
        assertEquals("Response.error()", resource.message)
    }
}
