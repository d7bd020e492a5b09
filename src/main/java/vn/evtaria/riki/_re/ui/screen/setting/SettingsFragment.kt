/*
 * Shows a settings screen whose only handled control is a testing-mode switch, using a
 * SettingsViewModel held in the host activity's store rather than the fragment's. Toggling the
 * switch sends the new value to the view model. The fragment also observes the view model's map of
 * switch states and copies it back onto the switch and its description text. So the switch and the
 * stored state stay in step in both directions.
 */
package vn.evtaria.riki._re.ui.screen.setting

import android.os.Bundle
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import com.google.android.material.switchmaterial.SwitchMaterial
import kotlin.Lazy
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.BaseFragmentX
import vn.evtaria.riki._re.di.component.ApplicationComponent
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView

class SettingsFragment : BaseFragmentX<SettingsViewModel>() {

    // Scoped to the host activity's ViewModelStore
    private val viewModelLazy: Lazy<SettingsViewModel> = createViewModelLazy(
        SettingsViewModel::class, { requireActivity().viewModelStore }, factoryProducer = { viewModelFactory })

    override fun inject(component: ApplicationComponent) {
        component.inject(this)
    }

    override fun initViews() {
        // The title is read from resources and handed to the base class, which owns the title
        // view.
        val textTittle = resources.getString(R.string.base_fragment_text_setting)
        setTittleScreen(textTittle)
    }

    override fun initActions() {
        // This listener also fires when the observer below sets isChecked from code and the state
        // actually changes, so each applied update is sent back to the view model.
        view!!.findViewById<SwitchMaterial>(R.id.switchModeTesting).setOnCheckedChangeListener { _, isChecked ->
            viewModel.setDataTestingMode(isChecked)
        }
    }

    override fun initData(argument: Bundle?) {
        // Each emitted Resource goes through handleResource, and only the key "key_testing_mode"
        // is applied; any other key in the map is ignored.
        viewModel.getMapDataSwitch().observe(this, Observer { resource ->
            handleResource(resource) {
                resource.data?.keys?.forEach { keySwitch ->
                    when (keySwitch) {
                        "key_testing_mode" -> {
                            view!!.findViewById<SwitchMaterial>(R.id.switchModeTesting).isChecked =
                                resource?.data!!["key_testing_mode"] ?: true
                            // The description follows the state just written to the switch:
                            // checked shows the vertical text, unchecked the horizontal one.
                            view!!.findViewById<RikiTextView>(R.id.textDescriptionModeTest).text =
                                if (view!!.findViewById<SwitchMaterial>(R.id.switchModeTesting).isChecked) resources.getString(
                                    R.string.settings_screen_mode_test_description_vertical
                                ) else resources.getString(R.string.settings_screen_mode_test_description_horizontal)
                        }
                    }
                }
            }
        })
    }

    override fun getLayoutResId(): Int {
        return R.layout.screen_settings
    }

    /**
     * Resolved on first access from the activity's store, so the fragment must be attached by
     * then.
     */
    override val viewModel: SettingsViewModel get() {
        return viewModelLazy.value
    }

    override fun networkStateChange(isConnection: Boolean) {}

    override fun isShowActionBar(): Boolean {
        return true
    }
}
