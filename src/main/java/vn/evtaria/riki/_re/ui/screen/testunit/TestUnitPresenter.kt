/*
 * Loads a lesson exercise over Retrofit, turns it into one flat list of question pages, and later
 * scores the answers held in that list. requestExercise must complete before checkResultTest,
 * since it replaces listUnitTest and referencePoint, the two pieces of state the score uses.
 * markedItem is a separate request whose outcome is not reported to the view.
 */
package vn.evtaria.riki._re.ui.screen.testunit

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.evtaria.riki._re.base.Utils
import vn.evtaria.riki._re.domain.AppRetrofit
import vn.evtaria.riki._re.domain.entities.courseviewer.MarkedItem
import vn.evtaria.riki._re.domain.entities.testunit.ItemUnitTest
import vn.evtaria.riki._re.domain.entities.testunit.Question
import vn.evtaria.riki._re.domain.entities.testunit.TestUnitResponse

class TestUnitPresenter : TestUnitContract.Presenter<TestUnitContract.View>() {

    /**
     * The adapters write the answers into these items, so the result is counted from this list.
     */
    private var listUnitTest: MutableList<ItemUnitTest<Question, String>> = mutableListOf()
    /**
     * Pass mark taken from the loaded exercise; 0 when the data or the field is missing. It
     * reaches the view as the third value of the result.
     */
    private var referencePoint = 0

    override fun requestExercise(id: Int) {
        view?.displayLoadingView(true)
        AppRetrofit.remoteDBProtocols.requestExercise(id, 1).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                handleFailureWhenGet(t)
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.displayLoadingView(false)
                var testUnitResponse: TestUnitResponse? = null
                parseJSONSafety {
                    testUnitResponse = Gson().fromJson(
                        JSONObject(response.body()?.string() ?: "").toString(),
                        object : TypeToken<TestUnitResponse>() {}.type
                    )
                }
                handleCode(testUnitResponse?.status) {
                    val data = testUnitResponse?.dataRS
                    referencePoint = data?.referencePoint ?: 0
                    // One page per question; each carries its exercise text, image and audio.
                    listUnitTest = mutableListOf()
                    // Questions are flattened in exercise order, and each copies its exercise's
                    // text, image and audio. For example, two exercises with 3 and 2 questions
                    // give 5 pages, each starting with an empty selection.
                    data?.exerciseRS?.forEach { exerciseRS ->
                        exerciseRS.questions?.forEach { questionRS ->
                            listUnitTest.add(
                                ItemUnitTest(
                                    Question(
                                        exerciseRS.text, exerciseRS.image, exerciseRS.audio,
                                        questionRS.id, questionRS.text, questionRS.image, questionRS.audio,
                                        questionRS.numberRightAnswer, questionRS.type, questionRS.point,
                                        questionRS.answerRS
                                    ),
                                    ""
                                )
                            )
                        }
                    }
                    // bindTestUnitData receives this list object itself, and checkResultTest later
                    // reads the same object.
                    view?.bindTestUnitData(listUnitTest)
                    view?.checkTutorial()
                }
            }
        })
    }

    override fun markedItem(markedItem: MarkedItem) {
        AppRetrofit.remoteDBProtocols.markedVideo(markedItem).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Only closes the body so the connection is released; the reply is not read.
                response.body()?.close()
            }
        })
    }

    /**
     * Counts, as the vertical exercise does, each type-1 answer whose rendered text equals the
     * selection; the pass mark is the exercise's reference point.
     */
    override fun checkResultTest() {
        // An unanswered page scores 0. Otherwise a page scores the number of type-1 answers whose
        // HTML-rendered text matches the selection, which exceeds 1 only if several such answers
        // render to the same text. Example: 4 pages with 3 matching selections give 3.
        val correct = listUnitTest.sumOf { item ->
            if (item.answerUserSelected.isEmpty()) 0
            else item.question.answerRS?.count {
                it.type == 1 && Utils.handleHtml(it.answer).toString() == item.answerUserSelected
            } ?: 0
        }
        // Order is correct count, total pages, pass mark; for example (3, 4, 2).
        view?.showDialogResult(Triple(correct, listUnitTest.size, referencePoint))
    }
}
