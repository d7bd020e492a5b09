/*
 * Provides View helpers: a click listener throttled by an interval, rendering a view into a
 * bitmap, and showing or hiding the soft keyboard through InputMethodManager. It also provides a
 * bottom sheet for a save action, filled from ConfigActionSave. Each button in the sheet hands the
 * BottomSheetDialog to a caller's callback. The sheet never dismisses itself, so the caller
 * decides when to close it.
 */
package vn.evtaria.riki._re.base.extensions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import android.widget.ImageView
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.common.OnSingleClickListener
import vn.evtaria.riki._re.domain.entities.ConfigActionSave
import vn.evtaria.riki._re.ui.uicomponents.RikiTextView

// ----------------------------------
// view extension function
// ----------------------------------

fun View.setOnSingleClickListener(timeInterval: Int = 500, callback: (view: View) -> Unit) =
    setOnClickListener(object : OnSingleClickListener(timeInterval) {
        override fun onSingleClick(view: View?) {
            callback(view!!)
        }
    })

/**
 * The bitmap takes the view's current width and height, so call this after layout;
 * Bitmap.createBitmap throws for a zero width or height.
 */
fun View.convertToBitmap(): Bitmap {
    val bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    // The background is painted first, or white if there is none, so a 100x50 view without a
    // background yields a 100x50 bitmap with white under the content.
    this.background?.run {
        draw(canvas)
    } ?: run {
        canvas.drawColor(Color.WHITE)
    }

    this.draw(canvas)

    return bitmap
}

fun View.showKeyboard() {
    // The safe cast yields null if the service is not an InputMethodManager, and the request is
    // then skipped.
    val imm = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.showSoftInput(this, 0)
}

fun View.hideKeyboard() {
    val imm = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    // Hiding goes through this view's window token, so the view must be attached to a window.
    imm?.hideSoftInputFromWindow(this.windowToken, 0)
}

internal fun ViewGroup.showActionSaveView(
    itemCancelClickedCallback: (BottomSheetDialog) -> Unit,
    itemSaveClickedCallback: (BottomSheetDialog) -> Unit,
    itemShownClickedCallback: (BottomSheetDialog) -> Unit,
    config: ConfigActionSave
) {
    // This is inflated with this group for layout params but not attached, because the dialog
    // takes the view as its content.
    val view =
        context.rikiInflater.inflate(R.layout.layout_save_pdf_file, this, false)

    val bottomSheetDialog =
        BottomSheetDialog(context, R.style.SheetDialog)

    bottomSheetDialog.setContentView(view)
    // The sheet is forced to expanded once shown, so it does not stop at its peek height.
    bottomSheetDialog.setOnShowListener {
        val behavior = bottomSheetDialog.behavior
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
    bottomSheetDialog.show()

    val textPathFile: RikiTextView = view.findViewById(R.id.textPathFile)
    textPathFile.text = config.pathFile
    val image: ImageView = view.findViewById(R.id.imageLayoutSave)
    // A null image resource falls back to the PDF icon.
    image.setImageResource(config.resourcesImage ?: R.drawable.icon_pdf)

    val btnCancelSaving: RikiTextView = view.findViewById(R.id.btnCancelSaving)
    btnCancelSaving.setOnSingleClickListener {
        // The cancel button calls back without the bounce animation used by the other two buttons.
        itemCancelClickedCallback(bottomSheetDialog)
    }

    val btnSaveToStore: RikiTextView = view.findViewById(R.id.btnSaveToStore)
    btnSaveToStore.setOnSingleClickListener {
        // The button bounces, then the callback gets the dialog and must dismiss it if needed.
        it.bouncingAnimation()
        itemSaveClickedCallback(bottomSheetDialog)
    }

    val btnShownFile: RikiTextView = view.findViewById(R.id.btnShownFile)
    btnShownFile.setOnSingleClickListener {
        it.bouncingAnimation()
        itemShownClickedCallback(bottomSheetDialog)
    }
}
