/*
 * Helpers for moving between screens in screenContainer and for features only MainActivity has.
 * Both transactions slide the new screen in from the right and push onto the back stack. The
 * MainActivity helpers do nothing under any other activity. Keyboard providers are kept in a
 * file-wide map keyed by listener; they are created on subscribe and dismissed on unsubscribe. The
 * share helpers start a chooser for a result.
 */
package vn.evtaria.riki._re.base.extensions

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.base.common.KeyboardProvider
import vn.evtaria.riki._re.base.common.OnKeyboardChangeListener
import vn.evtaria.riki._re.ui.screen.MainActivity
import vn.evtaria.riki._re.ui.uicomponents.HighLightTutorialView

/**
 * Replaces the screen in the main container; back returns to the previous one.
 */
fun FragmentManager.replaceScreen(fragment: Fragment, tag: String) {
    // The last two animations play when back pops this entry, mirroring the first two.
    beginTransaction()
        .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
        .replace(R.id.screenContainer, fragment, tag)
        .addToBackStack(null)
        .commit()
}

/**
 * Adds the screen on top of the current one, which stays underneath.
 */
fun FragmentManager.addScreen(fragment: Fragment, tag: String) {
    // Unlike replace, add keeps the previous screen and its view alive under the new one.
    beginTransaction()
        .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
        .add(R.id.screenContainer, fragment, tag)
        .addToBackStack(null)
        .commit()
}

// The tutorial overlay and error reports belong to MainActivity; other activities have none.
fun FragmentActivity.getTutorialView(): HighLightTutorialView? = (this as? MainActivity)?.getTutorialView()

fun FragmentActivity.hideTutorialView() {
    (this as? MainActivity)?.hideTutorialView()
}

fun FragmentActivity.reportError(textError: String) {
    (this as? MainActivity)?.reportError(textError)
}

/**
 * Entries stay until unsubscribed, so each subscribe needs a matching unSubscribe.
 */
private val keyboardProviders = mutableMapOf<OnKeyboardChangeListener, KeyboardProvider>()

fun FragmentActivity.subscribeKeyboardChangeListener(listener: OnKeyboardChangeListener) {
    // Subscribing the same listener again reuses its provider.
    keyboardProviders.getOrPut(listener) { KeyboardProvider(this) }.setKeyboardHeightObserver(listener)
}

fun FragmentActivity.unSubscribeKeyboardChangeListener(listener: OnKeyboardChangeListener) {
    keyboardProviders.remove(listener)?.dismiss()
}

/**
 * The chooser returns to onActivityResult with Constant.CODE_SHARE_FILE.
 */
fun Fragment.showChooserImage(uri: Uri?) = showChooser(uri, "image/png")

fun Fragment.showChooserPDF(uri: Uri?) = showChooser(uri, "application/pdf")

@Suppress("DEPRECATION")
private fun Fragment.showChooser(uri: Uri?, mimeType: String) {
    // The read grant lets the receiving app open the content Uri.
    val intent = Intent(Intent.ACTION_SEND)
        .setType(mimeType)
        .putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // The result reaches BaseActivity.onActivityResult, which resets isStartingActivityForResult.
    startActivityForResult(Intent.createChooser(intent, null), Constant.CODE_SHARE_FILE)
}
