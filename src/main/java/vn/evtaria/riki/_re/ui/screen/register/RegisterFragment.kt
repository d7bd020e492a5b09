/*
 * Registration screen that collects an email, a password and a repeated password, and sends them
 * to the presenter as an AccountRegister when the register button is tapped. Text watchers and IME
 * or editor-action checks decide, field by field, whether that button is enabled and which error
 * is shown. When the presenter reports success, registerSuccessed stores the token, navigates to
 * the home or tutorial screen and saves login flags. Two fields are shared across calls:
 * navigationFailed links registerSuccessed to onResume, and registerContainerCoordinateOld links
 * onKeyboardShown to onKeyboardHidden. initViews disables the button before initActions installs
 * the listeners that may enable it.
 */
package vn.evtaria.riki._re.ui.screen.register

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.bumptech.glide.Glide
import com.google.android.material.textfield.TextInputLayout

import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.BaseFragment
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.base.RikiApplication
import vn.evtaria.riki._re.base.extensions.bouncingAnimation
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.base.extensions.subscribeKeyboardChangeListener
import vn.evtaria.riki._re.base.extensions.unSubscribeKeyboardChangeListener
import vn.evtaria.riki._re.domain.entities.login.AccountRegister
import vn.evtaria.riki._re.ui.screen.home.HomeFragment
import vn.evtaria.riki._re.ui.screen.login.LoginContract
import vn.evtaria.riki._re.ui.screen.tutorial.TutorialFragment
import vn.evtaria.riki._re.ui.uicomponents.RikiTextInputEditText
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView

/**
 * View side of RegisterContract: the presenter it creates calls back registerSuccessed, while this
 * class itself owns all field checks and the enabled state of the register button.
 */
class RegisterFragment : BaseFragment<RegisterContract.View, RegisterContract.Presenter<RegisterContract.View>>(), RegisterContract.View {
    override fun getLayoutResId(): Int {
        return R.layout.screen_register
    }

    override fun initData(argument: Bundle?) {
    }

    override var presenter: RegisterContract.Presenter<RegisterContract.View>? =
            RegisterPresenter()


    override fun initViews() {
        // The button starts disabled; only the text watchers and the password checks below can
        // turn it on.
        setButtonRegisterEnabled(false)
        setupImageBackground()
    }

    override fun initActions() {
        initActionsInputTextEmail()
        initActionsInputTextPassword()

        // Subscribes this fragment for onKeyboardShown and onKeyboardHidden; the matching
        // unsubscribe is in onDestroyView, so the listener is tied to the view's lifetime.
        activity?.let { subscribeKeyboardChangeListener(it, this) }

        requireView().findViewById<RikiTextView>(R.id.buttonBackToLogin).setOnSingleClickListener {
            activity?.onBackPressed()
        }

        // The three fields are read only at click time and passed as raw strings, with no
        // trimming, so any check beyond the button state is left to the presenter.
        requireView().findViewById<ImageView>(R.id.buttonRegister).setOnSingleClickListener {
            it.bouncingAnimation()
            presenter?.requestRegister(
                    AccountRegister(
                            requireView().findViewById<RikiTextInputEditText>(R.id.registerTextInputEmail).text.toString(),
                            requireView().findViewById<RikiTextInputEditText>(R.id.registerTextInputPassword).text.toString(),
                            requireView().findViewById<RikiTextInputEditText>(R.id.registerTextInputPasswordAgain).text.toString()
                    )
            )
        }
    }

    override fun isStableScreen(): Boolean = false

    override fun onResume() {
        super.onResume()
        // navigationFailed is set only when the transaction in registerSuccessed threw; on the
        // next resume this fragment pops the back stack instead.
        if (navigationFailed){
            fragmentManager?.popBackStack()
        }
    }

    override fun isShowActionBar(): Boolean = false

    override fun onDestroyView() {
        // Mirrors the subscribe in initActions and runs before the base class handles the view's
        // destruction.
        activity?.let { unSubscribeKeyboardChangeListener(it, this) }
        super.onDestroyView()
    }

