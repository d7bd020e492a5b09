/*
 * Shows a PDF downloaded from a URL inside a FrameLayout, with a loading overlay and cancel, save
 * and share buttons. setData downloads the file on a background coroutine scope, then moves to the
 * main thread to hand the stream to the PDFView. The overlay is hidden once the first render
 * finishes. Each button calls a callback set through the chainable setters, and cancel also
 * animates the view out. Detaching the view cancels the scope.
 */
package vn.evtaria.riki._re.ui.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnRenderListener
import com.github.barteksc.pdfviewer.util.FitPolicy
import java.io.BufferedInputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.extensions.bouncingAnimation
import vn.evtaria.riki._re.base.extensions.exitToBottom
import vn.evtaria.riki._re.base.extensions.rotateAnimation
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener

class DocumentVideoView(context: Context, attributeSet: AttributeSet?) :
    FrameLayout(context, attributeSet) {

    /**
     * Runs on the Default dispatcher with its own Job. It is created lazily on first use, either
     * by setData or by onDetachedFromWindow.
     */
    private val documentScope: CoroutineScope by lazy { CoroutineScope(Dispatchers.Default + Job()) }
    /**
     * Holds the URL of the last download started, or "" when none is recorded.
     */
    private var currentUrlPdf: String = ""
    /**
     * The three callbacks default to no-ops, so a click before its setter is called does nothing.
     */
    private var cancelCallback: () -> Unit = {}
    private var saveCallback: () -> Unit = {}
    private var shareCallback: () -> Unit = {}

    init {
        inflate(context, R.layout.layout_document_for_video, this)

        // Consumes clicks on the loading background so they don't reach views underneath
        findViewById<View>(R.id.backgroundLoadingShownDocument).setOnSingleClickListener { }
        // The cancel button slides the view out before running the callback.
        findViewById<ImageView>(R.id.btnCancelDocument).setOnSingleClickListener {
            exitToBottom()
            cancelCallback()
        }
        findViewById<ImageView>(R.id.btnSaveDocument).setOnSingleClickListener {
            it.bouncingAnimation()
            saveCallback()
        }
        findViewById<ImageView>(R.id.btnShareDocument).setOnSingleClickListener {
            it.bouncingAnimation()
            shareCallback()
        }
    }

    override fun onDetachedFromWindow() {
        documentScope.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * Each setter returns this, so calls chain, e.g. setOnClickCancelCallback {
     * }.setOnClickSaveCallback { }.setData(url).
     */
    fun setOnClickCancelCallback(cancelCallback: () -> Unit): DocumentVideoView {
        this.cancelCallback = cancelCallback
        return this
    }

    fun setOnClickSaveCallback(saveCallback: () -> Unit): DocumentVideoView {
        this.saveCallback = saveCallback
        return this
    }

    fun setOnClickShareCallback(shareCallback: () -> Unit): DocumentVideoView {
        this.shareCallback = shareCallback
        return this
    }

    fun setData(urlPdf: String): DocumentVideoView {
        // Empty URLs and the URL already recorded are ignored, so repeated calls with the same
        // link don't download again. A failed download clears the record, so the link can be
        // tried again.
        if (urlPdf.isNotEmpty() && currentUrlPdf != urlPdf) {
            currentUrlPdf = urlPdf
            // This runs on the caller's thread, so setData is expected to be called from the main
            // thread, because it touches views.
            displayLoading(true)
            documentScope.launch {
                try {
                    val connection: HttpURLConnection =
                        URL(urlPdf).openConnection() as HttpURLConnection
                    // Only 200 counts as success. Any other code, e.g. 404 or 500, falls through
                    // to the else branch.
                    if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                        val stream = BufferedInputStream(connection.inputStream)
                        // PDFView must be configured on the main thread. Because a fresh Job is
                        // passed here, this coroutine is not a child of documentScope's job, so
                        // cancelling the scope does not cancel it.
                        launch(Dispatchers.Main + Job()) {
                            findViewById<PDFView>(R.id.pdfViewer).fromStream(stream)
                                .spacing(resources.getDimensionPixelSize(R.dimen.default_margin_small))
                                .pageFitPolicy(FitPolicy.WIDTH)
                                .onRender(object : OnRenderListener {
                                    // The overlay stays up until the first pages are drawn, not
                                    // merely until the stream opens.
                                    override fun onInitiallyRendered(nbPages: Int) {
                                        displayLoading(false)
                                    }
                                })
                                .load()
                        }
                    } else {
                        // Clearing the record lets a later setData with the same URL try again.
                        currentUrlPdf = ""
                    }
                } catch (e: IOException) {
                    // Offline or the host unreachable.
                    e.printStackTrace()
                    currentUrlPdf = ""
                }
            }
        }
        return this
    }

    /**
     * Shows the overlay, the spinning image and a white viewer background while loading. Once
     * loaded, it uses INVISIBLE, which keeps the layout space, and switches the viewer to the main
     * color.
     */
    private fun displayLoading(shown: Boolean) {
        if (shown) {
            findViewById<View>(R.id.backgroundLoadingShownDocument).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imageLoadingShownDocument).rotateAnimation()
            findViewById<ImageView>(R.id.imageLoadingShownDocument).visibility = View.VISIBLE
            findViewById<PDFView>(R.id.pdfViewer).background =
                ContextCompat.getDrawable(context, R.color.app_white)
        } else {
            findViewById<View>(R.id.backgroundLoadingShownDocument).visibility = View.INVISIBLE
            // The rotation must be cleared before hiding, or the animation keeps running on the
            // invisible image.
            findViewById<ImageView>(R.id.imageLoadingShownDocument).clearAnimation()
            findViewById<ImageView>(R.id.imageLoadingShownDocument).visibility = View.INVISIBLE
            findViewById<PDFView>(R.id.pdfViewer).background =
                ContextCompat.getDrawable(context, R.color.app_main_color)
        }
    }
}
