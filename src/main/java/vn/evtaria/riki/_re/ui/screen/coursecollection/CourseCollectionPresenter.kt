/*
 * Loads either a course collection by id or the user's own courses, both through requestCourses,
 * and shows the title and course list on the view. The loading view is turned on before the call
 * and turned off when any HTTP response arrives. Parsing runs in presenterScope, and the view
 * updates are launched from there on the main dispatcher.
 */
package vn.evtaria.riki._re.ui.screen.coursecollection

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.evtaria.riki._re.domain.AppRetrofit
import vn.evtaria.riki._re.domain.entities.coursecollection.CourseCollectionsResponse

class CourseCollectionPresenter : CourseCollectionContract.Presenter<CourseCollectionContract.View>() {

    override fun requestCourseCollections(idCourse: Int) {
        requestCourses(AppRetrofit.remoteDBProtocols.requestCourse(idCourse))
    }

    override fun requestMyCourse() {
        requestCourses(AppRetrofit.remoteDBProtocols.requestMyCourse())
    }

    /**
     * Both lists come in the same response shape: a title and the courses.
     */
    private fun requestCourses(call: Call<ResponseBody>) {
        view?.displayLoadingView(true)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                handleFailureWhenGet(t)
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.displayLoadingView(false)

                presenterScope.launch {
                    var courseCollectionsResponse: CourseCollectionsResponse? = null
                    parseJSONSafety {
                        // The body goes through JSONObject before Gson, so a body that is not a
                        // JSON object fails at this step.
                        val jsonObject = JSONObject(response.body()?.string() ?: "")
                        courseCollectionsResponse = Gson().fromJson<CourseCollectionsResponse>(
                            jsonObject.toString(),
                            object : TypeToken<CourseCollectionsResponse>() {}.type
                        )
                    }

                    handleCode(courseCollectionsResponse?.status, {
                        // With its own Job() the view update is not a child of the enclosing
                        // coroutine, so cancelling that coroutine does not cancel it.
                        courseCollectionsResponse?.data?.let { data ->
                            launch(Job() + Dispatchers.Main) {
                                view?.setTitle(data.title)
                                // A missing course list is shown as an empty list, not skipped.
                                view?.bindCourseItem(data.listCourseItem ?: arrayListOf())
                            }
                        }
                    }, {})
                }
            }
        })
    }
}
