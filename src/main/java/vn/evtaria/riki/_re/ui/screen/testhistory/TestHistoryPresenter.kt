/*
 * Fetches and resends test-history data through the shared Retrofit service, using enqueued
 * callbacks. Each response body is read as a string, round-tripped through JSONObject, mapped by
 * Gson into a typed response, and then passed to handleCode. requestDataHistory flattens the
 * courses into one list of header and item rows for the adapter. pushDataTestingToServer posts one
 * saved result and, on every path, ends by calling requestDataHistory, so the list reloads after
 * each resend.
 */
package vn.evtaria.riki._re.ui.screen.testhistory

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.evtaria.riki._re.domain.AppRetrofit
import vn.evtaria.riki._re.domain.entities.HandlingResponse
import vn.evtaria.riki._re.domain.entities.testgeneral.DataForSaveHistoryTest
import vn.evtaria.riki._re.domain.entities.testgeneral.result.TestDataResult
import vn.evtaria.riki._re.domain.entities.testhistory.HistoryExamination
import vn.evtaria.riki._re.domain.entities.testhistory.TestHistoryResponses

class TestHistoryPresenter : TestHistoryContract.Presenter<TestHistoryContract.View>() {

    override fun requestDataHistory() {
        view?.displayLoadingView(true)
        AppRetrofit.remoteDBProtocols.getTestHistory().enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                handleFailureWhenGet(t)
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.displayLoadingView(false)
                var testHistoryResponses: TestHistoryResponses? = null
                parseJSONSafety {
                    // A null body becomes an empty string. testHistoryResponses is set only if the
                    // whole parse in this block completes; otherwise it stays null.
                    testHistoryResponses = Gson().fromJson(
                        JSONObject(response.body()?.string() ?: "").toString(),
                        object : TypeToken<TestHistoryResponses>() {}.type
                    )
                }
                handleCode(testHistoryResponses?.status) {
                    // One header row per course, followed by its examinations; the course title is
                    // the level that colours the rows and the certificate.
                    val list = mutableListOf<HistoryExamination>()
                    // Example: course A with two examinations and course B with none give four
                    // rows: header A, two A items, then header B.
                    testHistoryResponses?.data?.listHistoryCourse?.forEach { course ->
                        list.add(
                            HistoryExamination(
                                course.titleCourse, TestHistoryAdapter.HEADER_TEST, course.titleCourse,
                                null, null, null, null, null
                            )
                        )
                        course.examinations?.forEach {
                            // copy keeps each examination's own fields and only stamps the row
                            // type and its course title.
                            list.add(it.copy(typeItem = TestHistoryAdapter.ITEM_TEST, typeExam = course.titleCourse))
                        }
                    }
                    // A header row is added for each course even when it has no examinations, so
                    // the empty view appears only when there are no courses at all.
                    if (list.isEmpty()) {
                        view?.showEmptyData()
                    } else {
                        view?.bindData(list)
                    }
                }
            }
        })
    }

    /**
     * Sends a result whose first post failed, records whether it went through, then loads the
     * history.
     */
    override fun pushDataTestingToServer(dataForSaveHistoryTest: DataForSaveHistoryTest) {
        view?.displayLoadingView(true)
        AppRetrofit.remoteDBProtocols.saveDataTest(dataForSaveHistoryTest).enqueue(object : Callback<ResponseBody> {
            // A failed send is recorded as not saved, and the history is still loaded.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.displayLoadingView(false)
                view?.saveResultResponsesWhenPostData(false)
                requestDataHistory()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.displayLoadingView(false)
                var handlingResponse: HandlingResponse<TestDataResult>? = null
                parseJSONSafety {
                    handlingResponse = Gson().fromJson(
                        JSONObject(response.body()?.string() ?: "").toString(),
                        object : TypeToken<HandlingResponse<TestDataResult>>() {}.type
                    )
                }
                // Success is the status code inside the parsed body, not the HTTP code. A body
                // that fails to parse counts as not saved.
                view?.saveResultResponsesWhenPostData(handlingResponse?.status?.code == 200)
                requestDataHistory()
            }
        })
    }
}
