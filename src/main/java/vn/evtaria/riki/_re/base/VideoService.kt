/*
 * A bound Android service that owns one ExoPlayer, a media session and a foreground notification,
 * and decides which of a video's servers to play. A client binds, gets the VideoServiceController
 * from VideoBinder, registers a VideoServiceCallback with setListener and takes the player from
 * preparePlayer. It then feeds in servers with setDataVideoRemote or a downloaded file with
 * setDataVideoLocal. Server choices go through maybePlayVideo, which loads a URL directly or
 * resolves a YouTube link first; on failure the next server is tried, wrapping to the first, and
 * countServersFailed ends each round. The Player.Listener drives the client's loading, error and
 * screen-on states, applies pending seeks once ready, and keeps the notification's play/pause
 * state in step.
 */
package vn.evtaria.riki._re.base

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.net.toUri
import androidx.media.session.MediaButtonReceiver
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoSize
import java.util.TimeZone
import vn.evtaria.riki.R
import vn.evtaria.riki._re.domain.RikiYoutubeExtractor
import vn.evtaria.riki._re.domain.entities.NotificationData
import vn.evtaria.riki._re.domain.entities.courseviewer.ItemServer
import vn.evtaria.riki._re.domain.exodownload.RikiDownloadUtil

class VideoService : Service(), VideoServiceController {

    companion object {
        /**
         * Broadcast from onDestroy so that other components learn the service and its player are
         * gone.
         */
        const val ACTION_DESTROYED = "VIDEO_SERVICE_DESTROYED"
    }

    /**
     * Implemented by the screen and held in videoServiceCallback, which may be null; every call
     * from the service is null-safe, so events with no listener are dropped.
     */
    interface VideoServiceCallback {
        fun maybeVideoCompleted()
        fun keepScreenOn(keep: Boolean)
        fun onVideoSizeChanged()
        fun changeTextServer(textServer: String)
        fun displayButtonChangeServer(shown: Boolean)
        fun maybeDisplayLoadingVideo(show: Boolean)
        /**
         * contentError defaults to empty, so the player listener can toggle the overlay without
         * supplying text.
         */
        fun maybeDisplayError(show: Boolean, contentError: String = "")
        fun maybeReportError(content: String)
    }

    private var videoPlayer: SimpleExoPlayer? = null
    private var videoBinder: VideoBinder? = null
    private var videoServiceCallback: VideoServiceCallback? = null
    private var trackSelector: DefaultTrackSelector? = null
    private var trackSelectorParameters: DefaultTrackSelector.Parameters? = null
    /**
     * Null for a downloaded file, which disables every server fallback in onPlayerError and
     * extractYoutube.
     */
    private var listServersOfVideo: List<ItemServer>? = null
    /**
     * maybePlayVideo compares its url with the requested server's url, so clearing this forces the
     * next request to reload.
     */
    private var itemServerSelected: ItemServer? = null
    /**
     * Filled only by YouTube extraction, keyed by resolution, so the client can offer URLs for
     * changeResolution.
     */
    private var mapResolution: Map<Int, String>? = null
    private var audioAttributes: AudioAttributes? = null
    /**
     * Kept so that onPlayerError can hand the rebuilt player back to the client after replacing
     * it.
     */
    private var callbackPrepared: (SimpleExoPlayer?) -> Unit = {}
    /**
     * Empty means nothing is loaded; STATE_IDLE shows the error overlay only when this is
     * non-empty.
     */
    private var urlPlaying: String = ""
    /**
     * Playback position in milliseconds saved before a reload; applied at STATE_READY only while
     * isChangeUrl is set.
     */
    private var currentTime: Long = 0
    /**
     * Start position in seconds for the first ready state of new data; -1 marks it as already
     * applied.
     */
    private var timeRecentVideo: Int = 0

    private var mediaSessionCompat: MediaSessionCompat? = null
    private var playbackState: PlaybackStateCompat? = null
    private var mediaSessionConnector: MediaSessionConnector? = null

