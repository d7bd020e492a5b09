/*
 * Loads the cards of one flashcard topic, sends marks for items, and scores a finished quiz.
 * requestFlashCardsOfTopic keeps the topic, fetches its contents, and on success stores the pass
 * mark before binding the data; calculationResult later compares the count of correct answers with
 * that mark. Until a topic loads with a mark, pass stays null and the whole list must be correct.
 */
package vn.evtaria.riki._re.ui.screen.flashcardstudy

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.evtaria.riki._re.domain.AppRetrofit
import vn.evtaria.riki._re.domain.entities.courseviewer.MarkedItem
import vn.evtaria.riki._re.domain.entities.flashcard.FlashCardTesting
import vn.evtaria.riki._re.domain.entities.flashcard.TopicFC
import vn.evtaria.riki._re.domain.entities.flashcard.TopicResponse

class StudyFlashCardPresenter : StudyFlashCardContract.Presenter<StudyFlashCardContract.View>() {

    /**
     * Set at the start of requestFlashCardsOfTopic; reading it earlier throws, as with any unset
     * lateinit property.
     */
    override lateinit var topicFC: TopicFC

    /**
     * Number of correct answers the quiz needs; null until the topic is loaded.
     */
    private var pass: Int? = null

    override fun requestFlashCardsOfTopic(topicFC: TopicFC) {
        this.topicFC = topicFC
        view?.displayLoadingView(true)
        // A topic without an id is requested as -1.
        AppRetrofit.remoteDBProtocols.requestContentsTopic(topicFC.id ?: -1).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                handleFailureWhenGet(t)
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.displayLoadingView(false)
                var topicResponse: TopicResponse? = null
                parseJSONSafety {
                    topicResponse = Gson().fromJson(
                        JSONObject(response.body()?.string() ?: "").toString(),
                        object : TypeToken<TopicResponse>() {}.type
                    )
                }
                handleCode(topicResponse?.status) {
                    topicResponse?.data?.let {
                        // Stored before binding, so a quiz scored after this load uses the new
                        // mark.
                        pass = it.pass
                        view?.bindDataOfTopic(it)
                    }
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
                // The reply is not read; closing its body releases the connection.
                response.body()?.close()
            }
        })
    }

    /**
     * A card is correct when the chosen text is its description. Without a pass mark every card
     * must be right.
     */
    override fun calculationResult(listFlashcardTesting: List<FlashCardTesting>?) {
        val list = listFlashcardTesting ?: emptyList()
        val amountCorrect = list.count { it.textUserSelected == it.textCorrect }
        // With 10 cards and 7 correct, a pass mark of 6 passes and 8 fails; with no mark all 10
        // are needed, and an empty list with no mark passes with 0 of 0.
        view?.showResult(amountCorrect, list.size, amountCorrect >= (pass ?: list.size))
    }
}
