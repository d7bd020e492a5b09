package vn.evtaria.riki._re.base.extensions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.ViewTreeObserver
import androidx.core.app.NotificationManagerCompat
import java.io.File
import java.io.OutputStream
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale
import java.util.WeakHashMap
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.base.RikiApplication
import vn.evtaria.riki._re.base.common.OnKeyboardChangeListener

// Function forms of the properties in PropertyExtension.kt
fun Context.getRikiSharedPreferences(): SharedPreferences = rikiSharedPreferences

fun Context.getRikiSharedPreferencesEditor(): SharedPreferences.Editor = rikiSharedPreferencesEditor

fun Context.getRikiInflater(): LayoutInflater = rikiInflater

fun Context.getEmailUser(): String? = emailUser

/**
 * Stores a Boolean, Int, Long or Float as such and anything else as its string. isCommit writes
 * at once instead of in the background.
 */
fun Context.saveToSharedPreferences(key: String, value: Any, isCommit: Boolean = false) {
    val editor = rikiSharedPreferencesEditor
    when (value) {
        is Boolean -> editor.putBoolean(key, value)
        is Int -> editor.putInt(key, value)
        is Long -> editor.putLong(key, value)
        is Float -> editor.putFloat(key, value)
        else -> editor.putString(key, value.toString())
    }
    if (isCommit) editor.commit() else editor.apply()
}

/**
 * Opens the app's store page, in the browser when no store app is installed.
 */
fun Context.linkToPlayStore() {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: ActivityNotFoundException) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

fun Context.removeNotification(id: Int) = NotificationManagerCompat.from(this).cancel(id)

/**
 * Reports the soft keyboard of the activity behind this context, with the same rule as
 * KeyboardProvider. Remove the returned listener with removeListener.
 */
fun Context.onKeyBoardChangeListener(listener: OnKeyboardChangeListener): ViewTreeObserver.OnGlobalLayoutListener {
    val rootView = findActivity()?.window?.decorView
    val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val rect = Rect()
        rootView?.getWindowVisibleDisplayFrame(rect)
        val keyboardHeight = RikiApplication.SCREEN_SIZE.height - rect.bottom
        if (keyboardHeight > 0) {
            if (keyboardHeight < RikiApplication.SCREEN_SIZE.height / 2) listener.onKeyboardShown(keyboardHeight)
        } else {
            listener.onKeyboardHidden()
        }
    }
    rootView?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
    return layoutListener
}

fun ViewTreeObserver.OnGlobalLayoutListener.removeListener(context: Context) {
    context.findActivity()?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
}

/**
 * The file name that a save sheet (showActionSaveImage) shows for a picture: the picture is written under it.
 */
internal val imageFileNames: MutableMap<Bitmap, String> = Collections.synchronizedMap(WeakHashMap())

/**
 * Writes a PNG into DCIM/Riki, under the name its save sheet showed. Returns its content Uri, or null when it could not
 * be written.
 */
fun Bitmap.saveToImageFile(context: Context): Uri? = context.saveToMediaStore(
    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_DCIM,
    imageFileNames[this] ?: "RikiCertificate_${System.currentTimeMillis()}.png", "image/png"
) { compress(Bitmap.CompressFormat.PNG, 100, it) }

/**
 * Blocking: downloads the PDF at url into Download/Riki, then calls back on the calling thread.
 */
fun Context.downloadAndSaveFilePDF(url: String, callback: (isSuccess: Boolean, uri: Uri?) -> Unit) {
    val uri = try {
        val bytes = URL(url).openStream().use { it.readBytes() }
        saveToMediaStore(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) MediaStore.Downloads.EXTERNAL_CONTENT_URI
            else MediaStore.Files.getContentUri("external"),
            Environment.DIRECTORY_DOWNLOADS,
            "RikiDocument_${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(System.currentTimeMillis())}.pdf",
            "application/pdf"
        ) { it.write(bytes) }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
    callback(uri != null, uri)
}

@Suppress("DEPRECATION")
private fun Context.saveToMediaStore(
    collection: Uri, folder: String, name: String, mimeType: String, write: (OutputStream) -> Unit
): Uri? = try {
    val values = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, name)
        put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            put(MediaStore.MediaColumns.RELATIVE_PATH, "$folder/${Constant.FOLDER_NAME}")
        } else {
            val file = File(Environment.getExternalStoragePublicDirectory(folder), "${Constant.FOLDER_NAME}/$name")
            file.parentFile?.mkdirs()
            put(MediaStore.MediaColumns.DATA, file.path)
        }
    }
    contentResolver.insert(collection, values)?.also { uri ->
        contentResolver.openOutputStream(uri)?.use(write)
    }
} catch (e: Exception) {
    e.printStackTrace()
    null
}

private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