    private var isChangeUrl = false
    private var data: NotificationData? = null

    private var rikiNotificationsManager: RikiNotificationsManager? = null
    private var isForeground = false
    /**
     * Together with wasReportedError, limits error reports to one per selected server and at most
     * one per 5 seconds.
     */
    private var timeReportError: Long = 0
    private var wasReportedError = false
    /**
     * Consecutive failures in the current round; reset by new data, a manual server change and
     * every STATE_READY.
     */
    private var countServersFailed = 0
    /**
     * Returns the binder created in onCreate, so binding before onCreate completes yields null.
     */
    override fun onBind(intent: Intent?): IBinder? = videoBinder

    override fun onCreate() {
        super.onCreate()
        // Applied in initPlayer with audio focus handling enabled, so each rebuilt player gets the
        // same attributes.
        audioAttributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.CONTENT_TYPE_MUSIC)
            .build()

        playbackState = PlaybackStateCompat.Builder()
            .setActions(
                PlaybackStateCompat.ACTION_PLAY or
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                        PlaybackStateCompat.ACTION_PLAY_PAUSE
            )
            .build()
        // The connector and the notifications manager below both need this session, so it must
        // exist before them.
        mediaSessionCompat = MediaSessionCompat(this, "ExoPlayer").apply {
            setActive(true)
            setPlaybackState(playbackState)
        }
        mediaSessionConnector = MediaSessionConnector(mediaSessionCompat!!)
        rikiNotificationsManager = RikiNotificationsManager(
            this,
            mediaSessionCompat!!
        )

