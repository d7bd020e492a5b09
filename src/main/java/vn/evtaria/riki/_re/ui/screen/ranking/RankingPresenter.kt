/*
 * Loads the ranking for a test level through Retrofit and converts the JSON body into
 * RankingResponses. The last parsed response is kept in rankingResponses. Both the data sent to
 * the view and the filter dialog read from this stored response, so the filter only works after a
 * response with categories has arrived.
 */
package vn.evtaria.riki._re.ui.screen.ranking

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.evtaria.riki._re.domain.AppRetrofit
import vn.evtaria.riki._re.domain.entities.ranking.RankingResponses
import vn.evtaria.riki._re.domain.entities.test.TestLevel

class RankingPresenter : RankingContract.Presenter<RankingContract.View>() {

    private var rankingResponses: RankingResponses? = null

    override fun requestRanking(testLevel: TestLevel?) {
        view?.displayLoadingView(true)
        // A missing level or id is sent as -1.
        AppRetrofit.remoteDBProtocols.requestRanking(testLevel?.id ?: -1).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                handleFailureWhenGet(t)
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.displayLoadingView(false)
                // The body is first read into a JSONObject and turned back into a string, so it
                // has to be a JSON object before Gson maps it.
                parseJSONSafety {
                    rankingResponses = Gson().fromJson(
                        JSONObject(response.body()!!.string() ?: "").toString(),
                        object : TypeToken<RankingResponses>() {}.type
                    )
                }

                // The view gets the data only through the lambda passed to handleCode, and only
                // when the stored response holds data.
                handleCode(rankingResponses?.status, {
                    rankingResponses?.data?.let { view?.bindDataRaking(it) }
                })
            }
        })
    }

    override fun iconFilterClicked() {
        // Before any data is loaded, or when it holds no category, clicking the filter does nothing.
        rankingResponses?.data?.listCategories?.takeIf { it.isNotEmpty() }?.let { view?.showDialogFilter(it) }
    }
}
