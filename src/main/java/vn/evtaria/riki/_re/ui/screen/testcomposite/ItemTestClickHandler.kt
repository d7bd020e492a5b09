package vn.evtaria.riki._re.ui.screen.testcomposite

import androidx.recyclerview.widget.RecyclerView
import vn.evtaria.riki.R
import vn.evtaria.riki._re.domain.entities.testunit.ItemUnitTest
import vn.evtaria.riki._re.domain.entities.testunit.Question

/**
 * Khi click vào itemTest thì xử lý ở đây.
 * Đầu tiên sẽ gửi request đến viewModel.
 * Chờ kết quả trả về sau đó scroll recyclerView đến vị trí yêu cầu.
 * */
internal class ItemTestClickHandler(private val fragment: CompositeTestFragment) :
    Function1<ItemUnitTest<Question, String>, Unit> {

    override fun invoke(itemUnitTest: ItemUnitTest<Question, String>) {
        // The scroll runs only when the view model calls back with a position. view!! throws if
        // the fragment's view is gone by then.
        fragment.viewModel.requestPositionOf(itemUnitTest) { position ->
            val scrollView = fragment.view!!.findViewById<RecyclerView>(R.id.contentTestCollectionsView)
            scrollView.smoothScrollToPosition(position)
        }
    }
}
