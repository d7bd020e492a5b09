/*
 * Shows a JLPT result certificate with back, share and download buttons, and uses builder-style
 * setters that return this so they can be chained. The certificate, share and download actions
 * each turn certificateJLPTView into a Bitmap at the moment they run and pass it to the caller's
 * callback. Back runs the exitToBottom animation, then clears the tag and calls the caller's
 * callback.
 */
package vn.evtaria.riki._re.ui.uicomponents

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.FrameLayout
import kotlinx.android.synthetic.main.layout_result_jlpt_test_general.view.*
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.extensions.bouncingAnimation
import vn.evtaria.riki._re.base.extensions.convertToBitmap
import vn.evtaria.riki._re.base.extensions.exitToBottom
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.testgeneral.result.TestDataResult

class TestGeneralJLPTResultView(context: Context, attr: AttributeSet?) :
    FrameLayout(context, attr) {
    init {
        inflate(context, R.layout.layout_result_jlpt_test_general, this)
        // The lambda reads certificateClickCallback only on a tap, after its initializer below has
        // run, so this works even though the field is declared later.
        certificateJLPTView.setOnSingleClickListener { view ->
            certificateClickCallback(view.convertToBitmap())
        }
    }

    /**
     * Passes all three values on to certificateJLPTView unchanged.
     */
    fun setData(testDataResult: TestDataResult, nameUser: String, type: Int): TestGeneralJLPTResultView {
        certificateJLPTView.setData(testDataResult, nameUser, type)
        return this
    }

    fun setOnButtonBackClickedListener(callback: () -> Unit): TestGeneralJLPTResultView {
        buttonBack.setOnSingleClickListener {
            exitToBottom {
                // Inside the exitToBottom block, the view's tag is cleared before the caller's
                // callback runs.
                tag = ""
                callback()
            }
        }

        return this
    }

    fun setOnButtonShareClickedListener(callback: (Bitmap) -> Unit): TestGeneralJLPTResultView {
        buttonShareTestJLPT.setOnSingleClickListener {
            // The bitmap is made inside the animation block, so it shows the certificate as it is
            // then, not as it was when the listener was registered.
            it.bouncingAnimation {
                callback.invoke(certificateJLPTView.convertToBitmap())
            }
        }

        return this
    }

    fun setOnButtonDownloadClickedListener(callback: (Bitmap) -> Unit): TestGeneralJLPTResultView {
        buttonTestJLPTDownload.setOnSingleClickListener {
            it.bouncingAnimation {
                callback.invoke(certificateJLPTView.convertToBitmap())
            }
        }

        return this
    }

    /**
     * Defaults to a no-op, so tapping the certificate before setCertificateClickedListener is
     * called does nothing.
     */
    private var certificateClickCallback: (Bitmap) -> Unit = {}
    fun setCertificateClickedListener(callback: (Bitmap) -> Unit): TestGeneralJLPTResultView {
        this.certificateClickCallback = callback

        return this
    }
}
