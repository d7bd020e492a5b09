/*
 * Stand-in for the at.huber.youtubeExtractor library (not served by the package registries): one
 * stream of a video, as handed to YouTubeExtractor.onExtractionComplete.
 */
package at.huber.youtubeExtractor;

public class YtFile {

    private final Format format;
    private final String url;

    YtFile(Format format, String url) {
        this.format = format;
        this.url = url;
    }

    public Format getFormat() {
        return format;
    }

    public String getUrl() {
        return url;
    }
}
