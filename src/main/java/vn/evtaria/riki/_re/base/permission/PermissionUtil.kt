package vn.evtaria.riki._re.base.permission

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.atomic.AtomicInteger

/**
 * Asks Android for the permissions not granted yet and calls back once with the outcome: granted
 * only when every permission is.
 */
class PermissionUtil(private val activity: FragmentActivity) {

    fun request(permissions: Array<String>, callback: (isGranted: Boolean, permissions: List<Permission>) -> Unit) {
        val missing = permissions.filter {
            isNeeded(it) && ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            callback(true, permissions.map { Permission(it, true) })
            return
        }
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            "PermissionUtil#${counter.incrementAndGet()}",
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher?.unregister()
            val list = permissions.map { Permission(it, result[it] ?: (it !in missing)) }
            callback(list.all { it.isGranted }, list)
        }
        launcher.launch(missing.toTypedArray())
    }

    /**
     * Files are written through MediaStore, which needs no storage permission from Android 10 on;
     * picked images are readable without one from Android 13 on.
     */
    private fun isNeeded(permission: String) = when (permission) {
        Manifest.permission.WRITE_EXTERNAL_STORAGE -> Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
        Manifest.permission.READ_EXTERNAL_STORAGE -> Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
        else -> true
    }

    companion object {
        private val counter = AtomicInteger()
    }
}
