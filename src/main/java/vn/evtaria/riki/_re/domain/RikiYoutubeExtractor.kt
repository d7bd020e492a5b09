/*
 * Extracts stream URLs for a YouTube link and reports them through callbacks, which should be set
 * by chaining resultLinkCallback and errorCallback before extractWith, since both default to
 * no-ops. extractWith starts extraction, first turning embed links into watch links. When
 * extraction completes, only streams with audio at height 360 or 720 are kept and passed on as a
 * height-to-URL map; if no stream list came back, the error callback runs instead.
 */
package vn.evtaria.riki._re.domain

import android.content.Context
import android.util.SparseArray
import at.huber.youtubeExtractor.VideoMeta
import at.huber.youtubeExtractor.YouTubeExtractor
import at.huber.youtubeExtractor.YtFile

class RikiYoutubeExtractor(context: Context): YouTubeExtractor(context) {
    private var resultLinkCallback: (Map<Int, String>) -> Unit = {}
    private var errorCallback: () -> Unit = {}
    override fun onExtractionComplete(ytFiles: SparseArray<YtFile>?, videoMeta: VideoMeta?) {
        if (ytFiles != null) {
            var mapLinks = mutableMapOf<Int, String>()
            for (i in 0 until ytFiles.size()) {
                val key = ytFiles.keyAt(i)
                val ytFile = ytFiles.get(key)

                // keep only muxed audio+video streams at the supported resolutions
                if (ytFile.format.audioBitrate != -1
                    && ytFile.format.height != -1
                    && (ytFile.format.height == RESOLUTION_360 || ytFile.format.height == RESOLUTION_720)
                ) {
                    // Keyed by height, so a later stream of the same height replaces an earlier
                    // one.
                    mapLinks[ytFile.format.height] = ytFile.url
                }
            }
            // Called even when nothing matched, with an empty map.
            resultLinkCallback(mapLinks)
        } else {
            errorCallback()
        }
    }

    fun resultLinkCallback(callback: (Map<Int, String>) -> Unit): RikiYoutubeExtractor {
        this.resultLinkCallback = callback
        return this
    }
    fun errorCallback(errorCallback: () -> Unit): RikiYoutubeExtractor {
        this.errorCallback = errorCallback
        return this
    }

    /**
     * A null link starts nothing, so neither callback ever fires.
     */
    fun extractWith(youtubeLink: String?) {
        if (youtubeLink != null)
            if (youtubeLink.contains("embed/")) {
                val link = youtubeLink.substringAfterLast("embed/")
                this.extract("https://www.youtube.com/watch?v=$link", true, false)
            } else {
                this.extract(youtubeLink, true, false)
            }
    }

    companion object {
        const val RESOLUTION_360 = 360
        const val RESOLUTION_720 = 720
    }
}
