/*
 * Stand-in for the at.huber.youtubeExtractor library, which the package registries do not serve.
 * Written from the app's callers. Instead of reading YouTube's pages it asks the app's server
 * stand-in for the streams of a video: GET <api base>youtube/streams?v=<video id>, answered as
 * {"status":{...},"data":{"streams":[{"itag","height","audio_bitrate","url"},...]}}. The api base is
 * the app's own setting (preference "key_api_url").
 */
package at.huber.youtubeExtractor;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the id from the link's v parameter or last path segment and the api base from shared
 * preferences, fetches and parses the stream list on a new thread, and posts the streams to
 * onExtractionComplete on the main thread.
 */
public abstract class YouTubeExtractor {

    private static final String PREFS_NAME = "RikiOnlineSharedPrefes";
    private static final String KEY_API_URL = "key_api_url";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public YouTubeExtractor(Context context) {
        this.context = context;
    }

    /**
     * Called on the main thread when the extraction ends; ytFiles is null when it failed. The
     * streams are keyed by their itag.
     */
    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);

    /**
     * Starts the extraction in the background.
     */
    public void extract(final String youtubeLink, final boolean parseDashManifest, final boolean includeWebM) {
        final String videoId = videoIdOf(youtubeLink);
        final String apiBase = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_API_URL, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                SparseArray<YtFile> files = null;
                VideoMeta meta = null;
                if (videoId != null && apiBase != null) {
                    try {
                        // parseDashManifest is never read, so only the streams the server lists
                        // come back, unlike the library, which also downloads and parses the DASH
                        // manifest when it is true.
                        files = requestStreams(apiBase, videoId, includeWebM);
                        meta = new VideoMeta(videoId);
                    } catch (Exception e) {
                        files = null;
                    }
                }
                final SparseArray<YtFile> result = files;
                final VideoMeta resultMeta = meta;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onExtractionComplete(result, resultMeta);
                    }
                });
            }
        }).start();
    }

    private static String videoIdOf(String youtubeLink) {
        if (youtubeLink == null) return null;
        Uri uri = Uri.parse(youtubeLink);
        String id = uri.getQueryParameter("v");
        if ((id == null || id.isEmpty()) && uri.getLastPathSegment() != null) {
            // youtu.be/<id>, embed/<id>
            id = uri.getLastPathSegment();
        }
        return id == null || id.isEmpty() ? null : id;
    }

    private static SparseArray<YtFile> requestStreams(String apiBase, String videoId, boolean includeWebM)
            throws Exception {
        String url = apiBase + "youtube/streams?v=" + Uri.encode(videoId);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) body.write(buffer, 0, read);
            input.close();

            JSONObject data = new JSONObject(body.toString("UTF-8")).optJSONObject("data");
            if (data == null) return null;
            JSONArray streams = data.getJSONArray("streams");
            SparseArray<YtFile> files = new SparseArray<>();
            for (int i = 0; i < streams.length(); i++) {
                JSONObject stream = streams.getJSONObject(i);
                Format format = new Format(
                        stream.optInt("itag", i),
                        stream.optString("ext", "mp4"),
                        stream.optInt("height", -1),
                        stream.optInt("audio_bitrate", -1));
                if (!includeWebM && "webm".equals(format.getExt())) continue;
                files.put(format.getItag(), new YtFile(format, stream.getString("url")));
            }
            return files;
        } finally {
            connection.disconnect();
        }
    }
}
