/*
 * Loads the flashcard categories of one level and hands them to the view, keeping the index of the
 * last group shown. requestFlashCard shows the loading view and enqueues the request; onResponse
 * hides it, parses the body with Gson into FCResponse and, inside handleCode, either reports empty
 * data or binds it with the saved index. savePositionGroupTopic only stores that index, so it
 * takes effect on the next successful load.
 */
package vn.evtaria.riki._re.ui.screen.flashcardcollections

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.evtaria.riki._re.domain.AppRetrofit
import vn.evtaria.riki._re.domain.entities.flashcard.FCResponse

class CollectionsFlashCardPresenter : CollectionsFlashCardContract.Presenter<CollectionsFlashCardContract.View>() {

    /**
     * The group shown last, so a reload opens the same group again.
     */
    private var positionGroupTopic = 0

    override fun requestFlashCard(idFC: Int) {
        view?.displayLoadingView(true)
        // The flashcard categories of a level come from the same list as the course categories.
        AppRetrofit.remoteDBProtocols.requestCourse(idFC).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                handleFailureWhenGet(t)
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.displayLoadingView(false)
                var fcResponse: FCResponse? = null
                parseJSONSafety {
                    fcResponse = Gson().fromJson(
                        JSONObject(response.body()?.string() ?: "").toString(),
                        object : TypeToken<FCResponse>() {}.type
                    )
                }
                handleCode(fcResponse?.status) {
                    val data = fcResponse?.data
                    val size = data?.categories?.size ?: 0
                    // A null payload and an empty category list both count as empty.
                    if (data == null || size == 0) {
                        view?.emptyData()
                    } else {
                        // The saved index is kept only while it still fits: a saved 4 with 3
                        // categories binds group 0.
                        view?.bindDataFlashCard(data, if (positionGroupTopic < size) positionGroupTopic else 0)
                    }
                }
            }
        })
    }

    override fun savePositionGroupTopic(position: Int) {
        positionGroupTopic = position
    }
}
