/*
 * Requests policies asynchronously through Retrofit and, on a response, parses the raw body with
 * Gson into a PolicyResponse. Its status goes to handleCode, which is given a block that binds the
 * data to the view. A network failure only prints the stack trace, so the view receives nothing.
 */
package vn.evtaria.riki._re.ui.screen.policies

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.evtaria.riki._re.domain.AppRetrofit
import vn.evtaria.riki._re.domain.entities.personal.PolicyResponse

class PoliciesPresenter : PoliciesContract.Presenter<PoliciesContract.View>() {


    override fun requestPolicies() {
        AppRetrofit.remoteDBProtocols
            .requestPolicies()
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    t.printStackTrace()
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // The variable is declared outside the parsing block so that the block can
                    // assign it and handleCode can read it afterwards.
                    var policyResponse: PolicyResponse? = null
                    parseJSONSafety {
                        // A missing body becomes an empty string, and JSONObject throws on that,
                        // so policyResponse stays null.
                        val result = JSONObject(response.body()?.string() ?: "")
                        val type = object : TypeToken<PolicyResponse?>() {}.type
                        policyResponse = Gson().fromJson<PolicyResponse>(result.toString(), type)
                    }

                    handleCode(policyResponse?.status) {
                        // Binding is skipped when there is no data or when the view is null.
                        policyResponse?.data?.let { view?.bindPolicyData(it) }
                    }
                }
            })
    }
}
