/*
 * Shows a video's comments in a panel that slides in from the bottom, with a replies list that
 * slides in from the right on top of it, and acts as the view side of CommentContract. Loading,
 * posting and refreshing are handed to the presenter, which reports back through the overridden
 * contract methods. The view itself adds scroll-driven load-more, pull-to-refresh and a full-size
 * overlay that blocks touches. An input container and backdrop, supplied from outside through
 * setInputTextContainer, are placed above the soft keyboard by a listener that init registers and
 * onDetachedFromWindow removes. idParentComment names the comment whose replies are open, with -1
 * meaning none, and it decides which header is shown.
 */
package vn.evtaria.riki._re.ui.uicomponents.comment

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.Utils
import vn.evtaria.riki._re.base.common.OnKeyboardChangeListener
import vn.evtaria.riki._re.base.extensions.enterFromBottom
import vn.evtaria.riki._re.base.extensions.enterFromRightScreenProperty
import vn.evtaria.riki._re.base.extensions.exitToBottom
import vn.evtaria.riki._re.base.extensions.exitToRightScreenProperty
import vn.evtaria.riki._re.base.extensions.rotateAnimation
import vn.evtaria.riki._re.base.extensions.onKeyBoardChangeListener
import vn.evtaria.riki._re.base.extensions.removeListener
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.base.extensions.showKeyboard
import vn.evtaria.riki._re.base.extensions.hideKeyboard
import vn.evtaria.riki._re.domain.entities.courseviewer.videocomments.Comment
import vn.evtaria.riki._re.ui.screen.courseviewer.CommentsAdapter
import vn.evtaria.riki._re.ui.screen.courseviewer.RepliesAdapter
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView

