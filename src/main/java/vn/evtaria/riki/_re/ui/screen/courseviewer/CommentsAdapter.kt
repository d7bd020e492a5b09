/*
 * Shows a video's comments in a RecyclerView, with position 0 reserved for the current user's own
 * comment row and later positions bound from the comment list. setData replaces the list and the
 * user's avatar URL and redraws every row, and the two chained setters install the handlers that
 * the view holders call on click. The view type chooses the holder. Only regular comment holders
 * are bound in onBindViewHolder, while the my-comment holder sets itself up once, when it is
 * created.
 */
package vn.evtaria.riki._re.ui.screen.courseviewer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.courseviewer.videocomments.Comment
import vn.evtaria.riki._re.ui.uicomponents.CircleImageVIew
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView

class CommentsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Null and empty both give zero rows, so the my-comment row at position 0 disappears too.
     */
    private var listComments: List<Comment>? = null
    private var urlMyAvatar = ""
    private var myCommentClickCallback: () -> Unit = {}
    private var commentClickCallback: (Comment?, String) -> Unit = { _: Comment?, _: String ->  }

    /**
     * The count equals the list size while position 0 is the my-comment row, so position p from 1
     * shows listComments[p]. A list of 3 gives the my-comment row plus elements 1 and 2.
     */
    override fun getItemCount(): Int = listComments?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ITEM_MY_COMMENT) {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_my_comment, parent, false)
            return MyCommentViewHolder(itemView)

        }

        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_comment, parent, false)
        return CommentsViewHolder(itemView)
    }

    /**
     * The my-comment row is skipped here, because its avatar and click handler are set in its init
     * block.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder.itemViewType == ITEM_COMMENT) {
            val commentsViewHolder = holder as CommentsViewHolder
            commentsViewHolder.bindData(listComments?.get(position))
        }
    }

    fun setData(listComments: List<Comment>?, urlMyAvatar: String) {
        this.listComments = listComments
        this.urlMyAvatar = urlMyAvatar
        notifyDataSetChanged()
    }

    val data: List<Comment>? get() = listComments

    inner class CommentsViewHolder(view: View) : RecyclerView.ViewHolder(view){
        /**
         * Holds the last comment bound, which the click listener reads, so a recycled holder
         * reports the comment it currently shows.
         */
        private var comment: Comment? = null

        init {
            view.setOnSingleClickListener {
                // The avatar URL is read at click time, so it reflects the latest setData.
                commentClickCallback(comment, urlMyAvatar)
            }
        }

        fun bindData(comment: Comment?) {
            this.comment = comment

            Glide.with(itemView.findViewById<CircleImageVIew>(R.id.avatarComment))
                .load(comment?.user?.avatar)
                .into(itemView.findViewById(R.id.avatarComment))
            itemView.findViewById<RikiTextView>(R.id.textNameUser).text = "${comment?.user?.name} \u2022 ${comment?.createdAt}"
            itemView.findViewById<RikiTextView>(R.id.textContentComment).text = comment?.comment

            // A null comment or null replies counts as zero, which hides the reply label.
            val amountReply = comment?.replies?.size ?: 0
            if (amountReply > 0) {
                itemView.findViewById<RikiTextView>(R.id.textAmountComments).visibility = View.VISIBLE
                itemView.findViewById<RikiTextView>(R.id.textAmountComments).text = "${comment?.replies?.size} PHẢN HỒI"
            } else {
                itemView.findViewById<RikiTextView>(R.id.textAmountComments).visibility = View.GONE
            }

            // Only admin == 1 shows the sticker, and a null user hides it. INVISIBLE keeps the
            // sticker's space in the layout.
            if (comment?.user?.admin != 1) {
                itemView.findViewById<ImageView>(R.id.stickerForAdmin).visibility = View.INVISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.stickerForAdmin).visibility = View.VISIBLE
            }
        }
    }

    inner class MyCommentViewHolder(view: View) : RecyclerView.ViewHolder(view){
        init {
            view.setOnSingleClickListener {
                myCommentClickCallback()
            }

            // This runs once per holder, so urlMyAvatar is read at creation. A later setData
            // reaches this row only through a newly created holder.
            Glide.with(itemView.findViewById<CircleImageVIew>(R.id.imageAvatarMyComment))
                .load(urlMyAvatar)
                .into(itemView.findViewById(R.id.imageAvatarMyComment))
        }
    }

    /**
     * Returns the adapter so that both setters can be chained.
     */
    fun setMyCommentClickCallback(callback: () -> Unit): CommentsAdapter {
        myCommentClickCallback = callback
        return this
    }

    fun setCommentClickCallback(callback: (Comment?, String) -> Unit): CommentsAdapter {
        commentClickCallback = callback
        return this
    }

    /**
     * Position alone decides the type, so with at least one item, position 0 is always the
     * my-comment row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            ITEM_MY_COMMENT
        } else {
            ITEM_COMMENT
        }
    }

    companion object {
        /**
         * These values are only compared with each other, so any two distinct ints work.
         */
        const val ITEM_COMMENT = 689
        const val ITEM_MY_COMMENT = 67
    }

}
