/*
 * Reports the comments appended to the presenter's list to its view as one inserted range,
 * starting at sizeBefore, together with pickParentCommentID.
 */
package vn.evtaria.riki._re.ui.uicomponents.comment

class CommentRangeInsertedNotifier(
    private val presenter: CommentVideoPresenter,
    private val sizeBefore: Int,
    private val pickParentCommentID: Int
) {
    fun insertRange() {
        // The count is however many items the list gained since sizeBefore was taken; for example,
        // 10 before and 15 now gives start 10 and count 5.
        presenter.view.notifyItemCommentsRangeInserted(
            sizeBefore,
            presenter.listComments.size - sizeBefore,
            pickParentCommentID
        )
    }
}
