/*
 * Loads the examination templates for a test level through Retrofit and passes the result to the
 * view. The parsed response is kept in examinationsResponses, so later requests skip the network
 * and render from memory. bindDataToView decides whether the view gets the list or an empty-state
 * message.
 */
package vn.evtaria.riki._re.ui.screen.examinations

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Objects
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.evtaria.riki._re.domain.AppRetrofit
import vn.evtaria.riki._re.domain.entities.examinations.ExaminationResponses
import vn.evtaria.riki._re.domain.entities.test.TestLevel

class ExaminationsPresenter : ExaminationsContract.Presenter<ExaminationsContract.View>() {
    var examinationsResponses: ExaminationResponses? = null

    override fun requestExaminations(testLevel: TestLevel?) {
        if (examinationsResponses == null){
            view?.displayLoadingView(true)
            // When the level or its id or type is missing, -1 is sent in its place.
            AppRetrofit.remoteDBProtocols.requestExaminations(testLevel?.id ?: -1, testLevel?.type ?: -1).enqueue(
                object : Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        handleFailureWhenGet(t)
                    }

                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {
                        view?.displayLoadingView(false)
                        parseJSONSafety {
                            // The body is read as a string, checked by building a JSONObject, then
                            // mapped to ExaminationResponses by Gson.
                            val dataString = Objects.requireNonNull(response.body())?.string() ?: ""
                            val obj = JSONObject(dataString).toString()
                            val type = object : TypeToken<ExaminationResponses>() {}.type
                            examinationsResponses = Gson().fromJson<ExaminationResponses>(obj, type)
                        }
                        // handleCode checks the response status, and bindDataToView runs only
                        // through its onSuccess callback.
                        handleCode(
                            examinationsResponses?.status,
                            onSuccess = { bindDataToView() })
                    }
                })
        }else{
            bindDataToView()
        }
    }

    private fun bindDataToView(){
        // When the response has no data, the method returns without showing anything, not even the
        // empty message.
        val data = examinationsResponses?.data ?: return
        // A null list or a list of size 0 both show the empty message.
        if (data.listTemplateExaminations == null || data.listTemplateExaminations.isEmpty()){
            view?.showEmptyData()
            return
        }
        view?.bindDataExaminations(data)
    }
}
