/*
 * Shows one comment as a list: a header row for the comment itself, followed by one row per reply.
 * setData stores the comment and the viewer's avatar URL and refreshes the whole list. Each bind
 * reads those shared fields. Row taps go to two callbacks that the caller sets through chainable
 * setters. Because the callbacks are read when a tap happens, they can be set before or after the
 * holders are created.
 */
package vn.evtaria.riki._re.ui.screen.courseviewer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.courseviewer.videocomments.Comment
import vn.evtaria.riki._re.domain.entities.courseviewer.videocomments.ReplyInComment
import vn.evtaria.riki._re.ui.uicomponents.CircleImageVIew
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView

/**
 * Uses the generic ViewHolder type because rows are one of two holder classes, chosen by view
 * type.
 */
class RepliesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * When null, the list still has the header row, which then binds with empty values.
     */
    private var comment: Comment? = null
    private var urlMyAvatar = ""

    /**
     * Defaults do nothing, so a tap before a setter is called is ignored.
     */
    private var myCommentClickCallback: () -> Unit = {}
    private var replyClickCallback: () -> Unit = {}

    override fun getItemCount(): Int {
        // One header item followed by the replies
        return (comment?.replies?.size ?: 0) + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 is the header. For a comment with three replies, positions 1 to 3 are
        // replies.
        return if (position == 0) ITEM_COMMENT_HEADER else ITEM_REPLY
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ITEM_COMMENT_HEADER) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_header_comment, parent, false)
            CommentHeaderViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_comment, parent, false)
            ReplyViewHolder(view)
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Branches on the holder's view type, so each cast matches the holder that
        // onCreateViewHolder made for that type.
        if (holder.itemViewType == ITEM_REPLY) {
            val replyHolder = holder as ReplyViewHolder
            // Subtracts one to skip the header. Position 1 maps to replies[0].
            replyHolder.bindData(comment?.replies?.get(position - 1))
        } else {
            val commentHeaderViewHolder = holder as CommentHeaderViewHolder
            commentHeaderViewHolder.bindData()

        }
    }

    inner class CommentHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            // The whole header row is clickable. The callback field is read when the tap happens,
            // not when the holder is created.
            view.setOnSingleClickListener {
                myCommentClickCallback.invoke()
            }
        }

        fun bindData() {
            // Loads the viewer's own avatar from urlMyAvatar, next to the commenter's avatar.
            Glide.with(itemView.findViewById<CircleImageVIew>(R.id.imageAvatarMyCommentHeader))
                .load(urlMyAvatar)
                .into(itemView.findViewById<CircleImageVIew>(R.id.imageAvatarMyCommentHeader))
            Glide.with(itemView.findViewById<CircleImageVIew>(R.id.avatarCommentHeader))
                .load(comment?.user?.avatar)
                .into(itemView.findViewById<CircleImageVIew>(R.id.avatarCommentHeader))
            (itemView.findViewById<RikiTextView>(R.id.textNameUserHeader)).text =
                StringBuilder().append(comment?.user?.name).append(" • ").append(comment?.createdAt).toString()
            (itemView.findViewById<RikiTextView>(R.id.textContentCommentHeader)).text =
                comment?.comment
        }
    }

    inner class ReplyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            view.setOnSingleClickListener {
                replyClickCallback.invoke()
            }
            // Reply rows reuse the item_comment layout, so the reply count and divider are hidden
            // here, once per holder rather than on every bind.
            val amountComment = view.findViewById<RikiTextView>(R.id.textAmountComments)
            amountComment.visibility = View.GONE
            val viewLine = view.findViewById<View>(R.id.lineItem)
            viewLine.visibility = View.GONE
            // The cast assumes avatarComment sits inside a RelativeLayout. Otherwise it throws
            // when the holder is created.
            val layoutAvatarComment =
                view.findViewById<CircleImageVIew>(R.id.avatarComment).layoutParams as RelativeLayout.LayoutParams
            layoutAvatarComment.apply {
                width =
                    view.resources.getDimensionPixelSize(R.dimen.course_viewer_screen_item_reply_image_size)
                height =
                    view.resources.getDimensionPixelSize(R.dimen.course_viewer_screen_item_reply_image_size)
                marginStart =
                    view.resources.getDimensionPixelSize(R.dimen.default_margin_xxlarge)
            }
            // Assigns the changed params back so the view is laid out again with the smaller reply
            // avatar size and the deeper start margin.
            view.findViewById<CircleImageVIew>(R.id.avatarComment).layoutParams =
                layoutAvatarComment
        }

        fun bindData(replyInComment: ReplyInComment?) {
            Glide.with(itemView.findViewById<CircleImageVIew>(R.id.avatarComment))
                .load(replyInComment?.infoUserReply?.avatar)
                .into(itemView.findViewById<CircleImageVIew>(R.id.avatarComment))
            (itemView.findViewById<RikiTextView>(R.id.textNameUser)).text =
                StringBuilder().append(replyInComment?.infoUserReply?.name).append(" • ")
                    .append(replyInComment?.createdAt).toString()
            (itemView.findViewById<RikiTextView>(R.id.textContentComment)).text =
                replyInComment?.comment
            // An admin value of exactly 1 shows the sticker. Both branches set visibility, so a
            // recycled row never keeps the previous reply's state. INVISIBLE keeps the sticker's
            // space in the layout.
            if (replyInComment?.infoUserReply?.admin == 1) {
                itemView.findViewById<ImageView>(R.id.stickerForAdmin).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.stickerForAdmin).visibility = View.INVISIBLE
            }
        }
    }

    fun setData(comment: Comment?, urlMyAvatar: String) {
        this.comment = comment
        this.urlMyAvatar = urlMyAvatar
        // Redraws every row, because the header and the reply count may both change.
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter so setters can be chained after construction.
     */
    fun setMyCommentClickCallback(myCommentClickCallback: () -> Unit) = apply {
        this.myCommentClickCallback = myCommentClickCallback
    }

    fun setReplyClickCallback(replyClickCallback: () -> Unit) = apply {
        this.replyClickCallback = replyClickCallback
    }

    companion object {
        /**
         * The view type values only need to be distinct from each other.
         */
        const val ITEM_REPLY = 89
        const val ITEM_COMMENT_HEADER = 88
    }
}
