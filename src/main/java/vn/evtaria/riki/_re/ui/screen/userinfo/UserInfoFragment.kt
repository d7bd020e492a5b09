/*
 * A profile edit screen that fills its fields from an activity-scoped PersonalViewModel, lets the
 * user edit name and phone, and lets them pick a new avatar from the camera or gallery. initData
 * observes the view model's userData, fills the inputs and stores a baseline snapshot. The IME and
 * editor-action callbacks validate each field and set error flags on its container.
 * checkEnableButtonSave reads those flags and the avatar flag to enable or disable Save. Picked
 * images go to the presenter for resizing, and changeInfoSuccessed resets the state and reloads.
 * Injection in onAttach must happen before viewModel is first read, because the lazy delegate uses
 * viewModelFactory.
 */
package vn.evtaria.riki._re.ui.screen.userinfo

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import javax.inject.Inject

import kotlinx.android.synthetic.main.layout_bottom_sheet.view.*
import kotlinx.android.synthetic.main.screen_user_info.*

import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.BaseFragment
import vn.evtaria.riki._re.base.RikiApplication
import vn.evtaria.riki._re.base.Utils
import vn.evtaria.riki._re.base.extensions.bouncingAnimation
import vn.evtaria.riki._re.base.extensions.getRikiInflater
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener
import vn.evtaria.riki._re.base.permission.PermissionUtil
import vn.evtaria.riki._re.domain.entities.personal.UserData
import vn.evtaria.riki._re.domain.entities.personal.UserInfo
import vn.evtaria.riki._re.ui.screen.personal.PersonalViewModel

