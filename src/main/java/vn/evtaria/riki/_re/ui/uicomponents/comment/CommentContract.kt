/*
 * Defines the view and presenter sides of a comment list: the presenter loads, posts, refreshes
 * and clears comments, and the view shows bottom loading and updates its list.
 */
package vn.evtaria.riki._re.ui.uicomponents.comment

import vn.evtaria.riki._re.domain.entities.courseviewer.videocomments.Comment

interface CommentContract {
    interface View {

        val timeCurrent: Long

        fun hideLoadingBottom()
        fun showLoadingBottom()
        fun bindDataToRecyclerView(listComments: List<Comment>?)
        fun notifyClearRecyclerView()

        fun notifyItemCommentsRangeInserted(fromPosition: Int, range: Int, pickParentCommentID: Int)
        fun notifyItemCommentAddReply(positionItemComment: Int)
        fun notifyItemCommentAdded()
    }

    interface Presenter {
        /**
         * Defaults of -1 and false let callers leave out the video, the parent comment and the
         * first-load flag.
         */
        fun requestLoadMoreComment(idVideo: Int = -1, pickParentCommentID: Int = -1, isFirstLoad: Boolean = false)
        fun pushComment(idTopic: Int, contentComment: String, idParent: Int, pushCallback: (Boolean) -> Unit)
        fun refreshComment()
        fun clearListComment()
        fun clearVideoID()
        fun releaseResource()
    }
}
