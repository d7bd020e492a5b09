package vn.evtaria.riki._re.domain.exodownload

import android.app.Notification
import android.content.Intent
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.Scheduler
import vn.evtaria.riki.R

/**
 * Runs the downloads in the foreground. While it runs it broadcasts the progress of the current
 * download as "download_progress" with a Byte percent in "value_download_progress".
 */
class RikiDownloadService : DownloadService(
    FOREGROUND_NOTIFICATION_ID,
    DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
    RikiDownloadUtil.DOWNLOAD_NOTIFICATION_CHANNEL_ID,
    R.string.exo_download_notification_channel_name,
    0
) {

    companion object {
        private const val FOREGROUND_NOTIFICATION_ID = 97

        /**
         * The number of downloads not yet completed or failed.
         */
        var taskCount: Byte = 0
    }

    override fun getDownloadManager(): DownloadManager = RikiDownloadUtil.getDownloadManager(this)

    override fun getScheduler(): Scheduler? = null

    override fun getForegroundNotification(downloads: MutableList<Download>, notMetRequirements: Int): Notification {
        taskCount = downloads.size.toByte()
        downloads.firstOrNull { it.state == Download.STATE_DOWNLOADING }?.let {
            sendBroadcast(
                Intent("download_progress")
                    .setPackage(packageName)
                    .putExtra("value_download_progress", it.percentDownloaded.toInt().toByte())
            )
        }
        return RikiDownloadUtil.getDownloadNotificationHelper(this)
            .buildProgressNotification(this, R.drawable.icon_noti, null, null, downloads, notMetRequirements)
    }
}
