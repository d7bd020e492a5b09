/*
 * Shows one course's content: initData reads the CourseItem and CourseCategory arguments and asks
 * the presenter for the course, and the presenter answers through the View callbacks below.
 * bindDataCourseContent fills the player, the lesson list and the phase picker for the default
 * phase. Picking a phase goes back through the presenter to changeListSession, and picking a
 * lesson goes to moveToCourseViewerScreen. Both changeListSession and bindDataCourseContent pass
 * the phase's server list to setDataVideoRemote, so the video always matches the phase whose
 * lessons are shown. changeListSession reuses the adapter that bindDataCourseContent installed, so
 * it needs that call to have run first.
 */
package vn.evtaria.riki._re.ui.screen.coursecontent

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.ui.PlayerView

import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.BasePlayerFragment
import vn.evtaria.riki._re.base.extensions.reportError
import vn.evtaria.riki._re.base.extensions.rotateAnimation
import vn.evtaria.riki._re.di.component.ApplicationComponent
import vn.evtaria.riki._re.domain.entities.NotificationData
import vn.evtaria.riki._re.domain.entities.coursecollection.CourseItem
import vn.evtaria.riki._re.domain.entities.coursecontent.CourseContentData
import vn.evtaria.riki._re.domain.entities.coursecontent.LessonTitle
import vn.evtaria.riki._re.domain.entities.coursecontent.PhaseOfCourse
import vn.evtaria.riki._re.domain.entities.online.CourseCategory
import vn.evtaria.riki._re.ui.screen.courseviewer.CourseViewerFragment
import vn.evtaria.riki._re.ui.uicomponents.CourseSessionView
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView

class CourseContentFragment : BasePlayerFragment<CourseContentContract.View, CourseContentContract.Presenter<CourseContentContract.View>>(), CourseContentContract.View {

    /**
     * The presenter is created when the fragment is constructed rather than injected.
     */
    @Suppress("INACCESSIBLE_TYPE")
    override var presenter: CourseContentContract.Presenter<CourseContentContract.View>? = CourseContentPresenter()
    /**
     * Both player fields stay null until initPlayerView looks them up in the inflated layout.
     */
    override var frameLayoutContainPlayerView: FrameLayout? = null
    override var playerView: PlayerView? = null

    override fun getLayoutResId(): Int {
        return R.layout.screen_course_content
    }

    /**
     * Left empty because nothing is injected; the presenter comes from its field initializer.
     */
    override fun inject(component: ApplicationComponent) {
    }

    override fun isShowActionBar(): Boolean {
        return true
    }

    override fun initViews() {
        super.initViews()
        // The spinner starts as soon as the views exist, before any request is made;
        // displayLoadingVideo(false) is what stops it.
        val loadingIcon = requireView().findViewById<ImageView>(R.id.loadingView)
        loadingIcon.rotateAnimation()
    }

    override fun initData(argument: Bundle?) {
        super.initData(argument)
        // Without arguments both values are null: the title becomes empty and no request is sent.
        val courseCategory = argument?.getParcelable<CourseCategory>("key_data_course_category")
        val item = argument?.getParcelable<CourseItem>("key_data_course_item")
        setTittleScreen(item?.title.orEmpty())
        item?.let {
            // A missing id, course type or level is sent as -1. courseCategory only signals whether a
            // CourseCategory argument was supplied; its fields are not used here.
            presenter?.requestCourseContent(
                it.id ?: -1,
                it.courseType?.toInt() ?: -1,
                it.level ?: -1,
                courseCategory != null
            )

            // Reloads the course whenever connectivity comes back. The lambda captures this call's
            // item and courseCategory, so a retry repeats the same request. A false value (network
            // lost) is ignored.
            setNetWorkChangeListener {
                if (!it) return@setNetWorkChangeListener
                presenter?.requestCourseContent(
                    item.id ?: -1,
                    item.courseType?.toInt() ?: -1,
                    item.level ?: -1,
                    courseCategory != null
                )
            }

        }

    }

    override fun initPlayerView() {
        // The CardView fits the FrameLayout-typed field because CardView extends FrameLayout.
        frameLayoutContainPlayerView = requireView().findViewById<CardView>(R.id.courseContentFrameLayout)
        playerView = requireView().findViewById(R.id.courseContentPlayerView)
    }

    override fun videoCompleted() {
    }

