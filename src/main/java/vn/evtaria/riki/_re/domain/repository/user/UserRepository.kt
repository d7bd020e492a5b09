/*
 * Sends the user-account requests through AppRetrofit and reports each result as a Resource. The
 * avatar, profile and user-info calls share resourceCallback, which reads the raw body as a
 * string, parses it with the given read function and maps the status code, while logout ignores
 * the reply. readSuccess returns true whenever it parses a status, so the status code alone
 * decides success.
 */
package vn.evtaria.riki._re.domain.repository.user

import com.google.gson.Gson
import javax.inject.Inject
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.domain.AppRetrofit
import vn.evtaria.riki._re.domain.entities.HandlingResponse
import vn.evtaria.riki._re.domain.entities.Resource
import vn.evtaria.riki._re.domain.entities.Status
import vn.evtaria.riki._re.domain.entities.personal.UserData
import vn.evtaria.riki._re.domain.entities.personal.UserInfo
import vn.evtaria.riki._re.domain.entities.personal.UserInfoResponse

/**
 * Callbacks run where Retrofit delivers its results, on the main thread.
 */
class UserRepository @Inject constructor() : IUserRepository {

    override fun requestChangeAvatar(bodyPart: MultipartBody.Part, callback: (Resource<Boolean>) -> Unit) {
        AppRetrofit.remoteDBProtocols.requestChangeAvatar(bodyPart).enqueue(resourceCallback(callback, ::readSuccess))
    }

    override fun requestChangeUserInfo(userInfo: UserInfo, callback: (Resource<Boolean>) -> Unit) {
        AppRetrofit.remoteDBProtocols.requestChangeUserInfo(userInfo).enqueue(resourceCallback(callback, ::readSuccess))
    }

    /**
     * The session ends on this device whatever the server answers.
     */
    override fun requestLogOut(callbackLogout: () -> Unit) {
        AppRetrofit.remoteDBProtocols.requestLogout().enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) = callbackLogout()

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) = callbackLogout()
        })
    }

    override fun getUserInfo(callback: (Resource<UserData>) -> Unit) {
        // read yields the status and the user data, so code 200 with a null data field still gives
        // success(null).
        AppRetrofit.remoteDBProtocols.requestUserInformation().enqueue(resourceCallback(callback) { body ->
            Gson().fromJson(body, UserInfoResponse::class.java).let { it.status to it.data }
        })
    }

    private fun readSuccess(body: String): Pair<Status?, Boolean> =
        Gson().fromJson(body, HandlingResponse::class.java).status to true

    /**
     * Body status 200 is success, 401 an expired session; anything else, or a body that does not
     * parse, is an error with the server's message.
     */
    private fun <T> resourceCallback(
        callback: (Resource<T>) -> Unit,
        read: (String) -> Pair<Status?, T?>
    ) = object : Callback<ResponseBody> {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            val (status, data) = try {
                // Retrofit's body() is null for non-2xx replies, so "" is parsed and the outcome
                // depends on what read makes of it.
                read(response.body()?.string() ?: "")
            } catch (e: Exception) {
                // Any exception in read leaves no status, and below that becomes an error with
                // SYSTEM_PARSE_DATA_FAILED.
                null to null
            }
            callback(
                when (status?.code) {
                    200 -> Resource.success(data)
                    // For example, a status with code 401 and message "x" gives expired("x"), and
                    // a null message gives expired("").
                    401 -> Resource.expired(status?.message.orEmpty())
                    else -> Resource.error(status?.message ?: Constant.SYSTEM_PARSE_DATA_FAILED)
                }
            )
        }

        // Network and transport failures use SYSTEM_LOAD_DATA_FAILED, which keeps them apart from
        // the parse-failure message.
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) =
            callback(Resource.error(Constant.SYSTEM_LOAD_DATA_FAILED))
    }
}
