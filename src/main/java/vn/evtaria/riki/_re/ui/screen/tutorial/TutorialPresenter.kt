/*
 * Fetches the app guide through Retrofit and passes it to the tutorial view. requestGuide shows
 * the loading view and enqueues the call. On a response it hides the loading view, parses the raw
 * body into a GuideResponse, and gives the status to handleCode, whose callback binds the data.
 */
package vn.evtaria.riki._re.ui.screen.tutorial

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import vn.evtaria.riki._re.domain.AppRetrofit
import vn.evtaria.riki._re.domain.entities.tutorial.GuideResponse

class TutorialPresenter : TutorialContract.Presenter<TutorialContract.View>() {
    override fun requestGuide() {
        view?.displayLoadingView(true)
        AppRetrofit.remoteDBProtocols.requestGuideApp().enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                handleFailureWhenGet(t)
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.displayLoadingView(false)
                // Declared outside the parse block so later code can read it. It stays null unless
                // the block reaches its assignment.
                var result : GuideResponse? = null
                parseJSONSafety {
                    // The body goes through JSONObject and back to a string before Gson reads it.
                    val json = JSONObject(response.body()!!.string() ?: "")
                    // An anonymous TypeToken subclass captures the GuideResponse type for Gson.
                    val typeToken = object : TypeToken<GuideResponse>() {}.type
                    result = Gson().fromJson(json.toString(), typeToken)
                }
                handleCode(result?.status,{
                    // The view is bound only when both result and its data are non-null.
                    result?.let {
                        it.data?.let { guideData ->
                            view?.bindDataGuide(guideData)
                        }
                    }
                })
            }
        })
    }
}