    /**
     * Set by the catch block in registerSuccessed and read in onResume; it is never reset to
     * false.
     */
    private var navigationFailed: Boolean = false
     /**
      * Called by the presenter after a successful registration with the server token and a
      * login-type code that picks which login flag is saved.
      */
     override fun registerSuccessed(token: String, typeLogin: Int) {
        RikiApplication.TOKEN = token

        // With no activity, sharedPreferences and the editor stay null and every preference write
        // below is skipped by the safe calls, though the token still reaches
        // RikiApplication.TOKEN.
        val sharedPreferences = activity?.getSharedPreferences("RikiOnlineSharedPrefes", Context.MODE_PRIVATE)
        val isDoneTutorial = sharedPreferences?.getBoolean("key_done_tutorial", false)

        try {
            // Clears the whole back stack first, so going back from the next screen does not
            // return to registration or login.
            fragmentManager?.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            // isDoneTutorial is a nullable Boolean; null, when there is no activity, counts as not
            // done and leads to TutorialFragment.
            if (isDoneTutorial == true) {
                fragmentManager?.beginTransaction()
                    ?.setCustomAnimations(
                        R.anim.enter_from_right, R.anim.exit_to_left,
                        R.anim.enter_from_left, R.anim.exit_to_right
                    )
                    ?.replace(
                        R.id.screenContainer,
                        HomeFragment(),
                        HomeFragment::class.toString()
                    )
                    ?.commit()
            } else {
                fragmentManager?.beginTransaction()
                    ?.setCustomAnimations(
                        R.anim.enter_from_right, R.anim.exit_to_left,
                        R.anim.enter_from_left, R.anim.exit_to_right
                    )
                    ?.replace(
                        R.id.screenContainer,
                        TutorialFragment(),
                        TutorialFragment::class.toString()
                    )
                    ?.commit()
            }
        } catch (ex: Exception) {
            // Preferences are still written after this; the failed navigation is handled later in
            // onResume.
            navigationFailed = true
        }
        // The token and flags are saved after the navigation attempt, whether it succeeded or not;
        // apply writes them asynchronously.
        var editor = sharedPreferences?.edit()
        editor?.putString("key_token_riki_server", token)
        // 601: Riki account, 602: Facebook, 603: Google
        when (typeLogin) {
            // A typeLogin matching none of these three branches stores only the token and the two
            // settings.
            LoginContract.LOGIN_ACCOUNT -> {
                editor?.putBoolean("login_account", true)
            }
            LoginContract.LOGIN_FACEBOOK -> {
                editor?.putBoolean("login_facebook", true)
            }
            LoginContract.LOGIN_GOOGLE -> {
                editor?.putBoolean("login_google", true)
            }
        }

        // Every successful registration writes these two settings, replacing any earlier values.
        editor?.putInt("key_setting_kanji", 64)
        editor?.putBoolean("key_setting_auto_audio", false)

        editor?.apply()
    }

    /**
     * The true result reports the back press as handled after the logo is shown again.
     */
    override fun onBackPressed(): Boolean {
        displayLogoRiki(true)
        return true
    }


    /**
     * 0F means the original position has not been recorded yet, so a container really at y 0 would
     * be read again on each keyboard show.
     */
    private var registerContainerCoordinateOld: Float = 0F
    /**
     * Places the container's bottom a small margin above the keyboard: for a screen height of
     * 2000, keyboard 800, container height 600 and margin 16, the new y is 584; from an original y
     * of 900 it moves up to 584, but from 400 it stays.
     */
    override fun onKeyboardShown(keyboardHeight: Int) {
        if (registerContainerCoordinateOld == 0F) {
            registerContainerCoordinateOld =
                requireView().findViewById<RelativeLayout>(R.id.registerAccountContainer).y
        }
        val newCoordinate =
            RikiApplication.SCREEN_SIZE.height.toFloat() - keyboardHeight - requireView().findViewById<RelativeLayout>(
                R.id.registerAccountContainer
            ).height - resources.getDimension(R.dimen.default_margin_small)
        // The container is only ever moved up, never lower than where it started.
        if (newCoordinate < registerContainerCoordinateOld) {
            requireView().findViewById<RelativeLayout>(R.id.registerAccountContainer).y =
                newCoordinate
        }
    }

