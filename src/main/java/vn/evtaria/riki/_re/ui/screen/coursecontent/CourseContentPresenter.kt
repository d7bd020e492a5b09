/*
 * Loads a course's content from the remote API, keeps the parsed response and the selected phase,
 * and hands them to the view. requestCourseContent either fetches over Retrofit, parses the body
 * with Gson, picks a starting phase and binds it, or rebinds the stored response without any
 * request. courseSessionClicked changes the selected phase, and itemOfSessionClicked and
 * getCurrentPhase read that same field, so a lesson opens with whichever phase was last clicked or
 * picked on load.
 */
package vn.evtaria.riki._re.ui.screen.coursecontent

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
import vn.evtaria.riki._re.domain.entities.coursecontent.CourseContentResponse
import vn.evtaria.riki._re.domain.entities.coursecontent.LessonTitle
import vn.evtaria.riki._re.domain.entities.coursecontent.PhaseOfCourse

class CourseContentPresenter : CourseContentContract.Presenter<CourseContentContract.View>() {

    /**
     * Shared by all methods: it is set while loading and by courseSessionClicked, and read when a
     * lesson is opened.
     */
    private var currentPhaseSelected: PhaseOfCourse? = null
    /**
     * Cached result: once it has a 200 status and non-null data, later requests skip the network
     * whatever ids are passed.
     */
    private var courseContentResponse: CourseContentResponse? = null

    // Public
    override fun requestCourseContent(idCourse: Int, courseType: Int, idLevel: Int, selectFirst: Boolean) {

        // Fetches when nothing is cached, the last status was not 200 or data was missing, so a
        // failed or empty load is retried on the next call.
        if (courseContentResponse?.status?.code != 200 || courseContentResponse?.data == null) {
            view?.displayLoadingView(true)
            AppRetrofit.remoteDBProtocols.requestCourseContent(idCourse, courseType, idLevel).enqueue(object : Callback<ResponseBody> {

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                    handleFailureWhenGet(t)
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                    // The loading view is hidden as soon as any response arrives, before parsing
                    // or status handling.
                    view?.displayLoadingView(false)

                    presenterScope.launch {

                        parseJSONSafety {

                            // A missing body becomes an empty string, which JSONObject rejects
                            // with an exception, so the assignment below is skipped and
                            // courseContentResponse keeps its previous value.
                            val jsonObject = JSONObject(response.body()?.string() ?: "")
                            courseContentResponse = Gson().fromJson<CourseContentResponse>(jsonObject.toString(), object : TypeToken<CourseContentResponse>() {}.type)
                        }

                        handleCode(courseContentResponse?.status, onSuccess = {

                            courseContentResponse?.data?.let { data ->

                                launch(Job() + Dispatchers.Main) {

                                    // Runs on the main dispatcher because it updates the view.
                                    val listPhasesOfCourse = data.listPhasesOfCourse

                                    if (listPhasesOfCourse.isNullOrEmpty()) return@launch

                                    // Prefer the active phase matching the id, then the first active one, then the first phase
                                    for (index in listPhasesOfCourse.indices) {

                                        // There is no break here, so if several active phases
                                        // match, the last one wins.
                                        if (listPhasesOfCourse[index].idPhase == idCourse && listPhasesOfCourse[index].active == 1) {

                                            currentPhaseSelected = listPhasesOfCourse[index]
                                        }
                                    }

                                    // The fallbacks run only if no phase is selected, so a phase
                                    // kept from an earlier call or click also skips them.
                                    if (currentPhaseSelected == null) {

                                        for (index in listPhasesOfCourse.indices) {

                                            if (listPhasesOfCourse[index].active == 1) {

                                                currentPhaseSelected = listPhasesOfCourse[index]
                                                break
                                            }
                                        }

                                        if (currentPhaseSelected == null) {

                                            currentPhaseSelected = listPhasesOfCourse[0]
                                        }
                                    }

                                    // selectFirst overrides only when the first phase is active:
                                    // with phases [inactive A, active B], no id match and
                                    // selectFirst true, B stays selected.
                                    if (selectFirst) {

                                        if (listPhasesOfCourse[0].active == 1) {

                                            currentPhaseSelected = listPhasesOfCourse[0]
                                        }
                                    }

                                    view?.bindDataCourseContent(data, currentPhaseSelected)
                                }
                            }
                        })
                    }
                }
            })

            // Binding happens later in the callback, so the cached path below must not also run.
            return
        }

        view?.displayLoadingView(false)

        // The cached path rebinds with the stored phase, which clicks may have changed since
        // loading.
        courseContentResponse?.let { response ->

            response.data?.let { data ->

                view?.bindDataCourseContent(data, currentPhaseSelected)
            }
        }
    }

    /**
     * Accepts null, and the value is stored before the view is told to change the session list.
     */
    override fun courseSessionClicked(phaseOfCourse: PhaseOfCourse?) {

        currentPhaseSelected = phaseOfCourse

        view?.changeListSession(currentPhaseSelected)
    }

    /**
     * Pairs the lesson with the phase selected at the time of the click.
     */
    override fun itemOfSessionClicked(lesson: LessonTitle) {

        view?.moveToCourseViewerScreen(lesson, currentPhaseSelected)
    }

    override fun getCurrentPhase() = currentPhaseSelected
}
