/*
 * Shows a user's avatar, name and a decorated background, with a rotating loading indicator. The
 * indicator starts when the view is built. setData hides it right after starting the Glide
 * requests, so it is hidden before the images arrive.
 */
package vn.evtaria.riki._re.ui.uicomponents

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import kotlinx.android.synthetic.main.layout_user_information.view.*
import vn.evtaria.riki._re.base.extensions.rotateAnimation
import vn.evtaria.riki._re.domain.entities.personal.UserData
import vn.evtaria.riki.R

class UserInformationView(context: Context, attrs: AttributeSet) :
    FrameLayout(context, attrs) {
    init {
        inflate(context, R.layout.layout_user_information, this)
        displayLoading(true)
    }

    fun setData(userData: UserData) {
        val requestOptions = RequestOptions()
            .centerInside()
        Glide.with(imageUser.context)
            .load(userData.avatar)
            .apply(requestOptions)
            .into(imageUser)
        // The background drawable is sized to the container's current width and height and set by
        // hand in a CustomTarget, not loaded straight into a view.
        Glide.with(infoContainer.context)
            .asDrawable()
            .override(infoContainer.width,infoContainer.height)
            .load(R.drawable.background_user_info)
            .into(object : CustomTarget<Drawable>() {
                // Empty, so any background already set stays when the request is cleared.
                override fun onLoadCleared(placeholder: Drawable?) {

                }

                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    infoContainer.background = resource
                }
            })

        tvNameUser.text = userData.name

        displayLoading(false)
    }

    /**
     * When true, this starts the rotation and shows the indicator. When false, it stops the
     * animation and uses INVISIBLE, which keeps the indicator's space in the layout.
     */
    private fun displayLoading(display: Boolean) {
        imageUserLoading.visibility = if (display) {
            imageUserLoading.rotateAnimation()
            View.VISIBLE
        } else {
            imageUserLoading.clearAnimation()
            View.INVISIBLE
        }
    }
}
