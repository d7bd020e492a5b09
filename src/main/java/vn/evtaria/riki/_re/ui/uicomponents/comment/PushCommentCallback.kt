/*
 * Handles the Retrofit result of posting a comment. On failure, the presenter handles the error
 * and the caller's callback gets false. On a response, the body is parsed into
 * PushCommentResponses and its status goes to presenter.handleCode. The success branch adds the
 * new comment or reply to presenter.listComments, notifies the view on the main dispatcher, and
 * reports true to the callback.
 */
package vn.evtaria.riki._re.ui.uicomponents.comment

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
import vn.evtaria.riki._re.base.extensions.compareWithTime
import vn.evtaria.riki._re.domain.entities.courseviewer.videocomments.PushCommentResponses
import vn.evtaria.riki._re.domain.entities.courseviewer.videocomments.ReplyInComment
import vn.evtaria.riki._re.domain.entities.courseviewer.videocomments.InfoUserReply

class PushCommentCallback(private val presenter: CommentVideoPresenter, private val pushCallback: (Boolean) -> Unit) : Callback<ResponseBody> {
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        // The presenter handles the error first; the callback then runs on the main dispatcher.
        presenter.handleFailureWhenPost(t)

        presenter.presenterScope.launch(Dispatchers.Main) {
            pushCallback(false)
        }
    }

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        presenter.presenterScope.launch {

            var pushResponses: PushCommentResponses? = null
            // If the body is missing or not valid JSON, pushResponses stays null and handleCode
            // receives a null status.
            presenter.parseJSONSafety {
                val json = JSONObject(response.body()!!.string() ?: "")
                pushResponses = Gson().fromJson(json.toString(), object : TypeToken<PushCommentResponses>() {}.type)
            }

            // The first lambda reports true and the second reports false, so the first is the
            // accepted-post branch.
            presenter.handleCode(pushResponses?.status, {
                pushResponses?.data?.let {

                    // A reply goes into its parent's replies; a top-level comment is inserted after the first item
                    if (it.parentId != null) {
                        // This is a linear search by id. Only the first matching parent is
                        // updated. If no parent matches, the list is unchanged and no item is
                        // notified.
                        for (i in 0 until presenter.listComments.size) {
                            if (presenter.listComments[i].id == it.parentId) {
                                // The safe cast yields null when replies is not an ArrayList, so
                                // the reply is skipped but row i is still notified.
                                val list: ArrayList<ReplyInComment>? =
                                    presenter.listComments[i].replies as? ArrayList<ReplyInComment>
                                if (list != null) {
                                    list += ReplyInComment(
                                        it.id,
                                        it.comment,
                                        it.topicId,
                                        it.parentId,
                                        it.createdAt?.compareWithTime(presenter.view.timeCurrent),
                                        it.updatedAt,
                                        it.type,
                                        InfoUserReply(
                                            it.user?.id,
                                            it.user?.name,
                                            it.user?.avatar,
                                            it.user?.admin
                                        )
                                    )
                                }
                                // Passing a fresh Job() makes it this coroutine's parent, so
                                // cancelling presenterScope does not cancel this notification.
                                presenter.presenterScope.launch(Dispatchers.Main + Job()) {
                                    presenter.view.notifyItemCommentAddReply(i)
                                }
                                break
                            }

                        }

                    } else{
                        // Index 1 places the comment after the first item, so [A, B] becomes [A,
                        // new, B]. An empty list throws IndexOutOfBoundsException here.
                        presenter.listComments.add(1, it)
                        presenter.presenterScope.launch(Dispatchers.Main + Job()) {
                            presenter.view.notifyItemCommentAdded()
                        }
                    }

                }
                // This runs after the data block, so true is reported even when data is null or no
                // parent was found.
                presenter.presenterScope.launch(Dispatchers.Main + Job()) {
                    pushCallback(true)
                }
            }, {
                presenter.presenterScope.launch(Dispatchers.Main + Job()) {
                    pushCallback(false)
                }
            })
        }

    }
}
