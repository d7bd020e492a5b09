/*
 * Runs the main screen's two network calls. checkAppVersion fetches the latest Android version and
 * tells the view whether it is newer than this build. reportError posts the error text and ignores
 * the outcome. The parsed status goes to handleCode along with the block that updates the view.
 */
package vn.evtaria.riki._re.ui.screen

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.evtaria.riki._re.domain.AppRetrofit
import vn.evtaria.riki._re.domain.entities.ReportError
import vn.evtaria.riki._re.domain.entities.online.AppVersionResponse

class MainPresenter : MainContract.Presenter<MainContract.View>() {

    companion object {
        /**
         * The version this build reports, the same one sent in the platform header.
         */
        const val CURRENT_VERSION = "2.4.0"
    }

    override fun checkAppVersion() {
        AppRetrofit.remoteDBProtocols.requestAppVersion().enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // The check is repeated on the next start, so a failure is not shown.
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                var result: AppVersionResponse? = null
                // result is assigned only after both the JSON step and the Gson step finish, so
                // otherwise it stays null.
                parseJSONSafety {
                    val json = JSONObject(response.body()?.string() ?: "")
                    result = Gson().fromJson(json.toString(), object : TypeToken<AppVersionResponse>() {}.type)
                }
                handleCode(result?.status, {
                    // A missing android version gives false, so no update is offered.
                    view?.maybeShowDialogUpdateApp(isNewerVersion(result?.data?.android))
                })
            }
        })
    }

    override fun reportError(textError: String) {
        // Fire and forget: neither success nor failure is passed on.
        AppRetrofit.remoteDBProtocols.reportError(ReportError(textError)).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {}

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {}
        })
    }

    /**
     * Compares dotted versions part by part, e.g. "2.10.0" is newer than "2.4.0".
     */
    private fun isNewerVersion(version: String?): Boolean {
        // A null version returns false, and parts that are not numbers count as 0; for example
        // "2.4.x" becomes [2, 4, 0], which equals the current version.
        val remote = version?.split(".")?.map { it.trim().toIntOrNull() ?: 0 } ?: return false
        val current = CURRENT_VERSION.split(".").map { it.toInt() }
        for (index in 0 until maxOf(remote.size, current.size)) {
            val remotePart = remote.getOrElse(index) { 0 }
            val currentPart = current.getOrElse(index) { 0 }
            // The first part that differs decides, and equal versions fall through to false.
            if (remotePart != currentPart) return remotePart > currentPart
        }
        return false
    }
}
