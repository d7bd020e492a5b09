package vn.evtaria.riki._re.ui.screen.testcomposite

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.evtaria.riki.R
import vn.evtaria.riki._re.ui.uicomponents.AmountQuestionsView

/**
 * ScrollListener cho recyclerView.
 * Quyết định thực hiện scroll amountQuestionsView xuống thứ tự item test ở vị trí nào.
 * fragment là field bắt buộc phải có.
 * */
class CompositeTestScrollListener(private val fragment: CompositeTestFragment) : RecyclerView.OnScrollListener() {
    /**
     * Set from the latest dy, so a zero or upward delta uses the first visible item.
     */
    private var isScrollDown = false

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        isScrollDown = dy > 0

        // Thu gọn amountQuestionsView khi cuộn.
        fragment.view!!.findViewById<AmountQuestionsView>(R.id.amountQuestionsView).maybeCollapse()
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Chỉ xử lý khi đã dừng cuộn.
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return

        // Cuộn xuống thì lấy item cuối cùng đang hiển thị, ngược lại lấy item đầu tiên.
        val index = if (isScrollDown) {
            (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        } else {
            (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        }

        // NO_POSITION means no item is visible, so the amount view is left as is.
        if (index != RecyclerView.NO_POSITION) {
            // Position 0 goes straight to the view. Other positions are mapped by the view model
            // according to the scroll direction.
            if (index == 0) {
                fragment.view!!.findViewById<AmountQuestionsView>(R.id.amountQuestionsView).scrollTo(index)
            } else {
                fragment.viewModel.getItemFromPosition(index, isScrollDown) {
                    fragment.view!!.findViewById<AmountQuestionsView>(R.id.amountQuestionsView).scrollTo(it)
                }
            }
        }
    }

}
