/*
 * A login screen that validates email and password as they are typed and on keyboard actions, then
 * sends the credentials, a Facebook access token or a Google ID token to the presenter. The
 * Facebook and Google flows each open a confirmation dialog and then an external activity. That
 * activity's result returns through onActivityResult: the Google request code goes to
 * handleGoogleSignInResult, and every other code goes to the Facebook callback manager, so
 * initData must create that manager first. The presenter reports success through loginSuccessed,
 * which stores the token and replaces this screen with home or the tutorial. Keyboard callbacks
 * lift the account container above the keyboard and later restore its remembered position.
 */
package vn.evtaria.riki._re.ui.screen.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.WindowManager
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import kotlinx.android.synthetic.main.screen_login.*
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.BaseFragment
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.base.RikiApplication
import vn.evtaria.riki._re.base.Utils
import vn.evtaria.riki._re.base.common.GoogleHelper
import vn.evtaria.riki._re.base.extensions.bouncingAnimation
import vn.evtaria.riki._re.base.extensions.subscribeKeyboardChangeListener
import vn.evtaria.riki._re.base.extensions.unSubscribeKeyboardChangeListener
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.base.extensions.rikiSharedPreferencesEditor
import vn.evtaria.riki._re.base.extensions.rikiSharedPreferences
import vn.evtaria.riki._re.domain.entities.login.AccountLogin
import vn.evtaria.riki._re.domain.entities.login.IDTokenGoogle
import vn.evtaria.riki._re.domain.entities.login.TokenFacebook
import vn.evtaria.riki._re.ui.screen.MainActivity
import vn.evtaria.riki._re.ui.screen.forgot.ForgotFragment
import vn.evtaria.riki._re.ui.screen.home.HomeFragment
import vn.evtaria.riki._re.ui.screen.register.RegisterFragment
import vn.evtaria.riki._re.ui.screen.tutorial.TutorialFragment
import vn.evtaria.riki._re.ui.uicomponents.dialog.RikiAlertDialog

class LoginFragment: BaseFragment<LoginContract.View, LoginContract.Presenter<LoginContract.View>>(), LoginContract.View {
    /**
     * The container's original y, captured on the first keyboard show. 0f means nothing is
     * captured yet, so a container really sitting at y = 0 is never recorded and never restored.
     */
    private var accountContainerCoordinateOld: Float = 0f
    /**
     * Created in initData. onActivityResult dereferences it with !!, so a non-Google result
     * arriving before initData would throw.
     */
    private var fbCallbackManager: CallbackManager? = null
    override var presenter: LoginContract.Presenter<LoginContract.View>? = LoginPresenter()

