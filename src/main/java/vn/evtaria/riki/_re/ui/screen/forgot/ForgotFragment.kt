/*
 * Forgot-password screen. The send button passes the typed email to the presenter's requestOTP. On
 * requestSuccessed, the fragment replaces itself with ResetPasswordFragment, which carries that
 * email and is added to the back stack. A hidden tap counter on the title flips the stored API
 * base URL between production and test, clears a saved-token flag and resets AppRetrofit.
 */
package vn.evtaria.riki._re.ui.screen.forgot

import android.os.Bundle
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.google.android.material.textfield.TextInputEditText
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.BaseFragment
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.base.RikiApplication
import vn.evtaria.riki._re.base.extensions.bouncingAnimation
import vn.evtaria.riki._re.base.extensions.getRikiSharedPreferences
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.AppRetrofit
import vn.evtaria.riki._re.ui.screen.resetpassword.ResetPasswordFragment
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView

class ForgotFragment : BaseFragment<ForgotContract.View, ForgotContract.Presenter<ForgotContract.View>>(), ForgotContract.View {

    override var presenter: ForgotContract.Presenter<ForgotContract.View>? = ForgotPresenter()

    override fun getLayoutResId() = R.layout.screen_forgot

    override fun initData(argument: Bundle?) {}

    override fun initViews() {
        Glide.with(requireView().findViewById<ImageView>(R.id.forgotImageBackgroundBottom)).load(R.drawable.image_background_2).into(requireView().findViewById(
                                                                                                R.id.forgotImageBackgroundBottom))
    }

    override fun initActions() {
        requireView().findViewById<ImageView>(R.id.forgotImageBack).setOnSingleClickListener {
            it.bouncingAnimation(false)
            activity?.onBackPressed()
        }

        // The email field's text is sent as typed, with no trimming or check here.
        requireView().findViewById<ImageView>(R.id.buttonSendForgot).setOnSingleClickListener {
            it.bouncingAnimation(false)
            presenter?.requestOTP(requireView().findViewById<TextInputEditText>(R.id.textInputForgotEmail).text.toString())
        }


        // Eight taps on the title within three seconds toggle between the production and test API servers
        requireView().findViewById<RikiTextView>(R.id.textForgot).setOnClickListener {
            // The first tap posts a reset to zero 3000 ms later, and the eighth tap before that
            // reset does the switch. Taps nine and beyond do nothing until the counter is cleared.
            amountClicked += 1
            if(amountClicked == 1) {
                RikiApplication.mainHandler.postDelayed({
                                                            amountClicked = 0
                                                        }, 3000)
            }else if (amountClicked == 8) {
                val sharedPreferences = getRikiSharedPreferences(requireContext())
                // A missing preference falls back to production, so the first switch on a fresh
                // install goes to the test server.
                val apiURL = sharedPreferences.getString("key_api_url", Constant.BASE_URL_PRODUCTION)
                val editor = sharedPreferences.edit()
                // Any stored value other than the production URL, including the test URL, switches
                // back to production.
                if (apiURL != null && apiURL.contentEquals(Constant.BASE_URL_PRODUCTION)) {
                    editor.putString("key_api_url", Constant.BASE_URL_TEST)
                    RikiApplication.BASE_URL = Constant.BASE_URL_TEST
                    displayToast(true, "Đã chuyển server test")
                } else {
                    editor.putString("key_api_url", Constant.BASE_URL_PRODUCTION)
                    RikiApplication.BASE_URL = Constant.BASE_URL_PRODUCTION
                    displayToast(true, "Đã chuyển server production")
                }
                // The saved-token flag is cleared in the same edit; apply writes the edit
                // asynchronously.
                editor.putBoolean("key_account_save_token", false)
                editor.apply()

                // This runs only after RikiApplication.BASE_URL already holds the new URL.
                AppRetrofit.reset()
            }

        }
    }

    /**
     * The counter is declared below initActions, but it is still initialised to 0 when the
     * fragment is constructed, before any listener can run.
     */
    private var amountClicked = 0

    /**
     * The email is read from the field again at success time and passed to the reset screen under
     * key_email. Navigation happens only while the fragment is visible and isShowing; otherwise
     * the success is dropped.
     */
    override fun requestSuccessed() {
        val resetFragment = ResetPasswordFragment()
        val bundle = Bundle()
        bundle.putString("key_email", requireView().findViewById<TextInputEditText>(R.id.textInputForgotEmail).text.toString())
        resetFragment.arguments = bundle
        if(isVisible && isShowing()) {
            // Slide animations cover both directions, and addToBackStack lets back return to this
            // screen.
            activity?.supportFragmentManager?.beginTransaction()?.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)?.replace(
                    R.id.screenContainer, resetFragment, ResetPasswordFragment::class.toString())?.addToBackStack(
                    null)?.commit()
        }
    }

    override fun onBackPressed(): Boolean {
        displayLogoRiki(true)
        return true
    }

    override fun isStableScreen() = false

    override fun isShowActionBar() = false
}
