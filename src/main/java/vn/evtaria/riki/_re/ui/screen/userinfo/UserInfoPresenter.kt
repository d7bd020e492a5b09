/*
 * Sends profile changes through the user repository and routes every result through handleResult.
 * Avatars take two steps. First, resizeBitmap shrinks the picked image, previews it and stores it.
 * Then requestChangeAvatar compresses that stored bitmap to JPEG at quality 90 and uploads it as a
 * multipart part.
 */
package vn.evtaria.riki._re.ui.screen.userinfo

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import javax.inject.Inject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.domain.entities.Resource
import vn.evtaria.riki._re.domain.entities.personal.UserInfo
import vn.evtaria.riki._re.domain.repository.user.IUserRepository

class UserInfoPresenter @Inject constructor(private val userRepository: IUserRepository) :
    UserInfoContract.Presenter<UserInfoContract.View>() {

    companion object {
        /**
         * Longest side of the avatar sent to the server, in pixels.
         */
        const val MAX_SIZE_AVATAR = 512
    }

    /**
     * The last resized avatar, kept until it is saved.
     */
    private var avatar: Bitmap? = null

    override fun requestChangeUserInfo(userInfo: UserInfo) {
        view?.displayLoadingView(true)
        userRepository.requestChangeUserInfo(userInfo) { handleResult(it) }
    }

    override fun requestChangeAvatar() {
        // Nothing is sent when no avatar has been picked since the last successful upload.
        val bitmap = avatar ?: return
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
        val body = stream.toByteArray().toRequestBody("image/jpeg".toMediaTypeOrNull())
        val part = MultipartBody.Part.createFormData("avatar", "avatar.jpg", body)
        view?.displayLoadingView(true)
        userRepository.requestChangeAvatar(part) { resource ->
            if (resource.status == Resource.Status.SUCCESS) avatar = null
            handleResult(resource)
        }
    }

    override fun resizeBitmap(bitmap: Bitmap?) {
        if (bitmap == null) return
        val longestSide = maxOf(bitmap.width, bitmap.height)
        // Example: 1024x768 gives scale 0.5 and 512x384. Images whose longest side is at most 512
        // are kept as they are, and coerceAtLeast(1) keeps a very thin side from rounding to 0.
        val resized = if (longestSide > MAX_SIZE_AVATAR) {
            val scale = MAX_SIZE_AVATAR.toFloat() / longestSide
            Bitmap.createScaledBitmap(
                bitmap,
                (bitmap.width * scale).toInt().coerceAtLeast(1),
                (bitmap.height * scale).toInt().coerceAtLeast(1),
                true
            )
        } else bitmap
        avatar = resized
        view?.setAvatar(resized)
    }

    private fun handleResult(resource: Resource<Boolean>) {
        view?.displayLoadingView(false)
        // Any status other than SUCCESS or EXPIRED is shown as a failure, with a fallback message
        // when none is given.
        when (resource.status) {
            Resource.Status.SUCCESS -> {
                view?.showAlertNotification(Constant.UPDATE_SUCCESS, true)
                view?.changeInfoSuccessed()
            }
            Resource.Status.EXPIRED -> {
                view?.showAlertNotification(resource.message ?: Constant.LOGIN_TIME_OUT)
                view?.backToLoginInterruptBackStack()
            }
            else -> view?.showAlertNotification(resource.message ?: Constant.UPDATE_FAILED)
        }
    }
}
