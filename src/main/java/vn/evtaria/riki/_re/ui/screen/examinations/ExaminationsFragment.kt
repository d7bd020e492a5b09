/*
 * Shows the examination templates for a test level, read from the arguments, as a two-column grid,
 * and turns a click into either an alert or navigation to a test screen. The presenter loads the
 * data and calls back into bindDataExaminations with the list, or into showEmptyData when there is
 * nothing to show. bindDataExaminations finds the ExaminationAdapter that initViews put on the
 * RecyclerView. If no adapter of that type is there, the as? cast skips setData. The settings view
 * model, scoped to the activity, supplies a switch map whose testing-mode value picks which test
 * screen a click opens.
 */
package vn.evtaria.riki._re.ui.screen.examinations

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import javax.inject.Inject
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.BaseFragment
import vn.evtaria.riki._re.base.RikiApplication
import vn.evtaria.riki._re.base.extensions.replaceScreen
import vn.evtaria.riki._re.domain.entities.examinations.DataExaminations
import vn.evtaria.riki._re.domain.entities.examinations.TemplateExamination
import vn.evtaria.riki._re.domain.entities.test.TestLevel
import vn.evtaria.riki._re.ui.screen.setting.SettingsViewModel
import vn.evtaria.riki._re.ui.screen.testcomposite.CompositeTestFragment
import vn.evtaria.riki._re.ui.screen.testgeneral.TestGeneralFragment

class ExaminationsFragment :
    BaseFragment<ExaminationsContract.View, ExaminationsContract.Presenter<ExaminationsContract.View>>(),
    ExaminationsContract.View {
    /**
     * The presenter is created with the fragment, so the response it caches lives only as long as
     * this fragment instance.
     */
    override var presenter: ExaminationsContract.Presenter<ExaminationsContract.View>? =
        ExaminationsPresenter()

    /**
     * Set by onAttach through the application component. It has to be set before settingsViewModel
     * is first read, because the viewModels delegate asks for the factory at that point.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    // Shared with the activity so the settings switches are visible here
    private val settingsViewModel by viewModels<SettingsViewModel>({ requireActivity() }) { viewModelFactory }
    /**
     * Stays true (CompositeTestFragment) until the switch map arrives. It also stays true when the
     * map has no testing-mode entry.
     */
    private var modeTestingVertical = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Inject resource from Dagger2
        (activity?.applicationContext as? RikiApplication)?.appComponent?.inject(
            this
        )
    }

    override fun initViews() {
        Glide.with(view!!.findViewById<ImageView>(R.id.backgroundBottomScreenExam))
            .load(R.drawable.image_rikimo_jlpt)
            .into(view!!.findViewById(R.id.backgroundBottomScreenExam))
        val adapter = ExaminationAdapter()
            .setItemClickedCallback { examination ->
                // Happening 2: the examination is not open yet
                if (examination?.happening != 2){
                    // Every other happening value opens a test, including a null examination: null
                    // != 2 is true, so moveToTestScreen(null) runs.
                    moveToTestScreen(examination)
                }else{
                    showAlertNotification(
                        "${examination?.title} được mở lúc ${examination?.time}",
                        isChangeBackground = true
                    )
                }
            }
        // Two columns per row.
        val gridLayout = GridLayoutManager(requireContext(), 2)
        view!!.findViewById<RecyclerView>(R.id.examinationRecyclerView).adapter = adapter
        view!!.findViewById<RecyclerView>(R.id.examinationRecyclerView).layoutManager = gridLayout
    }

    override fun initActions() {
    }

    override fun isShowActionBar(): Boolean = true

    override fun initData(argument: Bundle?) {
        // Nhận data từ state trước, sau đó sử dụng để load data API
        val testLevel = arguments?.getParcelable<TestLevel>("key_data_test_level")
        // Shows the level title at once. bindDataExaminations later replaces it with the title
        // from the response.
        setTittleScreen(testLevel?.title ?: "")

        // On a repeat call the presenter can answer from its cached response without a network
        // call.
        presenter?.requestExaminations(testLevel)
        // Observed with the fragment as lifecycle owner, so later changes to the switch also
        // update modeTestingVertical.
        settingsViewModel.getMapDataSwitch().observe(this, Observer { resource ->
            handleResource(resource, onSuccess = {
                modeTestingVertical = resource.data?.get("key_testing_mode") ?: true
            })
        })
    }

    override fun bindDataExaminations(dataExaminations: DataExaminations) {
        setTittleScreen(dataExaminations.title ?: "")
        val controller =
            AnimationUtils.loadLayoutAnimation(
                context,
                R.anim.layout_animation_from_bottom_scale
            )
        // Sets each item's animation to 600 ms before the controller is attached.
        controller.animation.duration = 600
        view!!.findViewById<RecyclerView>(R.id.examinationRecyclerView).layoutAnimation =
            controller
        (view!!.findViewById<RecyclerView>(R.id.examinationRecyclerView).adapter as? ExaminationAdapter)
            ?.setData(dataExaminations.listTemplateExaminations)
    }

    /**
     * Builds the message view in code, so each call adds one more TextView to examContainer.
     */
    override fun showEmptyData() {
        val emptyTextView = TextView(context)
        emptyTextView.text = resources.getString(R.string.test_exam_empty_data)
        emptyTextView.gravity = Gravity.CENTER
        // Create LayoutParams for the TextView
        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            // Centers the text in the container, and the xlarge margins on both sides keep long
            // text from touching the edges.
            addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            marginStart = resources.getDimensionPixelSize(R.dimen.default_margin_xlarge)
            marginEnd = resources.getDimensionPixelSize(R.dimen.default_margin_xlarge)
        }
        view!!.findViewById<RelativeLayout>(R.id.examContainer).addView(emptyTextView, params)
    }

    override fun getLayoutResId(): Int = R.layout.screen_examinations

    private fun moveToTestScreen(templateExamination: TemplateExamination?){
        // Reads the level from the fragment arguments again, so the test screen gets the same
        // level this screen was opened with.
        val testLevel = arguments?.getParcelable<TestLevel>("key_data_test_level")
        val data = Bundle().apply{
            putParcelable("key_data_examination", templateExamination)
            putParcelable("key_data_test_level", testLevel)
        }
        // Both branches pass the same bundle and use the target class's toString() as the
        // transaction tag.
        if (modeTestingVertical){
            activity?.supportFragmentManager?.replaceScreen(
                CompositeTestFragment()
                .apply {
                    arguments = data
                }, CompositeTestFragment::class.toString())
        }else{
            activity?.supportFragmentManager?.replaceScreen(
                TestGeneralFragment()
                .apply {
                    arguments = data
                }, TestGeneralFragment::class.toString())
        }
    }
}