    override fun onKeyboardHidden() {
        // Restores the recorded position; if the keyboard was never shown, nothing has been
        // recorded and the container stays put.
        if (registerContainerCoordinateOld != 0F) {
            requireView().findViewById<RelativeLayout>(R.id.registerAccountContainer).y =
                registerContainerCoordinateOld
        }
    }

    /**
     * The bottom image loads at Glide's default size, while the top image is resized to a
     * width-based target.
     */
    private fun setupImageBackground() {
        Glide.with(requireView().findViewById<ImageView>(R.id.registerImageBackgroundBottom))
            .load(R.drawable.image_background_3)
            .into(requireView().findViewById<ImageView>(R.id.registerImageBackgroundBottom))

        Glide.with(requireView().findViewById<ImageView>(R.id.registerImageBackgroundTop))
            .load(R.drawable.image_background_1)
            .override((screenSize.width * 0.68).toInt(), (screenSize.width * 0.68 * 0.6203704F).toInt())
            .into(requireView().findViewById<ImageView>(R.id.registerImageBackgroundTop))
    }

    /**
     * Both the enabled flag and a white or light-grey tint are set, so the button's look follows
     * its state.
     */
    private fun setButtonRegisterEnabled(isEnable: Boolean) {
        if (isEnable) {
            requireView().findViewById<ImageView>(R.id.buttonRegister).isEnabled = true
            requireView().findViewById<ImageView>(R.id.buttonRegister).setColorFilter(Color.WHITE)
        } else {
            requireView().findViewById<ImageView>(R.id.buttonRegister).isEnabled = false
            requireView().findViewById<ImageView>(R.id.buttonRegister).setColorFilter(Color.LTGRAY)
        }
    }

