/*
 * Pages one video's comments from the remote API into listComments and tells the view when rows
 * arrive. requestLoadMoreComment decides whether to reset, skip or load, and loadComments sends
 * the request with the current row count as the offset. Its callback parses the body on the IO
 * scope and rewrites createdAt into relative text. It then switches to the main dispatcher to
 * append rows and notify the view. The generation counter lets a reset discard answers to requests
 * that were already in flight.
 */
package vn.evtaria.riki._re.ui.uicomponents.comment

import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.evtaria.riki._re.base.extensions.compareWithTime
import vn.evtaria.riki._re.domain.AppRetrofit
import vn.evtaria.riki._re.domain.entities.Status
import vn.evtaria.riki._re.domain.entities.courseviewer.videocomments.Comment
import vn.evtaria.riki._re.domain.entities.courseviewer.videocomments.CommentPushing
import vn.evtaria.riki._re.domain.entities.courseviewer.videocomments.CommentResponses

/**
 * Loads the comments of one video page by page. listComments[0] is an empty row that the adapter
 * shows as the user's own "write a comment" entry.
 */
class CommentVideoPresenter(val view: CommentContract.View) : CommentContract.Presenter {

    val listComments = arrayListOf<Comment>()

    /**
     * The SupervisorJob stops one failing coroutine from cancelling the others. releaseResource
     * cancels only the children, so the scope can still launch afterwards.
     */
    val presenterScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * -1 means no video is loaded. clearVideoID puts it back, so the next first load of the same
     * video is not skipped by the same-video check.
     */
    private var idVideo = -1
    /**
     * The thread to open on the first page only; later pages send -1 instead.
     */
    private var pickParentCommentID = -1
    private var isLoading = false
    private var isLastPage = false

    /**
     * Counts list resets, so a page requested before a reset is dropped when it arrives.
     */
    private var generation = 0

    /**
     * A first load resets the list and binds the view before requesting. A later call is dropped
     * while a page is in flight, or once an empty page has marked the end.
     */
    override fun requestLoadMoreComment(idVideo: Int, pickParentCommentID: Int, isFirstLoad: Boolean) {
        if (isFirstLoad) {
            // The same video and thread already loaded keep their list.
            if (idVideo == this.idVideo && pickParentCommentID == this.pickParentCommentID && listComments.size > 1) return
            this.idVideo = idVideo
            this.pickParentCommentID = pickParentCommentID
            resetList()
            view.bindDataToRecyclerView(listComments)
        } else if (isLoading || isLastPage) {
            return
        }
        loadComments()
    }

    /**
     * The result goes to PushCommentCallback along with this presenter and pushCallback;
     * listComments is not touched here.
     */
    override fun pushComment(idTopic: Int, contentComment: String, idParent: Int, pushCallback: (Boolean) -> Unit) {
        AppRetrofit.remoteDBProtocols.pushComment(CommentPushing(idTopic, contentComment, idParent))
            .enqueue(PushCommentCallback(this, pushCallback))
    }

    override fun refreshComment() {
        // Requests the page after the current rows with no reset. It also skips the
        // isLoading/isLastPage guard that requestLoadMoreComment applies.
        loadComments()
    }

    override fun clearListComment() {
        resetList()
        view.notifyClearRecyclerView()
    }

    override fun clearVideoID() {
        idVideo = -1
    }

    override fun releaseResource() {
        presenterScope.coroutineContext.cancelChildren()
    }

    fun handleCode(status: Status?, success: () -> Unit, failure: () -> Unit) {
        // Only code 200 counts as success; a null status or any other code runs failure.
        if (status?.code == 200) success() else failure()
    }

    /**
     * Prints and swallows any Exception from block. A malformed body therefore leaves the caller's
     * result null instead of ending the coroutine with an error.
     */
    fun parseJSONSafety(block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun handleFailureWhenPost(t: Throwable) {
        t.printStackTrace()
    }

    private fun resetList() {
        // Bumping generation first makes every request still in flight drop its answer when it
        // arrives.
        generation++
        isLoading = false
        isLastPage = false
        listComments.clear()
        // The blank row at index 0. Offsets subtract 1 and first-page checks compare the size with
        // 1 because of it.
        listComments.add(Comment(null, null, null, null, null, null, null, null, null))
    }

    private fun loadComments() {
        isLoading = true
        val requestGeneration = generation
        // The offset sent is sizeBefore - 1, which leaves out the blank row. With the blank row
        // plus 10 comments loaded, the next request starts at offset 10.
        val sizeBefore = listComments.size
        // Only the first page opens the thread picked by a notification.
        val pickParent = if (sizeBefore <= 1) pickParentCommentID else -1
        // The bottom spinner shows only for later pages; on a first page the list holds just the
        // blank row.
        if (sizeBefore > 1) view.showLoadingBottom()

        AppRetrofit.remoteDBProtocols.requestCommentsOfVideo(idVideo, sizeBefore - 1, pickParent)
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    t.printStackTrace()
                    presenterScope.launch(Dispatchers.Main) {
                        if (requestGeneration != generation) return@launch
                        isLoading = false
                        view.hideLoadingBottom()
                        // A failed request still calls the inserted-range notifier from
                        // sizeBefore, so the view hears back on failure as on success, with
                        // nothing added.
                        CommentRangeInsertedNotifier(this@CommentVideoPresenter, sizeBefore, pickParent).insertRange()
                    }
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    presenterScope.launch {
                        var commentResponses: CommentResponses? = null
                        parseJSONSafety {
                            // A null body becomes an empty string, which JSONObject rejects.
                            // parseJSONSafety catches that, leaving commentResponses null and
                            // comments empty.
                            val jsonObject = JSONObject(response.body()?.string() ?: "")
                            commentResponses = Gson().fromJson(jsonObject.toString(), CommentResponsesTypeToken().type)
                        }
                        val comments = commentResponses?.data?.listComments ?: listOf()
                        comments.forEach { comment ->
                            comment.createdAt = comment.createdAt?.compareWithTime(view.timeCurrent)
                            comment.replies?.forEach { it.createdAt = it.createdAt?.compareWithTime(view.timeCurrent) }
                        }

                        launch(Dispatchers.Main) {
                            // A page answered after a reset is discarded here, before it can touch
                            // isLoading or the new list.
                            if (requestGeneration != generation) return@launch
                            isLoading = false
                            view.hideLoadingBottom()
                            handleCode(commentResponses?.status, {
                                // Only an empty page with status 200 ends paging. A non-200 answer
                                // leaves isLastPage false, so a later call can try again.
                                if (comments.isEmpty()) isLastPage = true
                                listComments.addAll(comments)
                            }, {})
                            CommentRangeInsertedNotifier(this@CommentVideoPresenter, sizeBefore, pickParent).insertRange()
                        }
                    }
                }
            })
    }
}