    /**
     * Hidden views are set INVISIBLE rather than GONE, so they keep their space and the layout
     * does not shift.
     */
    override fun displayLoadingVideo(show: Boolean) {
        if (show) {
            requireView().findViewById<View>(R.id.backgroundWhiteTransForVideo).visibility =
                View.VISIBLE
            requireView().findViewById<ImageView>(R.id.loadingView).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.loadingView).rotateAnimation()
        } else {
            // The rotation is cleared before hiding so the icon does not keep animating while
            // invisible.
            requireView().findViewById<ImageView>(R.id.loadingView).clearAnimation()
            requireView().findViewById<View>(R.id.backgroundWhiteTransForVideo).visibility =
                View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.loadingView).visibility = View.INVISIBLE

        }
    }

    override fun displayError(show: Boolean, contentError: String) {
        if (show) {
            requireView().findViewById<ImageView>(R.id.videoError).visibility = View.VISIBLE
            requireView().findViewById<RikiTextView>(R.id.textVideoError).visibility = View.VISIBLE
            // An empty contentError leaves whatever text the view already had, so callers can show
            // the error without replacing its message.
            if (contentError.isNotEmpty()) requireView().findViewById<RikiTextView>(R.id.textVideoError)
                .text = contentError

        } else {
            requireView().findViewById<ImageView>(R.id.videoError).visibility = View.INVISIBLE
            requireView().findViewById<RikiTextView>(R.id.textVideoError).visibility =
                View.INVISIBLE
        }
    }

    override fun reportError(textError: String) {
        // Nothing is reported when the fragment is not attached to an activity.
        activity?.reportError(textError)
    }

    override fun bindDataCourseContent(
        courseContentData: CourseContentData,
        phaseSelectedDefault: PhaseOfCourse?
    ) {
        // With no default phase, the player gets a null server list and a notification with an
        // empty phase name.
        setDataVideoRemote(
            phaseSelectedDefault?.listServers,
            notificationData = getNotificationData(phaseSelectedDefault)
        )

        // Bind data for list session view
        requireView().findViewById<RecyclerView>(R.id.courseSessionRecyclerView).layoutManager =
            LinearLayoutManager(context)
        // A new adapter is built on each bind; lessons that are null become an empty list, and a
        // tapped lesson is passed to the presenter unchanged.
        requireView().findViewById<RecyclerView>(R.id.courseSessionRecyclerView).adapter =
            CourseSessionAdapter().setData(phaseSelectedDefault?.lessonTitles ?: arrayListOf())
                .setItemClickCallback { item ->
                    presenter?.itemOfSessionClicked(item)
                }

        // Bind data phase item for course session view
        requireView().findViewById<CourseSessionView>(R.id.courseSessionView)
            .setData(courseContentData.listPhasesOfCourse, phaseSelectedDefault)
            .setItemSelectedListener { phaseCourse ->
                presenter?.courseSessionClicked(phaseCourse)
            }
    }

    /**
     * Updates the player and the lesson list in place for the newly picked phase.
     */
    override fun changeListSession(phaseOfCourse: PhaseOfCourse?) {
        setDataVideoRemote(
            phaseOfCourse?.listServers,
            notificationData = getNotificationData(phaseOfCourse)
        )
        // Bind data for list session view
        (requireView().findViewById<RecyclerView>(R.id.courseSessionRecyclerView).adapter as CourseSessionAdapter).setData(
            phaseOfCourse?.lessonTitles ?: arrayListOf()
        )

        (requireView().findViewById<RecyclerView>(R.id.courseSessionRecyclerView).adapter as CourseSessionAdapter).notifyDataSetChanged()
    }

    override fun moveToCourseViewerScreen(lessonTitle: LessonTitle, phaseSelected: PhaseOfCourse?) {
        val courseViewerFragment = CourseViewerFragment()
        val bundle = Bundle()
        // The viewer gets -1 when no phase is selected.
        bundle.putInt("key_data_phase_course", phaseSelected?.idPhase ?: -1)
        // Builds a breadcrumb from the current screen title and the phase title, e.g. "Grammar"
        // and "Phase 1" give "Grammar | Phase 1".
        bundle.putString(
            "key_title_previous_screen",
            "${view?.findViewById<TextView>(R.id.titleScreen)?.text} | ${phaseSelected?.title}"
        )
        bundle.putParcelable("key_data_lesson_item", lessonTitle)
        courseViewerFragment.arguments = bundle
        // Replaces the content of screenContainer and adds the change to the back stack, so Back
        // returns here. The four animations are enter, exit, pop-enter and pop-exit.
        activity?.supportFragmentManager?.beginTransaction()
            ?.setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right
            )?.replace(
                R.id.screenContainer,
                courseViewerFragment,
                CourseViewerFragment::class.toString()
            )?.addToBackStack(null)?.commit()
    }

    /**
     * Reads the category from the fragment arguments on each call, so a missing category gives ""
     * and a null phase gives ""; e.g. category "Japanese" and phase "Phase 2" give
     * NotificationData("Japanese", "Phase 2").
     */
    private fun getNotificationData(phaseOfCourse: PhaseOfCourse?): NotificationData {
        val categoryName: String = arguments?.getParcelable<CourseCategory>("key_data_course_category")?.title.orEmpty()
        val phaseName: String = phaseOfCourse?.title.orEmpty()
        return NotificationData(categoryName, phaseName)
    }
}
