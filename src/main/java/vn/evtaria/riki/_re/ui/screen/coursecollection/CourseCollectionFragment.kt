/*
 * Shows a list of course items, loaded either as the collections of a category passed in the
 * arguments or as the user's own courses. initData picks the request, and the presenter answers
 * through setTitle and bindCourseItem. A tap on an item that has videos replaces this screen with
 * CourseContentFragment. That new fragment receives the tapped item and the same category
 * argument.
 */
package vn.evtaria.riki._re.ui.screen.coursecollection

import android.os.Bundle
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.BaseFragment
import vn.evtaria.riki._re.base.RikiApplication
import vn.evtaria.riki._re.domain.entities.coursecollection.CourseItem
import vn.evtaria.riki._re.domain.entities.online.CourseCategory
import vn.evtaria.riki._re.ui.screen.coursecontent.CourseContentFragment

class CourseCollectionFragment : BaseFragment<CourseCollectionContract.View, CourseCollectionContract.Presenter<CourseCollectionContract.View>>(),
    CourseCollectionContract.View {

    override var presenter: CourseCollectionContract.Presenter<CourseCollectionContract.View>? = CourseCollectionPresenter()

    override fun getLayoutResId() = R.layout.screen_course_collection

    /**
     * Requests once right away if the network is up, and again each time the change listener
     * reports the network as available. A category whose id is null is requested as -1.
     */
    override fun initData(argument: Bundle?) {
        val courseCategory = argument?.getParcelable<CourseCategory>(
            "key_data_course_category")
        if (courseCategory != null) {
            if (RikiApplication.isNetworkAvailable()) {
                presenter?.requestCourseCollections(courseCategory.id ?: -1)
            }
            setNetWorkChangeListener { isAvailable ->
                if (isAvailable) {
                    presenter?.requestCourseCollections(courseCategory.id ?: -1)
                }
            }
        } else { // No category: load the user's own courses
            if (RikiApplication.isNetworkAvailable()) {
                presenter?.requestMyCourse()
            }
            setNetWorkChangeListener { isAvailable ->
                if (isAvailable) {
                    presenter?.requestMyCourse()
                }
            }
        }
    }

    override fun initViews() {}

    override fun initActions() {}

    override fun setTitle(title: String?) {
        // A null title falls back to the my-course string resource.
        val screenTitle = title ?: resources.getString(R.string.personal_screen_text_my_course)
        setTittleScreen(screenTitle)
    }

    override fun bindCourseItem(listCourseItem: List<CourseItem>) {
        // The duration is set to 600 ms here, whatever the animation resource declares.
        val controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_from_bottom_scale)
        controller.animation.duration = 600L

        // view!! requires the fragment's view to exist when the presenter delivers the list. A new
        // adapter and layout manager are attached on every call.
        view!!.findViewById<RecyclerView>(R.id.courseRecyclerView).layoutAnimation = controller
        view!!.findViewById<RecyclerView>(R.id.courseRecyclerView).layoutManager = LinearLayoutManager(context)

        view!!.findViewById<RecyclerView>(R.id.courseRecyclerView).adapter =
            CourseAdapter()
                .setData(listCourseItem)
                .setWidthScreen(screenSize.width)
                .setItemClickCallback {  // Move to Course Content Screen
                    // Only items with more than zero videos open the content screen. An item with
                    // zero videos just shows the updating toast.
                    if (it?.numberVideo!! > 0) {
                        this.moveToCourseContent(it!!)
                    } else {
                        displayToast(true, resources.getString(R.string.course_screen_text_updating))
                    }
                }
    }

    private fun moveToCourseContent(courseItem: CourseItem) {
        val courseContentFragment = CourseContentFragment()

        val bundle = Bundle()
        // The category is copied forward from this fragment's own arguments, so it is null when
        // the list shows the user's own courses.
        bundle.putParcelable("key_data_course_item", courseItem)
        bundle.putParcelable(
            "key_data_course_category",
            arguments?.getParcelable<CourseCategory>(
                "key_data_course_category"
            )
        )

        courseContentFragment.arguments = bundle

        // The transaction replaces the container and joins the back stack, so Back returns to this
        // list using the enter-from-left and exit-to-right pair. The fragment is tagged with its
        // class string.
        activity?.supportFragmentManager?.beginTransaction()
            ?.setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right
            )
            ?.replace(
                R.id.screenContainer,
                courseContentFragment,
                CourseContentFragment::class.toString()
            )
            ?.addToBackStack(null)
            ?.commit()
    }

    override fun isShowActionBar() = true
}