        // Must run after the connector is created, because initPlayer attaches the new player to
        // it.
        initPlayer()
        videoBinder = VideoBinder()
        RikiApplication.isVideoServiceRunning = true
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        handleIntent(intent)
        // The system does not recreate the service after killing it; clients restart it when
        // needed.
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        stopSelf()
    }

    override fun onDestroy() {
        // releasePlayer snapshots the track selector parameters before the player is released.
        releasePlayer()
        mediaSessionCompat?.release()
        mediaSessionCompat = null
        playbackState = null
        mediaSessionConnector = null
        NotificationManagerCompat.from(this).cancel(RikiNotificationsManager.NOTIFICATION_ID)
        RikiApplication.isVideoServiceRunning = false
        sendBroadcast(Intent(ACTION_DESTROYED))
        super.onDestroy()
    }

    /**
     * Stores the callback for later rebuilds, recreates the player if it was released, and calls
     * back at once with the current player.
     */
    override fun preparePlayer(callback: (SimpleExoPlayer?) -> Unit) {
        callbackPrepared = callback
        if (videoPlayer == null) {
            initPlayer()
        }
        callbackPrepared(videoPlayer)
    }

    override fun startVideo() {
        videoPlayer?.playWhenReady = true
    }

    override fun pauseVideo() {
        videoPlayer?.playWhenReady = false
    }

    override fun setListener(videoServiceCallback: VideoServiceCallback?) {
        this.videoServiceCallback = videoServiceCallback
    }

    /**
     * Clearing the selection makes a later STATE_READY stop the player and makes the next
     * maybePlayVideo reload even the same URL.
     */
    override fun clearResource() {
        itemServerSelected = null
        videoPlayer?.stop()
    }

    override fun stopService() {
        stopSelf()
    }

    /**
     * Chooses a start server: a YouTube first entry always wins; then a Tokyo or GMT+09 zone picks
     * the first "jp" server, other zones the first "vn" server, and either falls back to index 0.
     * Example: [A type "vn", B type "jp"] plays B in Tokyo and A elsewhere. An empty or null list
     * loads nothing and leaves the loading indicator shown.
     */
    override fun setDataVideoRemote(
        listServers: List<ItemServer>?,
        seekToSeconds: Int,
        data: NotificationData?
    ) {
        videoServiceCallback?.maybeDisplayLoadingVideo(true)
        // Clears the previous selection so maybePlayVideo sees a changed URL and loads the new
        // server.
        cleaMediaItem()
        countServersFailed = 0
        this.listServersOfVideo = listServers
        this.timeRecentVideo = seekToSeconds
        this.data = data
        if (!listServers.isNullOrEmpty()) {
            if (listServersOfVideo?.get(0)?.url?.contains("youtube") == true)
                return maybePlayVideo(listServersOfVideo?.get(0))
            // Prefer the "jp" server on devices in Japan's time zone, the "vn" server elsewhere
            if (TimeZone.getDefault().id.contains("Tokyo")
                || TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)
                    .contains("GMT+09")
            ) {
                listServersOfVideo?.firstOrNull {
                    it.type?.contentEquals("jp") ?: false
                }?.let {
                    return maybePlayVideo(it)
                }
                return maybePlayVideo(listServersOfVideo?.get(0))
            }
            listServersOfVideo?.firstOrNull {
                it.type?.contentEquals("vn") ?: false
            }?.let {
                return maybePlayVideo(it)
            }
            maybePlayVideo(listServersOfVideo?.get(0))
        }
    }

    override fun setDataVideoLocal(urlDownloaded: String?) {
        wasReportedError = false
        // A downloaded file has no servers to fall back on.
        listServersOfVideo = null
        itemServerSelected = ItemServer("Downloaded", urlDownloaded, "downloaded")
        urlPlaying = itemServerSelected?.url ?: ""
        // createMediaItemDownload reads urlPlaying, so urlPlaying must be set before this call.
        videoPlayer?.setMediaItem(createMediaItemDownload())
        videoPlayer?.prepare()
        videoPlayer?.playWhenReady = true
    }

    /**
     * Reloads at the saved position through the isChangeUrl path at STATE_READY; the selected
     * server stays the same.
     */
    override fun changeResolution(newURL: String) {
        urlPlaying = newURL
        currentTime = videoPlayer?.currentPosition ?: 0
        isChangeUrl = true
        videoPlayer?.setMediaItem(MediaItem.fromUri(newURL.toUri()))
        videoPlayer?.prepare()
    }

    /**
     * Resetting the failure count starts a fresh fallback round from the server the user picked.
     */
    override fun changeServer(itemServer: ItemServer) {
        countServersFailed = 0
        currentTime = videoPlayer?.currentPosition ?: 0
        isChangeUrl = true
        maybePlayVideo(itemServer)
    }

    /**
     * Reloads whatever URL was last playing and resumes at the current position once ready.
     */
    override fun retryWhenNetworkStateChange() {
        isChangeUrl = true
        currentTime = videoPlayer?.currentPosition ?: 0
        videoPlayer?.setMediaItem(MediaItem.fromUri(urlPlaying.toUri()))
        videoPlayer?.prepare()
    }

    /**
     * Uses the given data or the data stored by setDataVideoRemote; if both are null nothing
     * happens. The notification offers pause while playing and play otherwise.
     */
    override fun requestForeground(data: NotificationData?) {
        (data ?: this.data)?.also {
            startForeground(
                RikiNotificationsManager.NOTIFICATION_ID,
                if (videoPlayer?.playWhenReady == true) {
                    rikiNotificationsManager?.createNotificationPause(it)
                } else {
                    rikiNotificationsManager?.createNotificationPlay(it)
                }
            )
            isForeground = true
        }
    }

    override fun requestStopForeground() {
        // Passing true also removes the notification.
        stopForeground(true)
        isForeground = false
    }

    /**
     * Empty urlPlaying stops STATE_IDLE from showing the error overlay after a deliberate clear.
     */
    override fun cleaMediaItem() {
        videoPlayer?.clearMediaItems()
        urlPlaying = ""
        itemServerSelected = null
    }

    override fun getListServerOfVideo(): List<ItemServer>? = listServersOfVideo

    override fun getItemServerSelected(): ItemServer? = itemServerSelected

    override fun getMapResolution(): Map<Int, String>? = mapResolution

    override fun getTrackSelector(): DefaultTrackSelector? = trackSelector

    override fun getUrlPlaying(): String = urlPlaying

    /**
     * Builds a fresh player with the download utility's renderers and data sources, so cached
     * downloads and streams share one data path.
     */
    private fun initPlayer() {
        val renderersFactory: RenderersFactory =
            RikiDownloadUtil.buildRenderersFactory(this, false)

        val mediaSourceFactory = DefaultMediaSourceFactory(
            RikiDownloadUtil.getDataSourceFactory(this)
        )

        // A player rebuilt after an error keeps the parameters that releasePlayer snapshotted.
        trackSelectorParameters = trackSelectorParameters ?: DefaultTrackSelector.ParametersBuilder( /* context= */this).build()

        // Adaptive selection lets the player switch between quality tracks according to bandwidth.
        trackSelector = DefaultTrackSelector(this, AdaptiveTrackSelection.Factory()).apply {
            setParameters(trackSelectorParameters!!)
        }

        videoPlayer = SimpleExoPlayer.Builder(this, renderersFactory)
            .setMediaSourceFactory(mediaSourceFactory)
            .setTrackSelector(trackSelector!!).build()

        audioAttributes?.let { videoPlayer?.setAudioAttributes(it, true) }

        videoPlayer?.addListener(listener)
        videoPlayer?.addAnalyticsListener(EventLogger(trackSelector))
        // New players start as soon as media is prepared; pauseVideo is the only way to hold them.
        videoPlayer?.playWhenReady = true

        mediaSessionConnector?.setPlayer(videoPlayer)
    }

    /**
     * Order matters: parameters are snapshotted while trackSelector is still set, and nulling it
     * afterwards makes later snapshots no-ops until initPlayer runs. The selection is cleared, so
     * the next maybePlayVideo always reloads.
     */
    private fun releasePlayer() {
        if (videoPlayer != null) {
            itemServerSelected = null
            updateTrackSelectorParameters()
            videoPlayer?.stop()
            videoPlayer?.release()
            videoPlayer?.removeListener(listener)
            videoPlayer = null
            trackSelector = null
        }
    }

    /**
     * Loads only when the requested URL differs from the selected one, otherwise it just updates
     * the server label and resumes. A new server also rearms error reporting. YouTube URLs are
     * resolved first; others are loaded directly.
     */
    private fun maybePlayVideo(itemServer: ItemServer?) {
        if (itemServerSelected?.url != itemServer?.url) {
            wasReportedError = false
            itemServerSelected = itemServer
            if (itemServerSelected?.url?.contains("youtube") == true) {
                extractYoutube(itemServerSelected?.url)
            } else {
                urlPlaying = itemServerSelected?.url ?: ""
                videoPlayer?.setMediaItem(MediaItem.fromUri(urlPlaying.toUri()))
                videoPlayer?.prepare()
            }
        }
        videoServiceCallback?.changeTextServer(itemServerSelected?.title ?: "")
        videoPlayer?.playWhenReady = true
    }

    /**
     * Only the 360 entry is loaded; the whole map is kept for changeResolution. If the map has no
     * 360 key, nothing is loaded and no error is raised. Fallback example with 3 servers, starting
     * at index 1: failure 1 tries index 2, failure 2 wraps to index 0, failure 3 reaches the size
     * and stops.
     */
    private fun extractYoutube(youtubeUrl: String?) {
        RikiYoutubeExtractor(this)
            .resultLinkCallback {
                mapResolution = it
                it.keys.forEach { resolution ->
                    if (resolution == RikiYoutubeExtractor.RESOLUTION_360) {
                        urlPlaying = it[resolution] ?: ""
                        videoPlayer?.setMediaItem(MediaItem.fromUri(urlPlaying.toUri()))
                        videoPlayer?.prepare()
                    }
                }
            }
            .errorCallback {
                videoServiceCallback?.maybeReportError(itemServerSelected?.url.toString())
                // Fall back to the next server, wrapping around to the first, until every server
                // has failed this round
                listServersOfVideo?.apply {
                    if (++countServersFailed >= size) return@apply
                    // indexOf relies on equality; a selection missing from the list gives -1, so
                    // the next index is 0.
                    val nextIndex = this.indexOf(itemServerSelected) + 1
                    if (nextIndex < this.size) {
                        maybePlayVideo(this[nextIndex])
                    } else {
                        maybePlayVideo(this[0])
                    }
                }
            }.extractWith(youtubeUrl)
    }

    private val listener = object : Player.Listener {
        override fun onVideoSizeChanged(
            videoSize: VideoSize
        ) {
            videoServiceCallback?.onVideoSizeChanged()
        }

        override fun onTracksChanged(
            tracks: Tracks
        ) {
        }

        // Errors for YouTube URLs are not reported here, since extraction failures are reported by
        // extractYoutube.
        override fun onPlayerError(e: PlaybackException) {
            val currentTimeMillis = System.currentTimeMillis()
            if (
                !wasReportedError
                && itemServerSelected?.url?.contains("youtube") == false
                && currentTimeMillis - timeReportError > 5_000L
            ) {
                timeReportError = currentTimeMillis
                wasReportedError = true
                videoServiceCallback?.maybeReportError(itemServerSelected?.url.toString())
            }
            listServersOfVideo?.apply {
                // With no servers or no network, no retry is attempted and the error overlay is
                // not shown from here. Each server is tried once a round: when every server has
                // failed, the player stays failed until the network returns or a server is chosen.
                if (isEmpty()) return
                if (!RikiApplication.isNetworkAvailable()) return
                videoServiceCallback?.maybeDisplayError(
                    true,
                    resources.getString(R.string.course_viewer_screen_text_error_can_retry)
                )
                if (++countServersFailed >= size) return
                isChangeUrl = true
                currentTime = videoPlayer?.currentPosition ?: 0
                // Captured before releasePlayer, which clears itemServerSelected and would make
                // indexOf return -1.
                val selectedIndex = this.indexOf(itemServerSelected)
                // The failed player is replaced entirely; the new one reuses the snapshotted track
                // parameters.
                releasePlayer()
                initPlayer()
                if (selectedIndex + 1 < this.size) {
                    maybePlayVideo(this[selectedIndex + 1])
                } else {
                    maybePlayVideo(this[0])
                }
                // The client still holds the released player, so the new instance is handed over
                // through the stored callback.
                callbackPrepared(videoPlayer)
            }
        }

        override fun onPositionDiscontinuity(reason: Int) {

        }

        // Maps player states to the client's loading, error and screen-on states and to the
        // notification button.
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                Player.STATE_BUFFERING -> {
                    videoServiceCallback?.maybeDisplayLoadingVideo(true)
                    videoServiceCallback?.maybeDisplayError(false)
                }
                Player.STATE_READY -> {
                    // No selection means the media was cleared while loading, so the late ready
                    // state is discarded.
                    if (itemServerSelected == null) {
                        videoPlayer?.stop()
                        return
                    }
                    countServersFailed = 0
                    // A reload restores the saved position; otherwise the one-time start position
                    // is applied. Example: timeRecentVideo 90 seeks to 90000 ms, then becomes -1
                    // so later ready states do not seek again.
                    if (isChangeUrl) {
                        isChangeUrl = false
                        videoPlayer?.seekTo(currentTime)
                    } else {
                        if (timeRecentVideo != -1) {
                            videoPlayer?.seekTo(timeRecentVideo * 1000L)
                            timeRecentVideo = -1
                        }
                    }
                    videoServiceCallback?.maybeDisplayLoadingVideo(false)
                    videoServiceCallback?.maybeDisplayError(false)
                    videoServiceCallback?.keepScreenOn(true)
                    // While playing, the notification shows pause; while paused, it shows play.
                    if (isForeground) {
                        if (playWhenReady) {
                            rikiNotificationsManager?.notifyStatePause()
                        } else {
                            rikiNotificationsManager?.notifyStatePlay()
                        }
                    }
                }
                Player.STATE_IDLE -> {
                    if (urlPlaying.isNotEmpty()) {
                        videoServiceCallback?.maybeDisplayLoadingVideo(false)
                        videoServiceCallback?.maybeDisplayError(true)
                    }
                    // Screen-on is released only when playback is not meant to resume.
                    if (!playWhenReady) {
                        videoServiceCallback?.keepScreenOn(false)
                    }
                }

                Player.STATE_ENDED -> {
                    if (!playWhenReady) {
                        videoServiceCallback?.keepScreenOn(false)
                    }
                    // After clearMediaItems the count is 0, so clearing does not look like a
                    // finished video.
                    if (videoPlayer?.mediaItemCount != 0) {
                        videoServiceCallback?.maybeVideoCompleted()
                    }
                    if (isForeground) {
                        rikiNotificationsManager?.notifyStatePlay()
                    }
                }
            }
        }
    }

    /**
     * Infers the MIME type from the URI's extension. If the download tracker has a request for
     * that URI, the item is rebuilt with its id, URI, cache key, stream keys and DRM key set so
     * playback reads from the download; otherwise the plain item is returned.
     */
    private fun createMediaItemDownload(): MediaItem {
        val mediaItem = MediaItem.Builder()
            .setUri(urlPlaying.toUri())
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle("Riki")
                    .build()
            ).setMimeType(
                Util.getAdaptiveMimeTypeForContentType(
                    Util.inferContentType(
                        urlPlaying.toUri(),
                        null
                    )
                )
            )
            .build()

        val downloadRequest =
            RikiDownloadUtil.getDownloadTracker(this)
                .getDownloadRequest(mediaItem.playbackProperties!!.uri)
        return if (downloadRequest != null) {
            mediaItem
                .buildUpon()
                .setMediaId(downloadRequest.id)
                .setUri(downloadRequest.uri)
                .setCustomCacheKey(downloadRequest.customCacheKey)
                .setMimeType(downloadRequest.mimeType)
                .setStreamKeys(downloadRequest.streamKeys)
                .setDrmKeySetId(downloadRequest.keySetId)
                .setDrmLicenseRequestHeaders(getDrmRequestHeaders(mediaItem))
                .build()
        } else mediaItem
    }

    /**
     * playbackProperties is set here because the item was built with a URI.
     */
    private fun getDrmRequestHeaders(item: MediaItem): Map<String, String>? {
        return item.playbackProperties!!.drmConfiguration?.requestHeaders
    }

    private fun updateTrackSelectorParameters() {
        // Keeps the player's current selector parameters so that initPlayer can carry them into
        // the next player.
        trackSelector?.let { trackSelectorParameters = it.parameters }
    }

    inner class VideoBinder : Binder() {
        /**
         * Hands out the controller interface, which limits clients to the VideoServiceController
         * methods.
         */
        fun getService(): VideoServiceController = this@VideoService
    }

    /**
     * Media button intents are dispatched to the session by MediaButtonReceiver and need no
     * further handling. The notification's stop action pauses playback and drops foreground state,
     * but the service keeps running.
     */
    private fun handleIntent(intent: Intent?) {
        val mediaButtonEvent = MediaButtonReceiver.handleIntent(mediaSessionCompat, intent)
        val keyCode = mediaButtonEvent?.keyCode
        if (keyCode != null) {
            return
        } else when (intent?.action) {
            RikiNotificationsManager.RIKI_ACTION_STOP -> {
                pauseVideo()
                requestStopForeground()
            }
        }
    }
}
