/*
 * Tracks downloads and turns a confirmed user choice into a request for RikiDownloadService. The
 * init block first listens to the DownloadManager and then loads its stored index, so the
 * downloads map holds every known download from construction on and follows each later change.
 * requestDownload prepares a DownloadHelper and shows a confirm dialog; on confirm it saves the
 * item and sends the request, while removal and cancel go straight to the service. Results reach
 * callers through Listener for download state and ButtonDialogCallback for the dialog's answer.
 */
package vn.evtaria.riki._re.domain.exodownload

import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentManager
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.util.Util
import com.google.gson.Gson
import java.io.IOException
import java.util.concurrent.CopyOnWriteArraySet
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.extensions.rikiSharedPreferencesEditor
import vn.evtaria.riki._re.base.extensions.showAlertDialog
import vn.evtaria.riki._re.domain.entities.downloaded.DownloadedItem

/**
 * Keeps every download known to the DownloadManager, keyed by its uri. A download's id is its
 * url, and the item's JSON is saved in the preferences under that url.
 */
class RikiDownloadTracker(
    context: Context,
    private val dataSourceFactory: DataSource.Factory,
    private val downloadManager: DownloadManager
) {

    interface Listener {
        fun onPrepareDownload()
        fun onDownloadsCompleted()
        fun onDownloadsRemoved()
        fun onDownloadFailed()
    }

    interface ButtonDialogCallback {
        fun buttonPositiveClicked()
        fun buttonNegativeClicked()
    }

    private val context: Context = context.applicationContext
    /**
     * A listener may add or remove itself during a callback without disturbing the loop, and
     * adding the same listener twice keeps a single entry.
     */
    private val listeners = CopyOnWriteArraySet<Listener>()
    /**
     * A single slot: adding a callback replaces the previous one.
     */
    private var buttonDialogCallback: ButtonDialogCallback? = null
    /**
     * Helper of the preparation in progress, if any; requestDownload releases the old one before
     * starting another, so at most one is held.
     */
    private var downloadHelper: DownloadHelper? = null

    /**
     * Keyed by request uri; a failed download stays in the map until the manager reports it
     * removed.
     */
    val downloads = HashMap<Uri, Download>()

    init {
        downloadManager.addListener(object : DownloadManager.Listener {
            override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) {
                downloads[download.request.uri] = download
                // Set from the manager's current list on every change, not incremented or
                // decremented.
                RikiDownloadService.taskCount = downloadManager.currentDownloads.size.toByte()
                // Only completion and failure reach the listeners; any other state only refreshes
                // the map entry.
                when (download.state) {
                    Download.STATE_COMPLETED -> listeners.forEach { it.onDownloadsCompleted() }
                    Download.STATE_FAILED -> listeners.forEach { it.onDownloadFailed() }
                }
            }

            override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) {
                downloads.remove(download.request.uri)
                RikiDownloadService.taskCount = downloadManager.currentDownloads.size.toByte()
                listeners.forEach { it.onDownloadsRemoved() }
            }
        })
        // use closes the cursor even if reading a row throws.
        downloadManager.downloadIndex.getDownloads().use { cursor ->
            while (cursor.moveToNext()) {
                downloads[cursor.download.request.uri] = cursor.download
            }
        }
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun addButtonDialogCallback(callback: ButtonDialogCallback) {
        buttonDialogCallback = callback
    }

    fun removeButtonDialogCallback() {
        buttonDialogCallback = null
    }

    /**
     * A failed download is not a download: its request is not returned.
     */
    fun getDownloadRequest(uri: Uri): DownloadRequest? {
        val download = downloads[uri]
        return if (download != null && download.state != Download.STATE_FAILED) download.request else null
    }

    /**
     * Prepares the media, then asks the user to confirm before the download is sent to the
     * service.
     */
    fun requestDownload(
        fragmentManager: FragmentManager,
        mediaItem: MediaItem?,
        renderersFactory: RenderersFactory,
        item: DownloadedItem
    ) {
        if (mediaItem == null) return
        downloadHelper?.release()
        downloadHelper = DownloadHelper.forMediaItem(context, mediaItem, renderersFactory, dataSourceFactory)
            .also { helper ->
                helper.prepare(object : DownloadHelper.Callback {
                    override fun onPrepared(helper: DownloadHelper) {
                        // Once the manager has saved its state or is destroyed, no dialog is shown
                        // and the request counts as declined.
                        if (fragmentManager.isStateSaved || fragmentManager.isDestroyed) {
                            releaseHelper(helper)
                            buttonDialogCallback?.buttonNegativeClicked()
                            return
                        }
                        fragmentManager.showAlertDialog(
                            context.getString(R.string.course_viewer_text_download),
                            item.title,
                            negativeCallback = {
                                releaseHelper(helper)
                                buttonDialogCallback?.buttonNegativeClicked()
                            }
                        ) {
                            // The request is taken from the prepared helper before it is released,
                            // with the title's UTF-8 bytes as its data.
                            startDownload(helper.getDownloadRequest(Util.getUtf8Bytes(item.title)), item)
                            releaseHelper(helper)
                            buttonDialogCallback?.buttonPositiveClicked()
                        }
                    }

                    override fun onPrepareError(helper: DownloadHelper, e: IOException) {
                        releaseHelper(helper)
                        buttonDialogCallback?.buttonNegativeClicked()
                        // A preparation error is also announced to every listener as a failed
                        // download.
                        listeners.forEach { it.onDownloadFailed() }
                    }
                })
            }
    }

    /**
     * Uses the stored request id when the uri is tracked, else the uri text itself.
     */
    fun requestRemove(uri: Uri) {
        DownloadService.sendRemoveDownload(
            context,
            RikiDownloadService::class.java,
            downloads[uri]?.request?.id ?: uri.toString(),
            false
        )
    }

    /**
     * The id of a download is its url.
     */
    fun requestCancelDownload(id: String) {
        DownloadService.sendRemoveDownload(context, RikiDownloadService::class.java, id, false)
    }

    private fun startDownload(downloadRequest: DownloadRequest, item: DownloadedItem) {
        // The item JSON is in the preferences before the service receives the request.
        context.rikiSharedPreferencesEditor
            .putString(downloadRequest.uri.toString(), Gson().toJson(item))
            .apply()
        DownloadService.sendAddDownload(context, RikiDownloadService::class.java, downloadRequest, false)
        listeners.forEach { it.onPrepareDownload() }
    }

    private fun releaseHelper(helper: DownloadHelper) {
        helper.release()
        // Clears the field only if it still holds this helper, so releasing an older helper does
        // not drop a newer preparation.
        if (downloadHelper === helper) downloadHelper = null
    }
}
