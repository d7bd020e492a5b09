/*
 * Fetches a lesson's detail and the account's VIP course package, then pairs the two results and
 * passes them to the presenter. A parsing or request failure in the lesson fetch becomes a
 * fallback response with status 444. The presenter's handleCode checks the lesson status and then
 * either runs lessonDetailAction with the video position found for idComment or hides the loading
 * view.
 */
package vn.evtaria.riki._re.ui.screen.courseviewer

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.zip
import org.json.JSONObject
import vn.evtaria.riki._re.domain.AppRetrofit
import vn.evtaria.riki._re.domain.entities.Status
import vn.evtaria.riki._re.domain.entities.courseviewer.LessonDetailResponse

internal class RequestLessonDetailTask(
    private val presenter : CourseViewerPresenter,
    private val idLesson : Int,
    private val idCourse : Int,
    private val idComment : Pair<*,*>?
) {
    suspend fun run(coroutineScope: CoroutineScope){
        // A failure before the emit is recorded below and thrown on, so catch emits the error
        // status and zip still calls the handler; one thrown by the handler is only recorded.
        val lessonDetailTask = flow {
            var lessonDetailResp: LessonDetailResponse? = null
            try {
                val lessonDetailResponse = AppRetrofit.remoteDBProtocols.requestLessonDetail(idLesson, idCourse)
                // If the body is null, the !! throws before anything is emitted, so the exception
                // is rethrown and turns into the 444 fallback.
                val respString = lessonDetailResponse.body()!!.string() ?: ""
                // Parsing into a JSONObject first makes text that is not a JSON object throw a
                // JSONException, which also leads to the fallback.
                val jsonObject = JSONObject(respString)
                val type = object : TypeToken<LessonDetailResponse>() {}.type
                lessonDetailResp = Gson().fromJson<LessonDetailResponse>(jsonObject.toString(), type)
                emit(lessonDetailResp)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(Exception("CustomException: CourseViewerPresenter.requestLessonDetail.getLessonDetailTask ${e.message}"))
                if (lessonDetailResp == null) throw e
            }
        }.catch {
            // Fallback response with error status when the flow fails
            emit(LessonDetailResponse(Status(444, "Xử lý dữ liệu thất bại"), null))
        }

        val getVipCourseTask = flow {
            // This flow has no catch, so a failure from await propagates through zip and out of
            // run.
            val response = presenter.accountRepository.getVipCourseInMyAccountAsync().await()
            emit(response)
        }

        lessonDetailTask
            .zip(getVipCourseTask){lessonDetail, vipCoursePackage ->
                val position = presenter.findPositionVideo(lessonDetail?.data?.lessonVideos, idComment)
                return@zip presenter.handleCode(lessonDetail?.status, {
                    presenter.lessonDetailAction(lessonDetail, vipCoursePackage, position)
                }, {
                    presenter.view?.displayLoadingView(false)
                })
            }
            .collect()
    }
}
