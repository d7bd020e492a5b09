/*
 * A full-screen overlay that fades in and out and shows a zoomable PhotoView with a back button
 * and optional share and save buttons. Each setData variant fills it from a URL through Glide,
 * from a ready Bitmap, or from a snapshot of another View. Each variant stores the image in the
 * bitmap field that the share and save buttons pass to their callbacks. The isShowButtonShare flag
 * from the latest setData decides whether those two buttons appear, and display(true) reuses that
 * flag. Tapping the photo toggles the buttons, while tapping outside it or pressing back fades the
 * whole overlay out.
 */
package vn.evtaria.riki._re.ui.uicomponents

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.github.chrisbanes.photoview.OnOutsidePhotoTapListener
import com.github.chrisbanes.photoview.OnPhotoTapListener
import com.github.chrisbanes.photoview.PhotoView
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.extensions.bouncingAnimation
import vn.evtaria.riki._re.base.extensions.convertToBitmap
import vn.evtaria.riki._re.base.extensions.rotateAnimation
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener

class PhotoViewerView constructor(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * Both callbacks start as no-ops, so the buttons do nothing until a caller sets them, and they
     * only ever receive a non-null bitmap.
     */
    private var clickShareCallback: (bitmap: Bitmap) -> Unit = {}
    private var clickSaveCallback: (bitmap: Bitmap) -> Unit = {}
    private var isShowButtonShare = false
    /**
     * This is null while a URL load or view snapshot is pending, and during that time the share
     * and save taps are ignored.
     */
    private var bitmap: Bitmap? = null

    init {
        View.inflate(context, R.layout.layout_photo_viewer, this)

        // An empty listener still makes the container clickable, so taps on empty overlay space
        // are consumed instead of reaching views behind it.
        findViewById<RelativeLayout>(R.id.photoViewerContainer)
            .setOnSingleClickListener { }
        findViewById<ImageView>(R.id.buttonBack).setOnSingleClickListener {
            it.bouncingAnimation()
            animateHide()
        }
        findViewById<ImageView>(R.id.buttonShareImage).setOnSingleClickListener {
            it.bouncingAnimation()
            bitmap?.run {
                clickShareCallback(this)
            }
        }
        findViewById<ImageView>(R.id.buttonSaveImage).setOnSingleClickListener {
            it.bouncingAnimation()
            bitmap?.run {
                clickSaveCallback(this)
            }
        }
        findViewById<PhotoView>(R.id.imageViewer).setOnOutsidePhotoTapListener(object : OnOutsidePhotoTapListener {
            override fun onOutsidePhotoTap(view: ImageView?) {
                animateHide()
            }

        })

        findViewById<PhotoView>(R.id.imageViewer).setOnPhotoTapListener(object : OnPhotoTapListener {
            override fun onPhotoTap(view: ImageView?, x: Float, y: Float) {
                // The back button's alpha serves as the toggle state. Only exactly 1f counts as
                // shown, so a tap during a fade (for example alpha 0.4) shows the buttons.
                val displayed = findViewById<ImageView>(R.id.buttonBack).alpha == 1f
                if (displayed) {
                    displayActionView(false)
                } else {
                    displayActionView(true)
                }
            }

        })
    }

    /**
     * This stops the spinner's rotation if the overlay leaves the window while still loading.
     */
    override fun onDetachedFromWindow() {
        findViewById<ImageView>(R.id.loadingImage)?.run {
            clearAnimation()
        }
        super.onDetachedFromWindow()
    }

    fun setData(url: String, isShowButtonShare: Boolean): PhotoViewerView {
        this@PhotoViewerView.isShowButtonShare = isShowButtonShare
        // The previous image is not shared or saved while the new one loads.
        bitmap = null
        // The spinner is stopped only in onResourceReady or animateHide, because no failure
        // callback is overridden. If the load fails, it keeps rotating and bitmap stays null until
        // the overlay is hidden.
        findViewById<ImageView>(R.id.loadingImage).rotateAnimation()
        animateShow()
        Glide.with(context)
            .asBitmap()
            .load(url)
            .override(Target.SIZE_ORIGINAL)
            .into(object : CustomTarget<Bitmap>() {
                // When Glide clears the target, the bitmap is still left on the PhotoView and in
                // the field.
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    findViewById<PhotoView>(R.id.imageViewer).setImageBitmap(resource)
                    findViewById<PhotoView>(R.id.imageViewer).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.loadingImage).clearAnimation()
                    bitmap = resource
                }
            })
        return this
    }

    /**
     * The bitmap is already available here, so no spinner is started and share and save work
     * immediately.
     */
    fun setData(bitmap: Bitmap, isShowButtonShare: Boolean): PhotoViewerView {
        this@PhotoViewerView.isShowButtonShare = isShowButtonShare
        animateShow()
        findViewById<PhotoView>(R.id.imageViewer).setImageBitmap(bitmap)
        findViewById<PhotoView>(R.id.imageViewer).visibility = View.VISIBLE
        this@PhotoViewerView.bitmap = bitmap
        return this
    }

    fun setData(view: View, isShowButtonShare: Boolean, callbackLoadSuccess: () -> Unit): PhotoViewerView {
        this@PhotoViewerView.isShowButtonShare = isShowButtonShare
        bitmap = null
        animateShow()
        findViewById<ImageView>(R.id.loadingImage).rotateAnimation()
        // The snapshot is taken 500 ms after this call, on the source view's queue. The callback
        // runs only after the image is on screen and bitmap is set.
        view.postDelayed({
            bitmap = view.convertToBitmap()
            findViewById<PhotoView>(R.id.imageViewer).setImageBitmap(bitmap)
            findViewById<PhotoView>(R.id.imageViewer).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.loadingImage).clearAnimation()
            callbackLoadSuccess()
        }, 500)
        return this
    }

    /**
     * Each setter returns this so calls can be chained after setData.
     */
    fun setOnClickShareCallback(clickShareCallback: (bitmap: Bitmap) -> Unit): PhotoViewerView {
        this@PhotoViewerView.clickShareCallback = clickShareCallback
        return this
    }

    fun setOnClickSaveCallback(clickSaveCallback: (bitmap: Bitmap) -> Unit): PhotoViewerView {
        this@PhotoViewerView.clickSaveCallback = clickSaveCallback
        return this
    }

    /**
     * Showing this way uses whatever share flag the last setData left.
     */
    fun display(show: Boolean): PhotoViewerView {
        if (show) {
            animateShow()
        } else {
            animateHide()
        }
        return this
    }

    /**
     * After the 100 ms fade, the overlay and photo become INVISIBLE, keeping their layout space,
     * and the spinner stops. The photo stays hidden until a setData makes it VISIBLE again.
     */
    private fun animateHide() {
        animate()
            .alpha(0f)
            .setDuration(100)
            .withEndAction {
                visibility = View.INVISIBLE
                findViewById<PhotoView>(R.id.imageViewer).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.loadingImage).clearAnimation()
            }
            .start()
    }

    /**
     * The buttons are reset to shown on every show. Visibility is set before the fade so the alpha
     * change from 0 after a hide is seen.
     */
    private fun animateShow() {
        displayActionView(true)
        visibility = View.VISIBLE
        animate()
            .alpha(1f)
            .setDuration(100)
            .start()
    }

    /**
     * When the flag is true, hiding keeps share and save VISIBLE and only fades their alpha to 0,
     * so a later show can fade them back in. When the flag is false, both are made INVISIBLE at
     * once whatever show is.
     */
    private fun displayActionView(show: Boolean) {
        if (show) {
            findViewById<ImageView>(R.id.buttonBack)
                .animate()
                .alpha(1f)
                .setDuration(100)
                .start()
            if (isShowButtonShare) {
                findViewById<ImageView>(R.id.buttonShareImage).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.buttonShareImage).animate()
                    .alpha(1f)
                    .setDuration(100)
                    .start()
                findViewById<ImageView>(R.id.buttonSaveImage).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.buttonSaveImage).animate()
                    .alpha(1f)
                    .setDuration(100)
                    .start()
            } else {
                findViewById<ImageView>(R.id.buttonShareImage).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.buttonSaveImage).visibility = View.INVISIBLE
            }
        } else {
            findViewById<ImageView>(R.id.buttonBack)
                .animate()
                .alpha(0f)
                .setDuration(100)
                .start()
            if (isShowButtonShare) {
                findViewById<ImageView>(R.id.buttonShareImage).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.buttonShareImage).animate()
                    .alpha(0f)
                    .setDuration(100)
                    .start()
                findViewById<ImageView>(R.id.buttonSaveImage).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.buttonSaveImage).animate()
                    .alpha(0f)
                    .setDuration(100)
                    .start()
            } else {
                findViewById<ImageView>(R.id.buttonShareImage).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.buttonSaveImage).visibility = View.INVISIBLE
            }
        }
    }
}
