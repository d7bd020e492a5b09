/*
 * Reads a new password, its confirmation and an OTP code from the reset screen and sends them to
 * ResetPasswordPresenter as one ResetPassword, together with the email from the argument bundle.
 * On success it empties the activity's back stack, shows the logo and returns to login.
 */
package vn.evtaria.riki._re.ui.screen.resetpassword

import android.os.Bundle
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.screen_reset_password.view.*
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.BaseFragment
import vn.evtaria.riki._re.base.extensions.bouncingAnimation
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.domain.entities.login.resetpassword.ResetPassword

class ResetPasswordFragment : BaseFragment<ResetPasswordContract.View, ResetPasswordContract.Presenter<ResetPasswordContract.View>>(), ResetPasswordContract.View {

    override var presenter: ResetPasswordContract.Presenter<ResetPasswordContract.View>? = ResetPasswordPresenter()

    override fun getLayoutResId(): Int = R.layout.screen_reset_password

    override fun isShowActionBar(): Boolean = false

    /**
     * initData must set this before the reset button is clicked, or reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var email: String

    override fun initViews() {
        Glide.with(view!!.resetImageBackgroundBottom)
            .load(R.drawable.image_background_2)
            .into(view!!.resetImageBackgroundBottom)
    }

    override fun initActions() {
        view!!.resetImageBack.setOnSingleClickListener {
            it.bouncingAnimation()
            activity?.onBackPressed()
        }
        view!!.buttonResetPassword.setOnSingleClickListener {
            presenter?.requestResetPassword(
                ResetPassword(
                    email = email,
                    password = view!!.resetTextInputPassword.text.toString(),
                    passwordConfirm = view!!.resetTextInputPasswordAgain.text.toString(),
                    code = view!!.inputTextOTP.text.toString()
                )
            )
        }
    }

    override fun initData(argument: Bundle?) {
        // A missing bundle or key yields an empty email, not null.
        email = argument?.getString("key_email") ?: ""
    }

    override fun resetPasswordSuccessed() {
        // The entry count is read once, so one pop is queued for each entry present now; three
        // entries give three pops.
        activity!!.supportFragmentManager.let { fm ->
            repeat(fm.backStackEntryCount) {
                fm.popBackStack()
            }
        }
        displayLogoRiki(true)
        backToLoginInterruptBackStack()
    }
}
