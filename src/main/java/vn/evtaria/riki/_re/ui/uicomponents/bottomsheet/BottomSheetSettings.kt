/*
 * Wraps an inflated settings layout whose radio buttons and switch are filled by withSetting and
 * read back only when save is tapped. Saving passes the mode and the audio flag to the callback,
 * and then the sheet hides itself. Tapping the dimmed background closes the sheet without
 * reporting anything.
 */
package vn.evtaria.riki._re.ui.uicomponents.bottomsheet

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.extensions.enterFromBottom
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.ui.uicomponents.FlashCardView

/**
 * Flashcard settings sheet: which side a card shows first (FlashCardView.MODE_KANJI or MODE_VN)
 * and whether the audio plays by itself. It is GONE while closed; saving reports the chosen values
 * and closes it.
 */
class BottomSheetSettings(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Defaults to a no-op, so saving before a callback is set just closes the sheet.
     */
    private var saveSettingsCallback: (mode: Int, autoAudio: Boolean) -> Unit = { _, _ -> }

    init {
        View.inflate(context, R.layout.layout_bottom_sheet_settings, this)
        visibility = View.GONE

        findViewById<View>(R.id.backgroundBottomSheetSettings).setOnSingleClickListener {
            display(false)
        }
        findViewById<TextView>(R.id.buttonSaveSettings).setOnSingleClickListener {
            // Unless the VN radio is checked, the mode is saved as MODE_KANJI.
            val mode = if (findViewById<RadioButton>(R.id.radioSettingVN).isChecked)
                FlashCardView.MODE_VN
            else
                FlashCardView.MODE_KANJI
            saveSettingsCallback(mode, findViewById<SwitchCompat>(R.id.switchSettingAutoAudio).isChecked)
            display(false)
        }
    }

    fun withSetting(mode: Int, autoAudio: Boolean): BottomSheetSettings {
        // Any mode other than MODE_VN checks the kanji radio, so unknown values fall back to
        // kanji.
        findViewById<RadioButton>(R.id.radioSettingKanji).isChecked = mode != FlashCardView.MODE_VN
        findViewById<RadioButton>(R.id.radioSettingVN).isChecked = mode == FlashCardView.MODE_VN
        findViewById<SwitchCompat>(R.id.switchSettingAutoAudio).isChecked = autoAudio
        return this
    }

    fun display(show: Boolean): BottomSheetSettings {
        if (show) {
            visibility = View.VISIBLE
            // Only opening animates; closing hides the sheet at once.
            findViewById<View>(R.id.containerBottomSheetSettings).enterFromBottom()
        } else {
            visibility = View.GONE
        }
        return this
    }

    fun setSaveSettingsCallback(callback: (mode: Int, autoAudio: Boolean) -> Unit) {
        this.saveSettingsCallback = callback
    }
}
