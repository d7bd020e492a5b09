/*
 * Describes the app's REST endpoints for Retrofit, which turns each annotated method into an HTTP
 * call relative to the base URL set in AppRetrofit. Most methods return Call<ResponseBody> and
 * leave JSON parsing to the caller; a few return types decoded by Gson. Call-returning methods run
 * nothing until execute() or enqueue() is called.
 */
package vn.evtaria.riki._re.domain

import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Query
import vn.evtaria.riki._re.domain.entities.ReportError
import vn.evtaria.riki._re.domain.entities.courseviewer.MarkedItem
import vn.evtaria.riki._re.domain.entities.courseviewer.videocomments.CommentPushing
import vn.evtaria.riki._re.domain.entities.downloaded.VipCourseResponses
import vn.evtaria.riki._re.domain.entities.login.AccountLogin
import vn.evtaria.riki._re.domain.entities.login.AccountRegister
import vn.evtaria.riki._re.domain.entities.login.FCMToken
import vn.evtaria.riki._re.domain.entities.login.IDTokenGoogle
import vn.evtaria.riki._re.domain.entities.login.TokenFacebook
import vn.evtaria.riki._re.domain.entities.login.loginresponse.LoginResponse
import vn.evtaria.riki._re.domain.entities.login.resetpassword.AccountEmail
import vn.evtaria.riki._re.domain.entities.login.resetpassword.ResetPassword
import vn.evtaria.riki._re.domain.entities.notifications.SeenNotification
import vn.evtaria.riki._re.domain.entities.personal.UserInfo
import vn.evtaria.riki._re.domain.entities.testgeneral.DataForSaveHistoryTest

@Suppress("DEPRECATION")
interface IRemoteDBProtocols {

    /**
     * Gson serializes request bodies such as MarkedItem to JSON.
     */
    @POST("online/marked-view")
    fun markedVideo(@Body markedItem: MarkedItem): Call<ResponseBody>

    @POST("comments/save")
    fun pushComment(@Body commentPushing: CommentPushing): Call<ResponseBody>

    /**
     * The index is sent as given, so getNotifications(20) requests notifications?record=20 against
     * the base URL.
     */
    @GET("notifications")
    fun getNotifications(@Query("record") index: Int): Call<ResponseBody>

    /**
     * Content-Type is fixed to application/json here, while the Gson converter still writes the
     * body.
     */
    @Headers("Content-Type: application/json")
    @POST("password/check-password")
    fun requestResetPassword(
        @Body resetPassword: ResetPassword
    ): Call<ResponseBody>

    @Headers("Content-Type: application/json")
    @POST("password/reset")
    fun requestOTP(@Body email: AccountEmail): Call<ResponseBody>

    /**
     * Register and the three login methods return LoginResponse, which Gson decodes directly. A
     * non-2xx reply leaves body() null and puts the payload in errorBody().
     */
    @Headers("Content-Type: application/json")
    @POST("register")
    fun requestRegister(@Body accountRegister: AccountRegister): Call<LoginResponse>

    @Headers("Content-Type: application/json")
    @POST("login")
    fun loginWithAccount(@Body account: AccountLogin): Call<LoginResponse>

    @Headers("Content-Type: application/json")
    @POST("login-facebook")
    fun loginWithFacebook(@Body token: TokenFacebook): Call<LoginResponse>

    @Headers("Content-Type: application/json")
    @POST("login-google")
    fun loginWithGoogle(@Body token: IDTokenGoogle): Call<LoginResponse>

    @GET("tutorial-page")
    fun requestGuideApp(): Call<ResponseBody>

    @GET("policies")
    fun requestPolicies(): Call<ResponseBody>

    @GET("flascard/detail")
    fun requestContentsTopic(@Query("id_topic") idTopic: Int): Call<ResponseBody>

    /**
     * Sends the video id under the id_topic name, e.g. comments?id_topic=5&record=0&id_parent=0.
     */
    @GET("comments")
    fun requestCommentsOfVideo(
        @Query("id_topic") idVideo: Int,
        @Query("record") index: Int,
        @Query("id_parent") idParentComment: Int
    ): Call<ResponseBody>

    @GET("online/my-courses")
    fun requestMyCourse(): Call<ResponseBody>

    @GET("courses/vip")
    fun getVipCourses(): Call<VipCourseResponses>

    @GET("online")
    fun requestDataOnline(): Call<ResponseBody>

    @GET("online/courses-level")
    fun requestCourse(@Query("id_level") id: Int): Call<ResponseBody>

    @GET("online/courses")
    fun requestCourseContent(
        @Query("id_course") idCourse: Int,
        @Query("course_type") courseType: Int,
        @Query("id_level") idLevel: Int
    ): Call<ResponseBody>

    @GET("online/exercise-detail")
    fun requestExercise(
        @Query("id_exercise") id: Int,
        @Query("convert_html") isConvertHtml: Int
    ): Call<ResponseBody>

    /**
     * This is the only suspend method here. HTTP error codes come back inside the Response, while
     * network failures are thrown to the calling coroutine.
     */
    @GET("online/course-detail")
    suspend fun requestLessonDetail(
        @Query("id_part") idLesson: Int,
        @Query("id_course") idCourse: Int
    ): Response<ResponseBody>

    @GET("examinations")
    fun requestTestCollections(): Call<ResponseBody>

    /**
     * Kotlin defaults fill any omitted arguments before Retrofit sees the call, so
     * requestTestGeneral(7) sends id_exam=7&convert_html=1&paper_roll=0.
     */
    @GET("examinations/detail")
    fun requestTestGeneral(
        @Query("id_exam") id: Int,
        @Query("convert_html") isConvertHtml: Int = 1,
        @Query("paper_roll") paperRoll: Int = 0
    ): Call<ResponseBody>

    @GET("examinations/detail-history")
    fun getTestHistory(): Call<ResponseBody>

    @Headers("Content-Type: application/json")
    @POST("examinations/save-detail")
    fun saveDataTest(@Body data: DataForSaveHistoryTest): Call<ResponseBody>

    /**
     * The caller builds the MultipartBody.Part, including its form field name and file content,
     * and Retrofit sends it as one part.
     */
    @Multipart
    @POST("member/change-avatar")
    fun requestChangeAvatar(@Part file: MultipartBody.Part): Call<ResponseBody>

    @PUT("member/change-information")
    fun requestChangeUserInfo(@Body userInfo: UserInfo): Call<ResponseBody>

    @GET("examinations/ranks")
    fun requestRanking(@Query("id_level") idLevel: Int): Call<ResponseBody>

    @GET("online/library-free")
    fun requestItemLibraryFree(@Query("id_library") id: Int): Call<ResponseBody>

    @GET("examinations/list-of-questions")
    fun requestExaminations(
        @Query("id_level") idLevel: Int,
        @Query("type") flag: Int
    ): Call<ResponseBody>

    @GET("member/information")
    fun requestUserInformation(): Call<ResponseBody>

    @GET("version")
    fun requestAppVersion(): Call<ResponseBody>

    @POST("errors/send")
    fun reportError(@Body reportError: ReportError): Call<ResponseBody>

    @POST("auth/logout")
    fun requestLogout(): Call<ResponseBody>

    @POST("notifications/active")
    fun requestSeenNotification(@Body idNotification: SeenNotification): Call<ResponseBody>

    @POST("push-token")
    fun saveFCMToken(@Body fcmToken: FCMToken): Call<ResponseBody>
}