class UserInfoFragment : BaseFragment<UserInfoContract.View, UserInfoContract.Presenter<UserInfoContract.View>>(),
    UserInfoContract.View {

    /**
     * Set by inject in onAttach. If viewModel is read before that, the lateinit throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Scoped to requireActivity(), so every fragment in the same activity that asks for
     * PersonalViewModel gets this same instance and its data.
     */
    private val viewModel by lazy {
        ViewModelProvider(requireActivity(), viewModelFactory).get(PersonalViewModel::class.java)
    }

    @set:Inject
    override var presenter: UserInfoContract.Presenter<UserInfoContract.View>? = null

    /**
     * The last snapshot received from the view model, used as the baseline for detecting edits.
     * While it is null, validateUserInfo compares against empty strings.
     */
    private var userData: UserData? = null

    override fun getLayoutResId() = R.layout.screen_user_info

    override fun isShowActionBar() = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity?.applicationContext as? RikiApplication)?.appComponent?.inject(this)
    }

    override fun initViews() {
        // Moves the custom action bar below the status bar. The cast assumes the container's
        // parent is a RelativeLayout, and the params are reassigned so the new margin takes
        // effect.
        val layoutParams = userInfoActionbarContainer.layoutParams as RelativeLayout.LayoutParams
        layoutParams.topMargin = Utils.getStatusBarHeight(requireContext())
        userInfoActionbarContainer.layoutParams = layoutParams
        // Email stays read-only, and Save starts disabled and grey until a valid edit or a new
        // avatar appears.
        inputEmail.isEnabled = false
        userInfoTextActionSave.isEnabled = false
        userInfoTextActionSave.setTextColor(ContextCompat.getColor(requireContext(), R.color.app_gray_dark_color))
    }

    override fun initActions() {
        initActionPhone()
        initActionName()
        userInfoButtonBackScreen.setOnSingleClickListener { activity?.onBackPressed() }
        imageCamera.setOnSingleClickListener {
            it.bouncingAnimation(true)
            showSheetChooser()
        }
        userInfoTextActionSave.setOnSingleClickListener {
            it.bouncingAnimation()
            // The avatar request and the info request are independent, so one tap may send both.
            if (isChangeAvatar) {
                presenter?.requestChangeAvatar()
            }

            // Checked again here because Save can be enabled by an avatar change alone, while the
            // text fields are unchanged.
            if (validateUserInfo()) {
                presenter?.requestChangeUserInfo(
                    UserInfo(
                        name = inputName.text.toString(),
                        phone = inputPhone.text.toString()
                    )
                )
            }
        }
    }


    override fun initData(argument: Bundle?) {
        // Every emission overwrites all three inputs, so any unsaved edits are replaced by the
        // stored values.
        viewModel.userData.observe(this, Observer {
            userData = it.data
            val requestOptions = RequestOptions().centerInside()
            Glide.with(userInfoImage.context)
                .load(userData?.avatar).apply(requestOptions)
                .into(userInfoImage)

            inputName.setText(userData?.name)
            inputEmail.setText(userData?.email)
            inputPhone.setText(userData?.phone)
        })
    }

    private fun initActionPhone() {
        inputPhone.setOnKeyImeCallback {
            inputPhone.clearFocus()
            // An empty phone is accepted; anything else must be exactly 10 characters. For
            // example, 9 digits shows an error, while an empty field clears it.
            if (inputPhone.text!!.length != 10 && inputPhone.text!!.isNotEmpty()) {
                inputPhoneContainer.error = "Số điện thoại không hợp lệ"
                inputPhoneContainer.isErrorEnabled = true
            } else {
                inputPhoneContainer.isErrorEnabled = false
            }
            checkEnableButtonSave()
        }

        // Repeats the same check on the editor action. Returning false lets the default IME
        // handling continue.
        inputPhone.setOnEditorActionListener { v, actionId, event ->
            v.clearFocus()
            if (inputPhone.text!!.length != 10 && inputPhone.text!!.isNotEmpty()) {
                inputPhoneContainer.error = "Số điện thoại không hợp lệ"
                inputPhoneContainer.isErrorEnabled = true
            } else {
                inputPhoneContainer.isErrorEnabled = false
            }
            checkEnableButtonSave()
            false
        }
    }

    private fun initActionName() {
        inputName.setOnKeyImeCallback {
            inputName.clearFocus()
            // The name must not be empty; any non-empty text clears the error.
            if (inputName.text!!.isEmpty()) {
                inputNameContainer.error = "Tên không được để trống"
                inputNameContainer.isErrorEnabled = true
            } else {
                inputNameContainer.isErrorEnabled = false
            }
            checkEnableButtonSave()
        }

        inputName.setOnEditorActionListener { v, actionId, event ->
            v.clearFocus()
            if (inputName.text!!.isEmpty()) {
                inputNameContainer.error = "Tên không được để trống"
                inputNameContainer.isErrorEnabled = true
            } else {
                inputNameContainer.isErrorEnabled = false
            }
            checkEnableButtonSave()
            false
        }
    }

    private fun checkEnableButtonSave() {
        // Save is enabled when the text fields hold a valid change, or when a new avatar is
        // waiting to be sent.
        if (validateUserInfo() || isChangeAvatar) {
            userInfoTextActionSave.isEnabled = true
            userInfoTextActionSave.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
        } else {
            userInfoTextActionSave.isEnabled = false
            userInfoTextActionSave.setTextColor(ContextCompat.getColor(requireContext(), R.color.app_gray_dark_color))
        }
    }

    private fun validateUserInfo(): Boolean {
        // The error flags are only updated by the IME and editor callbacks above. Returns false if
        // either flag is set or if both fields equal the stored values. For example, with stored
        // name "An" and phone "", leaving both as they are gives false, while typing "Binh" with
        // no errors gives true.
        if (inputNameContainer.isErrorEnabled
            || inputPhoneContainer.isErrorEnabled
            || ((inputName.text.toString()
                .contentEquals(userData?.name ?: ""))
                    && (inputPhone.text.toString()
                .contentEquals(userData?.phone ?: "")))
        ) {
            return false
        }
        return true
    }


    /**
     * Set by setAvatar and cleared by changeInfoSuccessed. It lets Save stay enabled for an
     * avatar-only change.
     */
    private var isChangeAvatar = false
    private fun showSheetChooser() {
        val dialog = BottomSheetDialog(requireContext(), R.style.SheetDialog)

        val view = requireContext().getRikiInflater().inflate(R.layout.layout_bottom_sheet, null, false)
        view.captureImage.setOnSingleClickListener {
            dialog.dismiss()
            // With no EXTRA_OUTPUT set, the camera app returns only a small thumbnail bitmap under
            // the "data" extra, which onActivityResult reads.
            val takePictureIntent: Intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            startActivityForResult(takePictureIntent, REQUEST_CAPTURE_IMG_CODE)
        }
        view.selectAlbum.setOnSingleClickListener {
            dialog.dismiss()
            // The gallery chooser opens only after the storage read permission is granted; if it
            // is denied, nothing happens.
            PermissionUtil(requireActivity())
                .request(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)) { isSuccessful, _ ->
                    if (isSuccessful) {
                        //selector pick image
                        var contentIntent = Intent(Intent.ACTION_GET_CONTENT)
                        contentIntent.type = "image/*"
                        var pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        pickIntent.type = "image/*"
                        // The chooser uses GET_CONTENT as its main intent and adds the MediaStore
                        // PICK intent as an extra initial option.
                        var chooserIntent = Intent.createChooser(contentIntent, "Select Image")
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(pickIntent))
                        startActivityForResult(chooserIntent, SELECT_IMAGE_CODE)
                    }
                }
        }
        view.cancelBottomSheet.setOnSingleClickListener {
            dialog.dismiss()
        }
        dialog.setContentView(view)

        // Expands the sheet fully once shown, so all options are visible without dragging.
        dialog.setOnShowListener {
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        dialog.show()
    }

    /**
     * Uses the request code to pick the branch, and checks only that result data exists. Both
     * branches pass a Bitmap, which may be null, to presenter.resizeBitmap.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CAPTURE_IMG_CODE -> {
                if (data != null && data.extras != null) {
                    // The cast yields null if the extra is not a Bitmap, and resizeBitmap then
                    // receives null.
                    data.extras!!.get("data")?.let {
                        presenter?.resizeBitmap(it as? Bitmap)
                    }
                }
            }
            SELECT_IMAGE_CODE -> {
                if (data != null && data.data != null) {
                    val imageUri = data.data
                    // On API 28 and above it decodes with ImageDecoder. Older versions fall back
                    // to MediaStore.Images.Media.getBitmap, which was deprecated in API 29.
                    var selectedBitmap: Bitmap? = if (Build.VERSION.SDK_INT >= 28) {
                        ImageDecoder.decodeBitmap(
                            ImageDecoder.createSource(
                                requireContext().contentResolver,
                                imageUri!!
                            )
                        )
                    } else {
                        MediaStore.Images.Media.getBitmap(requireContext().contentResolver, imageUri)
                    }
                    presenter?.resizeBitmap(selectedBitmap)
                }
            }
        }
    }

    /**
     * Shows the new image locally, then rechecks Save so an avatar-only change enables it.
     */
    override fun setAvatar(bitmap: Bitmap) {
        userInfoImage.setImageBitmap(bitmap)
        isChangeAvatar = true
        checkEnableButtonSave()
    }

    /**
     * Clears the pending avatar and disables Save. loadData then makes the view model emit again,
     * and the observer refills the fields, so the saved values become the new baseline.
     */
    override fun changeInfoSuccessed() {
        isChangeAvatar = false
        userInfoTextActionSave.isEnabled = false
        userInfoTextActionSave.setTextColor(ContextCompat.getColor(requireContext(), R.color.app_gray_dark_color))
        viewModel.loadData()
    }

    companion object {
        /**
         * These request codes tell the camera result apart from the gallery result in
         * onActivityResult.
         */
        private val REQUEST_CAPTURE_IMG_CODE = 1002
        private val SELECT_IMAGE_CODE = 1001
    }
}
