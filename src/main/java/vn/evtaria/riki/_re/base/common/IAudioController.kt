/*
 * Playback contract: set a data source, then play, pause, seek and query position and duration.
 * Callbacks report preparation with an Int, completion, and changes in playing state.
 */
package vn.evtaria.riki._re.base.common

interface IAudioController {
    fun setDataSource(data: String)
    fun play()
    fun pause()
    fun getPosition(): Int
    fun getDuration(): Int
    fun seekTo(position: Int)
    fun listenerWhenPrepared(callback: (Int) -> Unit)
    fun listenerWhenCompleted(callback: () -> Unit)
    fun isPlaying(): Boolean
    fun listenerStateChange(callback: (Boolean) -> Unit)
    fun release()
}
