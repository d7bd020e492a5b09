/*
 * Builds the free library screen. It sets the action bar title and fills a vertical list from the
 * LibraryOnline items passed in its arguments. Tapping an item opens the course viewer if the item
 * has videos, and shows a toast otherwise.
 */
package vn.evtaria.riki._re.ui.screen.libraryfree

import android.os.Bundle
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.BaseFragment
import vn.evtaria.riki._re.domain.entities.online.LibraryOnline
import vn.evtaria.riki._re.ui.screen.courseviewer.CourseViewerFragment

class LibraryFragment : BaseFragment<LibraryContract.View, LibraryContract.Presenter<LibraryContract.View>>() {
    /**
     * This presenter adds nothing of its own.
     */
    override var presenter: LibraryContract.Presenter<LibraryContract.View>? = LibraryPresenter()

    override fun isShowActionBar() = true

    override fun getLayoutResId() = R.layout.screen_library_free

    override fun initViews() {
        setTittleScreen(resources.getString(R.string.online_screen_text_library_free))
    }

    override fun initData(argument: Bundle?) {
        val controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_from_bottom_scale)
        // Animation durations are in milliseconds.
        controller.animation.duration = 600
        requireView().findViewById<RecyclerView>(R.id.lfRecyclerView).layoutAnimation = controller
        requireView().findViewById<RecyclerView>(R.id.lfRecyclerView).layoutManager = LinearLayoutManager(context)
        // A missing bundle or key gives an empty list. The screen width reaches the adapter before
        // it is attached, so the holders created later size their thumbnails from it.
        requireView().findViewById<RecyclerView>(R.id.lfRecyclerView).adapter = LFAdapter().setData(
            argument?.getParcelableArrayList<LibraryOnline>("key_list_item_library_free") ?: ArrayList<LibraryOnline>()
        ).setWidthScreen(screenSize.width).setItemClickCallback { item ->
            if (item?.numberVideo!! > 0) {
                // Only items with at least one video open the viewer; a count of zero or less
                // takes the toast branch.
                moveToCourseViewer(item)
            } else {
                displayToast(true, "Khoá học đang cập nhật!")
            }
        }
    }

    override fun initActions() {}

    private fun moveToCourseViewer(libraryOnline: LibraryOnline?) {
        val fragment = CourseViewerFragment()
        fragment.arguments = Bundle().also {
            // Hands the tapped item to CourseViewerFragment under this key.
            it.putParcelable("key_data_library_free", libraryOnline)
        }
        // Replaces the screen container and adds the transaction to the back stack, so Back
        // returns here with the reverse pair of animations.
        activity?.supportFragmentManager?.beginTransaction()
            ?.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right)
            ?.replace(R.id.screenContainer, fragment, CourseViewerFragment::class.toString())
            ?.addToBackStack(null)?.commit()
    }
}
