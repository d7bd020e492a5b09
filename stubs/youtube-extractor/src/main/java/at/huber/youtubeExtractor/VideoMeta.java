/*
 * Stand-in for the at.huber.youtubeExtractor library (not served by the package registries): what
 * is known of the extracted video.
 */
package at.huber.youtubeExtractor;

public class VideoMeta {

    private final String videoId;

    VideoMeta(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }
}
