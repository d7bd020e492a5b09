/*
 * Turns a suspending Retrofit call that returns a HandlingResponse envelope into a Resource that
 * is success, expired or error. Subclasses pass the call as a lambda to getResponse.
 */
package vn.evtaria.riki._re.domain.repository

import com.google.firebase.crashlytics.FirebaseCrashlytics
import retrofit2.Response
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.domain.entities.HandlingResponse
import vn.evtaria.riki._re.domain.entities.Resource

open class BaseRepository {

    /**
     * The request lambda runs inside the try, so an exception it throws is caught below.
     */
    suspend fun <T> getResponse(request: suspend () -> Response<HandlingResponse<T>>): Resource<T> {
        return try {
            with(request()) {
                if (isSuccessful) {
                    // A successful response with no body makes body()!! throw, which the catch
                    // turns into the generic failure.
                    with(body()!!) {
                        // The envelope's status.code decides the result, not the HTTP code; e.g.
                        // HTTP 200 carrying status.code 401 yields expired.
                        when (status.code) {
                            200 -> {
                                Resource.success(data)
                            }
                            401 -> {
                                Resource.expired(status.message.orEmpty())
                            }
                            else -> {
                                Resource.error(status.message.orEmpty())
                            }
                        }
                    }
                } else {
                    Resource.error(this.message())
                }
            }
        } catch (e: Throwable) {
            // Any throwable is logged to Crashlytics and mapped to the fixed
            // SYSTEM_LOAD_DATA_FAILED error.
            FirebaseCrashlytics.getInstance().recordException(Exception("CustomException: From getResponse " + e.message))
            Resource.error(Constant.SYSTEM_LOAD_DATA_FAILED)
        }
    }
}
