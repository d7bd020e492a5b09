/*
 * Loads the test collections once and caches the parsed response, so later requests rebind from
 * memory without a network call. On the first request it shows the loading view and enqueues the
 * call. The response body is parsed into TestCollectionsResponses with Gson, and its status goes
 * to handleCode along with a block that binds the header and the list. setDataToView and
 * clickedKindOfTest share the selected kind index to pick which entry of listKindOfTest is shown.
 */
package vn.evtaria.riki._re.ui.screen.test

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.evtaria.riki._re.domain.AppRetrofit
import vn.evtaria.riki._re.domain.entities.test.TestCollectionsResponses

class TestPresenter : TestContract.Presenter<TestContract.View>() {

    /**
     * Index into listKindOfTest. It starts at 0, so the first kind is shown after loading, and it
     * is kept across calls so a cached rebind restores the last choice.
     */
    private var kind = 0

    /**
     * Non-null means requestTestCollections skips the network and rebinds from this cache.
     */
    internal var testCollectionsResponses: TestCollectionsResponses? = null
    override fun requestTestCollections() {
        if (testCollectionsResponses == null) {
            view?.displayLoadingView(true)
            AppRetrofit.remoteDBProtocols.requestTestCollections().enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    handleFailureWhenGet(t)
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    view?.displayLoadingView(false)

                    parseJSONSafety {
                        val data = JSONObject(response.body()!!.string() ?: "")
                        testCollectionsResponses = Gson().fromJson(data.toString(), object : TypeToken<TestCollectionsResponses>() {}.type)
                    }
                    // handleCode receives a null status if parsing failed and left the cache
                    // unset.
                    handleCode(testCollectionsResponses?.status) {
                        view?.bindDataToHeader(testCollectionsResponses?.data?.listKindOfTest)
                        setDataToView()
                    }
                }
            })
        } else {
            view?.bindDataToHeader(testCollectionsResponses?.data?.listKindOfTest)
            setDataToView()
        }
    }

    override fun clickedKindOfTest(kind: Int) {
        this.kind = kind
        view?.changeListForKindOfTest(testCollectionsResponses?.data?.listKindOfTest?.get(kind))
    }

    internal fun setDataToView() {
        val data = testCollectionsResponses?.data?.listKindOfTest?.get(kind)
        view?.changeListForKindOfTest(data)
        // Passes the type of the first level, or -1 when the data or its level list is null.
        view?.changeStateKindOfTest(data?.listLevels?.get(0)?.type ?: -1)
    }
}