    override fun initViews() {
        // The window is laid out behind the status bar, which is why calculationMarginForLogo adds
        // the status bar height to the logo's top margin.
        activity?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        calculationMarginForLogo()
        // The button starts disabled, and only the two text watchers enable it.
        setButtonLoginEnabled(false)
        Glide.with(imageBackgroundBottom).load(R.drawable.image_background_1).into(imageBackgroundBottom)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initActions() {
        initActionsInputTextEmail()
        initActionsInputTextPassword()
        // Paired with the unsubscribe in onDestroyView, so the keyboard callbacks stop touching
        // views once they are destroyed.
        activity?.subscribeKeyboardChangeListener(this)

        buttonRegister.setOnSingleClickListener { moveToRegisterScreen() }
        textForgotPassword.setOnSingleClickListener { moveToForgotScreen() }
        // Sends the raw field text without checking the email format. Only the enabled state set
        // by the watchers stops empty or short input.
        buttonLogin.setOnSingleClickListener(1000) {
            it.bouncingAnimation()
            presenter?.requestLogin(AccountLogin(loginTextInputEmail.text.toString(), loginTextInputPassword.text.toString()))
        }
        buttonLoginFacebook.setOnSingleClickListener {
            it.bouncingAnimation()
            // Facebook login starts only from the dialog's positive callback, so dismissing the
            // dialog does nothing.
            RikiAlertDialog().setTitleDialog(resources.getString(R.string.dialog_title_login_fb))
                .setContentDialog(resources.getString(R.string.dialog_text_login_fb))
                .setPositiveCallback {
                    loginWithFacebook()
                }
                .show(childFragmentManager, RikiAlertDialog::class.toString())
        }
        buttonLoginGoogle.setOnSingleClickListener {
            it.bouncingAnimation()
            RikiAlertDialog().setTitleDialog(resources.getString(R.string.dialog_title_login_google))
                .setContentDialog(resources.getString(R.string.dialog_text_login_google))
                .setPositiveCallback {
                    loginWithGoogle()
                }
                .show(childFragmentManager, RikiAlertDialog::class.toString())
        }
    }

    override fun initData(argument: Bundle?) {
        fbCallbackManager = CallbackManager.Factory.create()
        // Resets key_account_save_token to false whenever this screen initialises its data.
        context?.rikiSharedPreferencesEditor?.putBoolean("key_account_save_token", false)?.apply()


        // Prefills the email field with the last stored email. When the key is absent, the default
        // "" leaves the field empty.
        context?.rikiSharedPreferences?.getString("key_email_login", "")?.let {
            loginTextInputEmail.setText(it)
        }
    }

    override fun onDestroyView() {
        activity?.unSubscribeKeyboardChangeListener(this)
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code other than the Google one is handed to the Facebook manager, including
        // results the manager does not own.
        if(requestCode == Constant.REQUEST_CODE_SIGN_IN_GOOGLE) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignInResult(task)
        } else {
            fbCallbackManager!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Navigation happens only while the fragment is visible and showing, but the token and
     * preference writes below run either way. Neither replace adds a back-stack entry.
     */
    override fun loginSuccessed(token: String, typeLogin: Int) {
        RikiApplication.TOKEN = token
        val preferences = activity?.getSharedPreferences(
            "RikiOnlineSharedPrefes", Context.MODE_PRIVATE
        )
        // If the activity is gone or the key is missing, this is null or false, and the tutorial
        // branch is chosen.
        val isDoneTutorial = preferences?.getBoolean("key_done_tutorial", false)

        if (isVisible && isShowing()) {
            if (isDoneTutorial == true) {
                fragmentManager?.beginTransaction()
                    ?.setCustomAnimations(
                        R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right
                    )
                    ?.replace(R.id.screenContainer, HomeFragment(), HomeFragment::class.toString())
                    ?.commit()

            } else {
                fragmentManager?.beginTransaction()
                    ?.setCustomAnimations(
                        R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right
                    )
                    ?.replace(R.id.screenContainer, TutorialFragment(), TutorialFragment::class.toString())
                    ?.commit()
            }
        }


        val editor = preferences?.edit()
        editor?.putString("key_token_riki_server", token)
        // The email field's text is stored even after a Facebook or Google login, whatever the
        // field holds.
        editor?.putString("key_email_login", loginTextInputEmail.text.toString())

        // 601: account, 602: Facebook, 603: Google
        when(typeLogin) {
            // Each branch only sets its flag to true, so flags from earlier logins of another type
            // stay set.
            LoginContract.LOGIN_ACCOUNT -> editor?.putBoolean("login_account", true)
            LoginContract.LOGIN_FACEBOOK -> editor?.putBoolean("login_facebook", true)
            LoginContract.LOGIN_GOOGLE -> editor?.putBoolean("login_google", true)
        }
        // These two settings are overwritten on every successful login, replacing any value the
        // user chose before.
        editor?.putInt("key_setting_kanji", 64)
        editor?.putBoolean("key_setting_auto_audio", false)
        // apply writes asynchronously. The version check that follows runs only when the host is a
        // MainActivity.
        editor?.apply()
        (activity as? MainActivity)?.checkAppVersion()
    }

    override fun onKeyboardShown(keyboardHeight: Int) {
        if (accountContainerCoordinateOld == 0f) {
            accountContainerCoordinateOld = accountContainer.y
        }
        // The target y puts the container's bottom a small margin above the keyboard. For example,
        // screen height 1920, keyboard 800, container 600 and margin 16 give 1920 - 800 - 600 - 16
        // = 504.
        val coordinates = (RikiApplication.SCREEN_SIZE.height.toFloat() - keyboardHeight) - accountContainer.height - resources.getDimension(R.dimen.default_margin_small)
        // If the target would be too close to the top of the screen, the container stays where it
        // is.
        if (coordinates < resources.getDimensionPixelSize(R.dimen.default_margin_xxxlarge)) {
            return
        }

        // The container moves only upward from its original position, and only while one of the
        // two fields has focus.
        if (coordinates < accountContainerCoordinateOld && (loginTextInputEmail.isFocused || loginTextInputPassword.isFocused)) {
            accountContainer.y = coordinates
        }
    }

    override fun onKeyboardHidden() {
        // The captured value is never reset, so every hide restores the position recorded on the
        // first show.
        accountContainerCoordinateOld.let {
            if (it != 0f) {
                accountContainer.y = it
            }
        }
    }

    fun loginWithGoogle() {
        // context!! throws if the fragment is detached. If the helper returns no client, nothing
        // happens.
        val signInIntent = GoogleHelper.INSTANCE.getGoogleSignInClient(context!!)?.signInIntent
        signInIntent?.let { startActivityForResult(it, Constant.REQUEST_CODE_SIGN_IN_GOOGLE) }
    }

    fun loginWithFacebook() {
        // The callback is registered on fbCallbackManager before login starts, so the result that
        // onActivityResult forwards reaches it.
        LoginManager.getInstance().registerCallback(
            fbCallbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    // Without a token the presenter is not called and the user sees no feedback.
                    val token = loginResult?.accessToken?.token
                    token?.let {
                        presenter?.requestLoginWithFacebook(TokenFacebook(it))
                    }
                }

                // A cancelled Facebook login is ignored.
                override fun onCancel() {

                }

                override fun onError(exception: FacebookException) {
                    // Errors are only printed. The user gets no message.
                    exception?.printStackTrace()
                }
            }
        )

        LoginManager.getInstance().logInWithReadPermissions(this, listOf("email", "public_profile"))
    }

    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult rethrows a failed sign-in as ApiException, which is caught below. A null
            // account or missing ID token silently skips the login request.
            val account = completedTask.getResult(ApiException::class.java)
            account?.idToken?.let{
                presenter?.requestLoginWithGoogle(IDTokenGoogle(it))
            }

        } catch (e: ApiException) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike the success navigation, this goes on the back stack, so Back returns to login.
     * displayLogoRiki(false) hides the logo for the new screen.
     */
    private fun moveToRegisterScreen() {
        fragmentManager?.beginTransaction()
            ?.setCustomAnimations(
                R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right
            )
            ?.replace(R.id.screenContainer, RegisterFragment(), RegisterFragment::class.toString())
            ?.addToBackStack(null)
            ?.commit()
        displayLogoRiki(false)
    }

    private fun moveToForgotScreen() {
        fragmentManager?.beginTransaction()
            ?.setCustomAnimations(
                R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right
            )
            ?.replace(R.id.screenContainer, ForgotFragment(), ForgotFragment::class.toString())
            ?.addToBackStack(null)
            ?.commit()
        displayLogoRiki(false)
    }

    /**
     * Besides enabling or disabling, the color filter shows the state: white when enabled, light
     * gray when disabled.
     */
    private fun setButtonLoginEnabled(isEnable: Boolean) {
        if (isEnable) {
            buttonLogin?.isEnabled = true
            buttonLogin?.setColorFilter(Color.WHITE)
        } else {
            buttonLogin?.isEnabled = false
            buttonLogin?.setColorFilter(Color.LTGRAY)
        }
    }

    private fun initActionsInputTextEmail() {
        loginTextInputEmail?.setOnKeyImeCallback {
            loginTextInputEmail?.clearFocus()
            // Non-empty text lacking either '@' or '.' is flagged, so "a@b" shows the error and
            // "a.b@c" passes. Empty text clears the error.
            if (loginTextInputEmail?.text?.isEmpty() != true && (loginTextInputEmail?.text?.toString()?.contains("@") != true || loginTextInputEmail?.text?.toString()?.contains(".") != true)) {
                layoutUsername?.error = resources.getString(R.string.login_screen_text_check_email)
                layoutUsername?.isErrorEnabled = true
            } else {
                layoutUsername?.isErrorEnabled = false
            }
        }

        // Same check as the IME callback, without clearing focus. Both branches return false, so
        // default editor-action handling still runs.
        loginTextInputEmail?.setOnEditorActionListener { _, _, _ ->
            return@setOnEditorActionListener if (loginTextInputEmail?.text?.isEmpty() != true && (loginTextInputEmail?.text?.toString()?.contains("@") != true || loginTextInputEmail?.text?.toString()?.contains(".") != true)) {
                layoutUsername?.error = resources.getString(R.string.login_screen_text_check_email)
                layoutUsername?.isErrorEnabled = true
                false
            } else {
                layoutUsername?.isErrorEnabled = false
                false
            }
        }

        loginTextInputEmail?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The button is enabled when the email is non-empty and the password length is at
                // least LENGTH_PASSWORD_MIN. The email format is not checked here.
                if(!s.isNullOrEmpty() && s.isNotEmpty()) {
                    if(loginTextInputPassword?.text?.length ?: 0 >= Constant.LENGTH_PASSWORD_MIN) {
                        setButtonLoginEnabled(true)
                    } else {
                        setButtonLoginEnabled(false)
                    }
                } else {
                    setButtonLoginEnabled(false)
                }
            }
        })
    }

    private fun initActionsInputTextPassword() {
        loginTextInputPassword?.setOnKeyImeCallback {
            loginTextInputPassword?.clearFocus()
            // Only lengths 1 to 3 show the error. An empty password clears it, and so does any
            // length of 4 or more.
            if (loginTextInputPassword?.text?.length in 1..3) {
                layoutPassword?.error = resources.getString(R.string.login_screen_text_check_length_password)
                layoutPassword?.isErrorEnabled = true
            } else {
                layoutPassword?.isErrorEnabled = false
            }
        }

        loginTextInputPassword?.setOnEditorActionListener { v, _, _ ->
            v.clearFocus()
            if (loginTextInputPassword?.text?.length in 1..3) {
                layoutPassword?.error = resources.getString(R.string.login_screen_text_check_length_password)
                layoutPassword?.isErrorEnabled = true
            } else {
                layoutPassword?.isErrorEnabled = false
            }
            // The keyboard is hidden before the login attempt, which also fires onKeyboardHidden
            // and restores the container.
            hideKeyBroad(accountContainer)

            // The email flag is updated only by the email's IME callbacks. If the email was edited
            // without triggering them, a stale flag can allow or block this login.
            if (layoutPassword?.isErrorEnabled == false
                && (layoutUsername?.isErrorEnabled == false && loginTextInputEmail.text?.isNotEmpty() == true)
                && loginTextInputPassword.text?.isNotEmpty() == true) {
                presenter?.requestLogin(
                    AccountLogin(
                        loginTextInputEmail?.text?.toString() ?: "",
                        loginTextInputPassword?.text?.toString() ?: ""
                    )
                )
            }

            // Returning false lets the system's own editor-action handling continue.
            return@setOnEditorActionListener false
        }

        loginTextInputPassword?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // An empty password or an empty email disables the button, as the email watcher
                // does.
                if(!s.isNullOrEmpty() && s.isNotEmpty() && loginTextInputEmail?.text?.isNotEmpty() == true) {
                    // s is the password text, so this compares the new password length with the
                    // minimum.
                    if (s.length >= Constant.LENGTH_PASSWORD_MIN) {
                        setButtonLoginEnabled(true)
                    } else {
                        setButtonLoginEnabled(false)
                    }
                } else {
                    setButtonLoginEnabled(false)
                }
            }
        })
    }

    private fun calculationMarginForLogo() {
        val params = logoRikiOnline.layoutParams as RelativeLayout.LayoutParams

        // For example, a status bar of 63 px and a dimension of 40 px give a top margin of 103 px.
        params.topMargin = Utils.getStatusBarHeight(context!!)  + resources.getDimensionPixelSize(R.dimen.login_screen_logo_riki_margin_top)
        logoRikiOnline.layoutParams = params
    }

    override fun getLayoutResId(): Int = R.layout.screen_login

    override fun isShowActionBar(): Boolean = false

    override fun isStableScreen(): Boolean = false
}