    private fun initActionsInputTextEmail() {
        // Pressing the IME key in the email field only drops focus; no check runs here.
        requireView().findViewById<RikiTextInputEditText>(R.id.registerTextInputEmail)
            .setOnKeyImeCallback {
                    requireView().findViewById<RikiTextInputEditText>(R.id.registerTextInputEmail)
                        .clearFocus()
                }
        requireView().findViewById<RikiTextInputEditText>(R.id.registerTextInputEmail)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(
                    sequence: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Enables the button when the email is non-empty and the repeated password has
                    // at least LENGTH_PASSWORD_MIN characters; the first password field is not
                    // consulted. A null repeated-password text counts as length 0.
                    if (sequence != null && sequence.isNotEmpty() && requireView().findViewById<RikiTextInputEditText>(
                            R.id.registerTextInputPasswordAgain
                        ).text?.length ?: 0 >= Constant.LENGTH_PASSWORD_MIN
                    ) {
                        setButtonRegisterEnabled(true)
                    } else {
                        setButtonRegisterEnabled(false)
                    }
                }
            })
    }

    private fun initActionsInputTextPassword() {
        // On the password field's IME key, the password is checked, and the repeated field too
        // once it has any text.
        requireView().findViewById<RikiTextInputEditText>(R.id.registerTextInputPassword)
            .setOnKeyImeCallback {
                    checkErrorPassword()
                    if (requireView().findViewById<RikiTextInputEditText>(R.id.registerTextInputPasswordAgain).text?.length ?: 0 > 0) {
                        checkErrorPasswordAgain()
                    }
                }
        requireView().findViewById<RikiTextInputEditText>(R.id.registerTextInputPassword)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                // Runs the same checks for editor actions; returning false lets the default
                // handling of the action still run.
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    checkErrorPassword()
                    if (requireView().findViewById<RikiTextInputEditText>(R.id.registerTextInputPasswordAgain).text?.length ?: 0 > 0) {
                        checkErrorPasswordAgain()
                    }
                    return false
                }
            })

        requireView().findViewById<RikiTextInputEditText>(R.id.registerTextInputPasswordAgain)
            .setOnKeyImeCallback {
                    checkErrorPasswordAgain()
                    if (requireView().findViewById<RikiTextInputEditText>(R.id.registerTextInputPassword).text?.length ?: 0 > 0) {
                        checkErrorPassword()
                    }
                }
        requireView().findViewById<RikiTextInputEditText>(R.id.registerTextInputPasswordAgain)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    checkErrorPasswordAgain()
                    if (requireView().findViewById<RikiTextInputEditText>(R.id.registerTextInputPassword).text?.length ?: 0 > 0) {
                        checkErrorPassword()
                    }
                    // The repeated field is the last input, so its editor action also hides the
                    // keyboard.
                    hideKeyBroad(requireView().findViewById<RelativeLayout>(R.id.registerAccountContainer))
                    return false
                }
            })

        requireView().findViewById<RikiTextInputEditText>(R.id.registerTextInputPasswordAgain)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(
                    sequence: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Mirror of the email watcher: needs a non-empty email and a repeated password
                    // of at least LENGTH_PASSWORD_MIN, and again ignores the first password field.
                    if (sequence != null && sequence.isNotEmpty() && requireView().findViewById<RikiTextInputEditText>(
                            R.id.registerTextInputEmail
                        ).text?.length ?: 0 > 0
                    ) {
                        // If this text or the email is empty, the button is disabled.
                        if (sequence.length >= Constant.LENGTH_PASSWORD_MIN)
                            setButtonRegisterEnabled(true)
                        else
                            setButtonRegisterEnabled(false)
                    } else {
                        setButtonRegisterEnabled(false)
                    }
                }
            })

    }

    private fun checkErrorPassword() {
        requireView().findViewById<RikiTextInputEditText>(R.id.registerTextInputPassword).clearFocus()
        // Only lengths 1 to 3 are errors. An empty or null password falls outside the range and
        // clears the error; the button is enabled only with an email and a repeated field that
        // matches a non-empty password.
        val rangePassword = 1..3
        // A null text gives a null length, which is not in the range, so it falls to the else
        // branch like an empty field.
        if (requireView().findViewById<RikiTextInputEditText>(R.id.registerTextInputPassword).text?.length in rangePassword) {
            requireView().findViewById<TextInputLayout>(R.id.layoutPassword).apply {
                error = resources.getString(R.string.login_screen_text_check_length_password)
                isErrorEnabled = true
            }
            setButtonRegisterEnabled(false)
        } else {
            requireView().findViewById<TextInputLayout>(R.id.layoutPassword).isErrorEnabled = false
            val password = requireView().findViewById<RikiTextInputEditText>(R.id.registerTextInputPassword).text.toString()
            // Enabling requires all three conditions, so a valid-length password alone does not
            // enable the button.
            setButtonRegisterEnabled(password.isNotEmpty()
                    && requireView().findViewById<RikiTextInputEditText>(R.id.registerTextInputEmail).text?.isNotEmpty() == true
                    && requireView().findViewById<RikiTextInputEditText>(R.id.registerTextInputPasswordAgain).text.toString() == password)
        }
    }

    private fun checkErrorPasswordAgain() {
        requireView().findViewById<RikiTextInputEditText>(R.id.registerTextInputPasswordAgain).clearFocus()
        // Compares the two fields' characters exactly; when they match, the error is cleared and
        // the button enabled, with no check of the email or password length here.
        if (requireView().findViewById<RikiTextInputEditText>(R.id.registerTextInputPassword).text.toString()
                .contentEquals(
                    requireView().findViewById<RikiTextInputEditText>(R.id.registerTextInputPasswordAgain).text.toString()
                )
        ) {
            requireView().findViewById<TextInputLayout>(R.id.layoutPasswordAgain).isErrorEnabled =
                false
            setButtonRegisterEnabled(true)
        } else {
            requireView().findViewById<TextInputLayout>(R.id.layoutPasswordAgain).apply {
                error = resources.getString(R.string.login_screen_text_check_again_password)
                isErrorEnabled = true
            }
            setButtonRegisterEnabled(false)
        }
    }
}