class CommentVideoView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs),
    CommentContract.View {

    /**
     * Built with this view. It is released in onDetachedFromWindow, so a detached instance should
     * not be shown again.
     */
    private val presenter: CommentContract.Presenter = CommentVideoPresenter(this)
    /**
     * Used as the bottom edge when the input container's y is computed. It stays 0 until
     * setInputTextContainer is called.
     */
    private var heightParentView: Int = 0
    private var inputCommentContainer: View? = null
    private var viewBackgroundForKeyboard: View? = null
    /**
     * A full-size overlay, visible only while a refresh is running. It is created during init
     * because init adds it as a child.
     */
    private val viewBlockingUser: View by lazy { View(context, null) }
    private var recyclerViewReplies: RecyclerView? = null
    private var loadNotificationCallback: () -> Unit = {}
    private var callbackWhenHideKeyboard: () -> Unit = {}
    private var urlMyAvatar: String = ""
    /**
     * -1 means the top-level list is showing; any other value is the id of the comment whose
     * replies are open.
     */
    var idParentComment: Int = -1
    /**
     * Assigned in initRecyclerViewComment, which init calls, so it exists before
     * bindDataToRecyclerView or onDetachedFromWindow read it.
     */
    private lateinit var onScrollListener: RecyclerView.OnScrollListener
    private var onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * The only two values changeModeActionBar reacts to; any other value leaves the header
     * unchanged.
     */
    companion object {
        const val MODE_COMMENT = 98
        const val MODE_REPLIES = 99
    }

    init {
        // The layout must be inflated first, because every findViewById call below depends on it.
        View.inflate(context, R.layout.layout_comment_for_video, this)
        // Init UI
        this.viewBlockingUser.setOnSingleClickListener { }
        this.viewBlockingUser.visibility = View.INVISIBLE
        // It is added after inflation, so it is the last child and draws above the whole inflated
        // layout.
        this.addView(
            viewBlockingUser,
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
        )
        initActionClick()
        initRecyclerViewComment()
        // The returned listener is kept so onDetachedFromWindow can remove it.
        onGlobalLayoutListener = context.onKeyBoardChangeListener(object : OnKeyboardChangeListener {
            override fun onKeyboardShown(keyboardHeight: Int) {
                inputCommentContainer?.visibility = View.VISIBLE
                this@CommentVideoView.viewBackgroundForKeyboard?.visibility = View.VISIBLE
                // The container's bottom edge is placed on the keyboard's top. For example, parent
                // height 2000, keyboard 800 and container 120 give y = 1080. On a notched device
                // the status bar height is also subtracted, so a status bar of 80 gives y = 1000.
                if (Utils.checkDeviceHasNotch(context)) {
                    inputCommentContainer?.y =
                        (heightParentView - keyboardHeight - (inputCommentContainer?.height
                            ?: 0) - Utils.getStatusBarHeight(context)).toFloat()
                } else {
                    inputCommentContainer?.y =
                        (heightParentView - keyboardHeight - (inputCommentContainer?.height
                            ?: 0)).toFloat()
                }
            }

            override fun onKeyboardHidden() {
                // The callback runs only if the backdrop is visible, meaning this view had shown
                // the input, and the text field still holds text.
                if (viewBackgroundForKeyboard?.visibility == View.VISIBLE) {
                    this@CommentVideoView.inputCommentContainer?.let {
                        it.findViewById<EditText>(R.id.inputTextMyComment)?.text?.let { text ->
                            if (text.isNotEmpty()) {
                                callbackWhenHideKeyboard()
                            }
                        }
                    }
                }

                // Both views are hidden on every keyboard hide, whether or not the callback ran.
                this@CommentVideoView.inputCommentContainer?.visibility = View.INVISIBLE
                this@CommentVideoView.viewBackgroundForKeyboard?.visibility = View.INVISIBLE
            }
        })
    }

    /**
     * Removes the scroll listener and the keyboard listener and releases the presenter before the
     * view is detached.
     */
    override fun onDetachedFromWindow() {
        findViewById<RecyclerView>(R.id.recyclerViewComment).removeOnScrollListener(onScrollListener)
        onGlobalLayoutListener?.removeListener(context)
        presenter.releaseResource()
        super.onDetachedFromWindow()
    }

    /**
     * Wall-clock time in milliseconds, given to the presenter through the contract.
     */
    override val timeCurrent: Long get() {
        return System.currentTimeMillis()
    }

    /**
     * The header switches back to comment mode only when no replies list is open. If a replies
     * list exists, each comment whose id equals idParentComment reloads it; if ids repeat, the
     * last match wins.
     */
    override fun bindDataToRecyclerView(listComments: List<Comment>?) {
        if (idParentComment == -1) {
            changeModeActionBar(MODE_COMMENT)
        }
        (findViewById<RecyclerView>(R.id.recyclerViewComment).adapter as CommentsAdapter)
            .setData(listComments, urlMyAvatar)
        // replies
        if (recyclerViewReplies != null && !listComments.isNullOrEmpty()) {
            // A list with no comment matching idParentComment leaves the replies adapter
            // unchanged.
            listComments.forEach { comment ->
                if (comment.id != null && comment.id == idParentComment) {
                    (recyclerViewReplies?.adapter as RepliesAdapter).setData(comment, urlMyAvatar)
                }
            }
        }
        // The listener is attached one frame later because RecyclerView calls onScrolled with dx =
        // dy = 0 after a layout pass. Attaching it immediately could let the layout of freshly
        // bound data trigger a load-more by itself. A later bind replaces the listener rather than
        // adding it again.
        findViewById<RecyclerView>(R.id.recyclerViewComment).post {
            findViewById<RecyclerView>(R.id.recyclerViewComment).removeOnScrollListener(onScrollListener)
            findViewById<RecyclerView>(R.id.recyclerViewComment).addOnScrollListener(onScrollListener)
        }
    }

    /**
     * Ends the refresh spinner, inserts the new rows and hides the blocking overlay 40 ms later.
     * When pickParentCommentID is not -1, the matching comment's replies are opened and
     * loadNotificationCallback runs, even if no comment matched.
     */
    override fun notifyItemCommentsRangeInserted(
        fromPosition: Int,
        range: Int,
        pickParentCommentID: Int
    ) {
        // Without this, the pull-to-refresh spinner would stay visible after a refresh finishes.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshComment).isRefreshing = false
        (findViewById<RecyclerView>(R.id.recyclerViewComment).adapter as CommentsAdapter)
            .notifyItemRangeInserted(fromPosition, range)
        findViewById<RecyclerView>(R.id.recyclerViewComment).postDelayed({
            viewBlockingUser.visibility = View.INVISIBLE
        }, 40)
        // mở giao diện trả lời
        if (pickParentCommentID != -1) {
            (findViewById<RecyclerView>(R.id.recyclerViewComment).adapter as CommentsAdapter).data?.let { listComments ->
                listComments.forEach { comment ->
                    if (comment.id != null && comment.id == pickParentCommentID) {
                        changeModeActionBar(MODE_REPLIES)
                        showRepliesView(comment, urlMyAvatar)
                    }
                }
            }
            // The header count is the number of top-level items plus all their replies, minus one.
            // For example, three items with 2, 0 and 1 replies give 3 + 3 - 1 = 5. A null or empty
            // list gives -1.
            loadNotificationCallback()
        }
        //update title comment count
        findViewById<RikiTextView>(R.id.textHeaderComment).text = "Bình luận ${(findViewById<RecyclerView>(R.id.recyclerViewComment).adapter as CommentsAdapter).data.let { data ->
            var commentCount = data?.size ?: 0
            data?.forEach { comment -> commentCount += comment.replies?.size ?: 0 }
            commentCount - 1
        }}"
    }

    /**
     * Expects the new reply to be the last item of the replies adapter. The replies list must
     * already exist, because when recyclerViewReplies is null the cast fails. The parent row is
     * then redrawn at positionItemComment.
     */
    override fun notifyItemCommentAddReply(positionItemComment: Int) {
        // thêm phản hồi và hiển thị trên list phản hồi
        ((recyclerViewReplies?.adapter) as RepliesAdapter).notifyItemInserted(
            (recyclerViewReplies?.adapter as RepliesAdapter).itemCount - 1
        )
        // update on comment view
        ((findViewById<RecyclerView>(R.id.recyclerViewComment).adapter) as CommentsAdapter).notifyItemChanged(
            positionItemComment
        )
    }

    override fun notifyItemCommentAdded() {
        // a new top-level comment goes right below the own-comment row
        (findViewById<RecyclerView>(R.id.recyclerViewComment).adapter as CommentsAdapter).notifyItemInserted(1)
    }

    /**
     * Redraws the list from the adapter's current data, then asks the presenter to load again.
     */
    override fun notifyClearRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerViewComment).adapter?.notifyDataSetChanged()
        presenter.refreshComment()
    }

    /**
     * Shows the bottom spinner and starts its rotation. hideLoadingBottom clears that animation
     * before hiding it.
     */
    override fun showLoadingBottom() {
        findViewById<ImageView>(R.id.loadingBottomComments).visibility = RecyclerView.VISIBLE
        findViewById<ImageView>(R.id.loadingBottomComments).rotateAnimation()
    }

    override fun hideLoadingBottom() {
        findViewById<ImageView>(R.id.loadingBottomComments).clearAnimation()
        findViewById<ImageView>(R.id.loadingBottomComments).visibility = RecyclerView.GONE
    }

    //============================================================================================//
    //======================================== OUR PROCESS =======================================//
    //============================================================================================//

    fun show(idVideo: Int, pickParentCommentID: Int) {
        // The first-page request is passed as the block to enterFromBottom, with isFirstLoad set,
        // and pickParentCommentID is forwarded to the presenter.
        enterFromBottom {
            presenter.requestLoadMoreComment(
                idVideo = idVideo,
                pickParentCommentID = pickParentCommentID,
                isFirstLoad = true
            )
        }
    }

    /**
     * Only clears the presenter's video id; nothing on screen changes here.
     */
    fun notifyUpdateComment() {
        presenter.clearVideoID()
    }

    fun pushCommentToServer(
        idTopic: Int,
        contentComment: String,
        idParent: Int,
        pushCallback: (success: Boolean) -> Unit
    ) {
        // The callback receives the presenter's success result; this view does not change any list
        // itself.
        presenter.pushComment(idTopic, contentComment, idParent, pushCallback)
    }

    fun setLoadNotificationCallback(loadNotificationCallback: () -> Unit): CommentVideoView {
        this.loadNotificationCallback = loadNotificationCallback
        return this
    }

    fun setCallbackWhenHideKeyboard(callbackWhenHideKeyboard: () -> Unit): CommentVideoView {
        this.callbackWhenHideKeyboard = callbackWhenHideKeyboard
        return this
    }

    fun setUrlAvatar(url: String): CommentVideoView {
        this.urlMyAvatar = url
        return this
    }

    /**
     * heightParentView must be measured in the same coordinates as the container's y, because
     * onKeyboardShown subtracts from it directly. Tapping the backdrop hides the keyboard.
     */
    fun setInputTextContainer(
        inputCommentContainer: View?,
        viewBackgroundForKeyboard: View,
        heightParentView: Int
    ): CommentVideoView {
        this.inputCommentContainer = inputCommentContainer
        this.viewBackgroundForKeyboard = viewBackgroundForKeyboard
        this.heightParentView = heightParentView
        this.viewBackgroundForKeyboard?.setOnSingleClickListener { hideTextInputReplyView() }
        return this
    }

    fun recyclerViewRepliesIsShowing(): Boolean {
        return recyclerViewReplies?.visibility == View.VISIBLE
    }

    /**
     * Resets the open parent and the header, then slides the replies list out over 250 ms.
     */
    fun hideRecyclerViewReplies() {
        idParentComment = -1
        changeModeActionBar(MODE_COMMENT)
        recyclerViewReplies?.exitToRightScreenProperty(timeDuration = 250L)
    }

    /**
     * The replies RecyclerView is built on first use only, and later calls reuse it. A comment
     * that is null or has no id sets idParentComment to -1.
     */
    private fun showRepliesView(comment: Comment?, urlMyAvatar: String) {
        idParentComment = if (comment?.id != null) comment.id!! else -1
        if (recyclerViewReplies == null) {
            recyclerViewReplies = RecyclerView(context).apply {
                background = ContextCompat.getDrawable(context, R.color.app_white)
            }.apply {
                val params =
                    RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                    )
                // Placed below the shadow line in commentContainer so the header row stays visible
                // above the replies.
                params.addRule(RelativeLayout.BELOW, R.id.lineShadowLayoutComment)
                this@CommentVideoView.findViewById<RelativeLayout>(R.id.commentContainer).addView(this@apply, params)
            }
            recyclerViewReplies?.layoutManager = LinearLayoutManager(context)
            // Tapping a reply does nothing. Tapping the own-comment row opens the keyboard, which
            // in turn triggers onKeyboardShown.
            recyclerViewReplies?.adapter = RepliesAdapter()
                .setReplyClickCallback { }
                .setMyCommentClickCallback {
                    showTextInputReplyView()
                }
            (recyclerViewReplies?.adapter as RepliesAdapter).setData(comment, urlMyAvatar)
            recyclerViewReplies?.enterFromRightScreenProperty(timeDuration = 250L)
        } else {
            (recyclerViewReplies?.adapter as RepliesAdapter).setData(comment, urlMyAvatar)
            recyclerViewReplies?.enterFromRightScreenProperty(timeDuration = 250L)
        }
    }

    /**
     * Focus must come before showKeyboard so the keyboard attaches to this field.
     */
    fun showTextInputReplyView() {
        inputCommentContainer?.findViewById<EditText>(R.id.inputTextMyComment)?.apply {
            requestFocus()
            showKeyboard()
        }
    }

    /**
     * Clearing focus and hiding the keyboard leads to onKeyboardHidden, which may call
     * callbackWhenHideKeyboard.
     */
    private fun hideTextInputReplyView() {
        inputCommentContainer?.findViewById<EditText>(R.id.inputTextMyComment)?.apply {
            clearFocus()
            hideKeyboard()
        }
    }

    /**
     * Comment mode shows the title and hides the back button and the reply label; replies mode
     * does the reverse.
     */
    private fun changeModeActionBar(mode: Int) {
        when (mode) {
            MODE_COMMENT -> {
                findViewById<RikiTextView>(R.id.textHeaderComment).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.btnBack).visibility = View.INVISIBLE
                findViewById<RikiTextView>(R.id.textReply).visibility = View.INVISIBLE
            }
            MODE_REPLIES -> {
                findViewById<RikiTextView>(R.id.textHeaderComment).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.btnBack).visibility = View.VISIBLE
                findViewById<RikiTextView>(R.id.textReply).visibility = View.VISIBLE
            }
        }
    }

    private fun initRecyclerViewComment() {
        findViewById<RecyclerView>(R.id.recyclerViewComment).apply {
            // An IndexOutOfBoundsException thrown during layout is swallowed, so that pass lays
            // out nothing instead of crashing.
            layoutManager = object : LinearLayoutManager(context) {
                override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
                    try {
                        super.onLayoutChildren(recycler, state)
                    } catch (e: IndexOutOfBoundsException) {
                        // Ignore inconsistent adapter positions during layout
                    }
                }
            }
            adapter = CommentsAdapter()
                .setMyCommentClickCallback {
                    showTextInputReplyView()
                }
                .setCommentClickCallback { comment, urlAvatar ->
                    changeModeActionBar(MODE_REPLIES)
                    showRepliesView(comment, urlAvatar)
                }
        }

        // The overlay blocks taps until notifyItemCommentsRangeInserted hides it. The list is
        // cleared through the presenter.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshComment).setOnRefreshListener {
            viewBlockingUser.visibility = View.VISIBLE
            presenter.clearListComment()
        }

        onScrollListener =
            (object : RecyclerView.OnScrollListener() {
                // Asks for more whenever the last item is fully visible. For example, with 20
                // items and last fully visible position 19, every scroll event at the bottom sends
                // a request. An empty adapter never triggers a request.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val totalItemCount = (recyclerView.adapter as CommentsAdapter).itemCount
                    if (totalItemCount != 0) {
                        if ((recyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition() == totalItemCount - 1) {
                            presenter.requestLoadMoreComment()
                        }
                    }
                }
            })
    }

    /**
     * Unlike hideRecyclerViewReplies, the replies list is hidden at once without animation, and
     * then the whole panel slides out to the bottom.
     */
    private fun initActionClick() {
        findViewById<ImageView>(R.id.btnCancelComment).setOnSingleClickListener {
            idParentComment = -1
            recyclerViewReplies?.visibility = View.INVISIBLE
            changeModeActionBar(MODE_COMMENT)
            exitToBottom()
        }

        // Goes back to the top-level list with the same slide-out used by hideRecyclerViewReplies.
        findViewById<ImageView>(R.id.btnBack).setOnSingleClickListener {
            hideRecyclerViewReplies()
        }
    }
}
