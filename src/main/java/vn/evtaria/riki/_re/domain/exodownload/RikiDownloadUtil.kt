/*
 * Builds lazily, and keeps for the whole process, one database provider, download cache,
 * DownloadManager, tracker, HTTP factory and notification helper. Each lazy field is filled only
 * inside a Synchronized method, directly or through the private getters those methods call, so
 * concurrent first calls create one of each. The manager and tracker are built together the first
 * time getDownloadManager, or getDownloadTracker with a context, runs.
 */
package vn.evtaria.riki._re.domain.exodownload

import android.content.Context
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.ui.DownloadNotificationHelper
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File
import java.util.concurrent.Executors
import vn.evtaria.riki.R

/**
 * One download cache, manager and tracker for the whole process. Playback reads through the same
 * cache, so a downloaded video plays without the network.
 */
object RikiDownloadUtil {

    /**
     * RikiDownloadService registers its notification channel under this id, and the notification
     * helper posts to it.
     */
    const val DOWNLOAD_NOTIFICATION_CHANNEL_ID = "download_channel"

    private const val DOWNLOAD_CONTENT_DIRECTORY = "downloads"

    private var httpDataSourceFactory: DefaultHttpDataSource.Factory? = null
    private var databaseProvider: DatabaseProvider? = null
    private var downloadCache: Cache? = null
    private var downloadManager: DownloadManager? = null
    private var downloadTracker: RikiDownloadTracker? = null
    private var downloadNotificationHelper: DownloadNotificationHelper? = null

    fun buildRenderersFactory(context: Context?, preferExtensionRenderer: Boolean): RenderersFactory {
        // The context must not be null. PREFER puts extension decoders ahead of the platform
        // decoders, and OFF leaves them out.
        return DefaultRenderersFactory(context!!.applicationContext)
            .setExtensionRendererMode(
                if (preferExtensionRenderer) DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                else DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF
            )
    }

    /**
     * Reads the download cache first and the network for anything not downloaded. Playback does
     * not write into the cache.
     */
    @Synchronized
    fun getDataSourceFactory(context: Context): DataSource.Factory {
        val appContext = context.applicationContext
        // Each call returns a new factory, but every factory wraps the same cache and HTTP
        // factory.
        return CacheDataSource.Factory()
            .setCache(getDownloadCache(appContext))
            .setUpstreamDataSourceFactory(DefaultDataSource.Factory(appContext, getHttpDataSourceFactory()))
            .setCacheWriteDataSinkFactory(null)
    }

    /**
     * 0 when the item can be downloaded, otherwise the id of the message to show.
     */
    fun getDownloadUnsupportedStringId(mediaItem: MediaItem): Int {
        return if (mediaItem.localConfiguration?.uri?.toString().isNullOrEmpty()) {
            R.string.course_viewer_download_unsupported
        } else 0
    }

    @Synchronized
    fun getDownloadTracker(context: Context?): RikiDownloadTracker {
        // With a null context nothing is built, so an earlier call with a context must have
        // created the tracker, or the !! throws.
        context?.let { ensureDownloadManagerInitialized(it.applicationContext) }
        return downloadTracker!!
    }

    @Synchronized
    fun getDownloadManager(context: Context): DownloadManager {
        ensureDownloadManagerInitialized(context.applicationContext)
        return downloadManager!!
    }

    @Synchronized
    fun getDownloadNotificationHelper(context: Context): DownloadNotificationHelper {
        // Created once with the application context and reused after that.
        return downloadNotificationHelper
            ?: DownloadNotificationHelper(context.applicationContext, DOWNLOAD_NOTIFICATION_CHANNEL_ID).also {
                downloadNotificationHelper = it
            }
    }

    private fun getHttpDataSourceFactory(): DefaultHttpDataSource.Factory {
        // Redirects that switch between http and https are followed.
        return httpDataSourceFactory ?: DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(true).also { httpDataSourceFactory = it }
    }

    private fun getDatabaseProvider(context: Context): DatabaseProvider {
        return databaseProvider ?: StandaloneDatabaseProvider(context).also { databaseProvider = it }
    }

    private fun getDownloadCache(context: Context): Cache {
        // SimpleCache allows one instance per folder in a process, so this one is created once and
        // shared by downloads and playback. It lives in the app's external files folder, or in the
        // internal one when getExternalFilesDir returns null. NoOpCacheEvictor never evicts to
        // free space, so content leaves only when its download is removed.
        return downloadCache ?: SimpleCache(
            File(context.getExternalFilesDir(null) ?: context.filesDir, DOWNLOAD_CONTENT_DIRECTORY),
            NoOpCacheEvictor(),
            getDatabaseProvider(context)
        ).also { downloadCache = it }
    }

    private fun ensureDownloadManagerInitialized(context: Context) {
        // Only the first call builds anything, and the manager and tracker are assigned together.
        if (downloadManager == null) {
            // The manager gets a pool of two threads for its download work.
            downloadManager = DownloadManager(
                context,
                getDatabaseProvider(context),
                getDownloadCache(context),
                getHttpDataSourceFactory(),
                Executors.newFixedThreadPool(2)
            )
            // The tracker prepares media through the plain network factory, not through the cache.
            downloadTracker = RikiDownloadTracker(context, getHttpDataSourceFactory(), downloadManager!!)
        }
    }
}
