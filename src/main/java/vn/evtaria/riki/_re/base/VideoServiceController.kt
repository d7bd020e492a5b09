/*
 * Declares the operations a video playback service exposes to its clients: preparing and clearing
 * the player, switching servers and resolutions, starting, pausing and stopping playback, entering
 * and leaving the foreground with notification data, and registering a callback listener.
 */
package vn.evtaria.riki._re.base

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector

import vn.evtaria.riki._re.domain.entities.NotificationData
import vn.evtaria.riki._re.domain.entities.courseviewer.ItemServer

interface VideoServiceController {

    fun getTrackSelector(): DefaultTrackSelector?

    fun getMapResolution(): Map<Int, String>?
    fun getItemServerSelected(): ItemServer?
    fun getListServerOfVideo(): List<ItemServer>?

    fun changeServer(newItemServer: ItemServer)
    fun changeResolution(newURL: String)

    fun requestForeground(data: NotificationData?)
    fun requestStopForeground()

    fun startVideo()

    fun pauseVideo()

    fun stopService()

    fun getUrlPlaying(): String

    fun setListener(videoServiceCallback: VideoService.VideoServiceCallback?)

    fun retryWhenNetworkStateChange()

    /**
     * If callers omit them, listServers defaults to null and seekToSeconds defaults to -1.
     */
    fun setDataVideoRemote(
        listServers: List<ItemServer>? = null,
        seekToSeconds: Int = -1,
        data: NotificationData?
    )

    fun setDataVideoLocal(urlDownloaded: String?)

    fun preparePlayer(callback: ((SimpleExoPlayer?) -> Unit))

    fun clearResource()

    fun cleaMediaItem()
}
