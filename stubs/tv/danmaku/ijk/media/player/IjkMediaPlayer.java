/*
 * Stand-in for the ijkplayer library (tv.danmaku.ijk.media.player), not the real one. It decodes
 * and draws nothing. prepareAsync fetches the source over HTTP (with the given headers) and reads
 * it as an HLS playlist: the #EXTINF durations give the length (no #EXT-X-ENDLIST: live, length 0,
 * no end), #EXT-X-MEDIA TYPE=AUDIO / TYPE=SUBTITLES lines give the audio and timed-text tracks and
 * RESOLUTION= the video size. A master playlist is followed to its first variant. Each subtitle
 * track's URI= names a small WebVTT file, fetched with the playlist relative to its url; while that
 * track is selected and the player plays, each of its cues reaches the timed-text listener when the
 * clock reaches the cue's start. Once read, the buffer is reported full, and the position then
 * follows the clock while playing. All callbacks come on the main looper. Native calls and options
 * do nothing.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int IJK_LOG_SILENT = 8;
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_PLAYER = 4;

    // what and extra of onError, as the real player reports them
    private static final int MEDIA_ERROR_UNKNOWN = 1;
    private static final int MEDIA_ERROR_IO = -1004;
    private static final int MEDIA_ERROR_UNSUPPORTED = -1010;
    private static final int DEFAULT_WIDTH = 1280;
    private static final int DEFAULT_HEIGHT = 720;

    /**
     * Every callback goes to the main looper here, while ijkplayer posts its events to the looper
     * of the thread that created the player and uses the main looper only when that thread has
     * none.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            position = duration;
            playing = false;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };
    // Token of the cues waiting on the main looper.
    private final Object cueToken = new Object();
    // Raised by reset and release so that a fetch still running is dropped.
    private volatile int generation;

    private String dataSource;
    private Map<String, String> headers;
    private boolean prepared;
    private boolean playing;
    private long duration;
    private long position;
    private long startedAt;
    private int videoWidth;
    private int videoHeight;
    private ITrackInfo[] tracks = new ITrackInfo[0];
    private final int[] selectedTracks = {-1, -1, -1, -1};

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnTimedTextListener onTimedTextListener;

    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
        // No native libraries in the stand-in.
    }

    public static void native_profileBegin(String libName) {
        // No native libraries in the stand-in.
    }

    public static void native_profileEnd() {
        // No native libraries in the stand-in.
    }

    public static void native_setLogLevel(int level) {
        // No native libraries in the stand-in.
    }

    public void setOption(int category, String name, long value) {
        // Decoder and network options have no effect on the stand-in.
    }

    public void setOption(int category, String name, String value) {
        // Decoder and network options have no effect on the stand-in.
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        // Nothing is drawn, so the surface is not used.
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        // Only the uri string is kept, for a later HTTP fetch in prepareAsync. A file: or content:
        // uri, which ijkplayer opens itself, fails to prepare here, because fetch needs an http or
        // https URL.
        this.dataSource = uri.toString();
        this.headers = headers;
    }

    @Override
    public void setDataSource(String path) throws IOException {
        this.dataSource = path;
        this.headers = null;
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void prepareAsync() {
        final int gen = generation;
        final String url = dataSource;
        final Map<String, String> requestHeaders = headers;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text = null;
                int error = MEDIA_ERROR_IO;
                final Map<String, List<Cue>> cues = new HashMap<>();
                try {
                    text = fetch(url, requestHeaders);
                    Matcher variant = Pattern.compile("#EXT-X-STREAM-INF:.*\\R\\s*([^#\\s]\\S*)").matcher(text);
                    if (!text.contains("#EXTINF:") && variant.find()) {
                        text += "\n" + fetch(new URL(new URL(url), variant.group(1)).toString(), requestHeaders);
                    }
                    for (String line : text.split("\n")) {
                        String uri = attribute(line, "URI");
                        if (line.startsWith("#EXT-X-MEDIA:") && "SUBTITLES".equals(attribute(line, "TYPE")) && uri != null) {
                            cues.put(uri, readCues(new URL(new URL(url), uri).toString(), requestHeaders));
                        }
                    }
                } catch (HttpStatusException e) {
                    error = e.status;
                    text = null;
                } catch (Exception e) {
                    text = null;
                }
                final String body = text;
                final int extra = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gen != generation) {
                            return;
                        }
                        if (body == null) {
                            fail(extra);
                            return;
                        }
                        try {
                            parse(body, cues);
                        } catch (RuntimeException e) {
                            fail(MEDIA_ERROR_UNSUPPORTED);
                            return;
                        }
                        announcePrepared();
                    }
                });
            }
        }).start();
    }

    private static String fetch(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getValue() != null) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new HttpStatusException(conn.getResponseCode());
            }
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                sb.append(line).append('\n');
            }
            reader.close();
            return sb.toString();
        } finally {
            conn.disconnect();
        }
    }

    // The cues of a WebVTT file: the start of each "start --> end" line and the text lines under it.
    // A file that can't be had gives none.
    private static List<Cue> readCues(String url, Map<String, String> headers) {
        List<Cue> cues = new ArrayList<>();
        String[] lines;
        try {
            lines = fetch(url, headers).split("\n");
        } catch (IOException e) {
            return cues;
        }
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].contains("-->")) {
                long start = millis(lines[i].split("-->")[0]);
                StringBuilder text = new StringBuilder();
                while (i + 1 < lines.length && !lines[i + 1].trim().isEmpty()) {
                    text.append(text.length() > 0 ? "\n" : "").append(lines[++i].trim());
                }
                cues.add(new Cue(start, text.toString()));
            }
        }
        return cues;
    }

    // hh:mm:ss.mmm or mm:ss.mmm in milliseconds.
    private static long millis(String time) {
        double seconds = 0;
        for (String part : time.trim().split(":")) {
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return Math.round(seconds * 1000);
    }

    private void fail(int extra) {
        if (onErrorListener == null || !onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, extra)) {
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(this);
            }
        }
    }

    // Reads length, tracks and size from the playlist, with the subtitle cues by URI; throws on a body that is not one.
    private void parse(String playlist, Map<String, List<Cue>> cues) {
        if (!playlist.trim().startsWith("#EXTM3U")) {
            throw new IllegalArgumentException("not an HLS playlist");
        }
        long total = 0;
        boolean ended = false;
        int width = 0;
        int height = 0;
        List<ITrackInfo> found = new ArrayList<>();
        found.add(new TrackInfo(ITrackInfo.MEDIA_TRACK_TYPE_VIDEO, null, "video", null));
        Arrays.fill(selectedTracks, -1);
        selectedTracks[ITrackInfo.MEDIA_TRACK_TYPE_VIDEO] = 0;
        for (String line : playlist.split("\\R")) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                total += Math.round(Double.parseDouble(line.substring(8).split(",")[0].trim()) * 1000);
            } else if (line.equals("#EXT-X-ENDLIST")) {
                ended = true;
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                String type = attribute(line, "TYPE");
                int trackType = "AUDIO".equals(type) ? ITrackInfo.MEDIA_TRACK_TYPE_AUDIO
                        : "SUBTITLES".equals(type) ? ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT : 0;
                if (trackType == 0) {
                    continue;
                }
                // The first audio track plays by default; a subtitle only when marked DEFAULT=YES.
                if (selectedTracks[trackType] < 0 && (trackType == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO
                        || "YES".equals(attribute(line, "DEFAULT")))) {
                    selectedTracks[trackType] = found.size();
                }
                found.add(new TrackInfo(trackType, attribute(line, "LANGUAGE"), attribute(line, "NAME"),
                        cues.get(attribute(line, "URI"))));
            } else if (width == 0 && attribute(line, "RESOLUTION") != null) {
                String[] size = attribute(line, "RESOLUTION").split("x");
                width = Integer.parseInt(size[0].trim());
                height = Integer.parseInt(size[1].trim());
            }
        }
        tracks = found.toArray(new ITrackInfo[0]);
        duration = ended ? total : 0;
        position = 0;
        // When the playlist has no RESOLUTION, 1280x720 is still reported. ijkplayer reports the
        // size of the video it actually decodes.
        videoWidth = width > 0 ? width : DEFAULT_WIDTH;
        videoHeight = height > 0 ? height : DEFAULT_HEIGHT;
        prepared = true;
    }

    private void announcePrepared() {
        int gen = generation;
        if (onBufferingUpdateListener != null) {
            onBufferingUpdateListener.onBufferingUpdate(this, 100);
        }
        if (onVideoSizeChangedListener != null) {
            onVideoSizeChangedListener.onVideoSizeChanged(this, videoWidth, videoHeight, 1, 1);
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
        // Starts by itself, as the real player does unless told otherwise.
        if (gen != generation || !prepared) {
            return;
        }
        start();
        if (onInfoListener != null) {
            onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }
    }

    private static String attribute(String line, String key) {
        Matcher m = Pattern.compile("[:,]" + key + "=(\"([^\"]*)\"|[^,]*)").matcher(line);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    // Puts the end of playback and the cues still ahead on the main looper for the time that is left.
    private void scheduleEnd() {
        handler.removeCallbacks(endTask);
        if (playing && duration > 0) {
            handler.postDelayed(endTask, duration - getCurrentPosition());
        }
        scheduleCues();
    }

    // Puts each cue of the selected subtitle track that is still ahead on the main looper while playing.
    private void scheduleCues() {
        handler.removeCallbacksAndMessages(cueToken);
        int track = selectedTracks[ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT];
        List<Cue> cues = track >= 0 ? ((TrackInfo) tracks[track]).cues : null;
        if (!playing || cues == null) {
            return;
        }
        long now = getCurrentPosition();
        for (final Cue cue : cues) {
            if (cue.start >= now) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (onTimedTextListener != null) {
                            onTimedTextListener.onTimedText(IjkMediaPlayer.this, new IjkTimedText(cue.text));
                        }
                    }
                }, cueToken, cue.start - now);
            }
        }
    }

    @Override
    public void start() {
        if (!prepared || playing) {
            return;
        }
        startedAt = SystemClock.uptimeMillis();
        playing = true;
        scheduleEnd();
    }

    @Override
    public void stop() {
        pause();
        prepared = false;
    }

    @Override
    public void pause() {
        position = getCurrentPosition();
        playing = false;
        scheduleEnd();
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void seekTo(long msec) {
        if (!prepared) {
            return;
        }
        position = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        startedAt = SystemClock.uptimeMillis();
        scheduleEnd();
        if (onSeekCompleteListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onSeekCompleteListener != null) {
                        onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                    }
                }
            });
        }
    }

    @Override
    public long getCurrentPosition() {
        if (!playing) {
            return position;
        }
        long now = position + SystemClock.uptimeMillis() - startedAt;
        return duration > 0 ? Math.min(now, duration) : now;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        return tracks;
    }

    public int getSelectedTrack(int trackType) {
        return trackType >= 0 && trackType < selectedTracks.length ? selectedTracks[trackType] : -1;
    }

    public void selectTrack(int track) {
        if (track >= 0 && track < tracks.length) {
            selectedTracks[tracks[track].getTrackType()] = track;
            scheduleCues();
        }
    }

    public void deselectTrack(int track) {
        if (track >= 0 && track < tracks.length && selectedTracks[tracks[track].getTrackType()] == track) {
            selectedTracks[tracks[track].getTrackType()] = -1;
            scheduleCues();
        }
    }

    @Override
    public void release() {
        reset();
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
        onErrorListener = null;
        onInfoListener = null;
        onTimedTextListener = null;
    }

    @Override
    public void reset() {
        generation++;
        handler.removeCallbacksAndMessages(null);
        prepared = false;
        playing = false;
        dataSource = null;
        headers = null;
        duration = 0;
        position = 0;
        videoWidth = 0;
        videoHeight = 0;
        tracks = new ITrackInfo[0];
        Arrays.fill(selectedTracks, -1);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnTimedTextListener(OnTimedTextListener listener) {
        onTimedTextListener = listener;
    }

    private static final class HttpStatusException extends IOException {
        final int status;

        HttpStatusException(int status) {
            super("HTTP " + status);
            this.status = status;
        }
    }

    private static final class TrackInfo implements ITrackInfo {
        private final int type;
        private final String language;
        private final String name;
        // A subtitle track's cues; null for the other tracks.
        private final List<Cue> cues;

        TrackInfo(int type, String language, String name, List<Cue> cues) {
            this.type = type;
            this.language = language;
            this.name = name;
            this.cues = cues;
        }

        @Override
        public int getTrackType() {
            return type;
        }

        @Override
        public String getLanguage() {
            return language == null || language.isEmpty() ? "und" : language;
        }

        @Override
        public String getInfoInline() {
            // This gives the playlist's NAME attribute, or "video" for the video track.
            // ijkplayer's IjkTrackInfo instead builds this string from the stream's type and codec
            // details.
            return name;
        }

        @Override
        public String toString() {
            return "TrackInfo{type=" + type + ", name=" + name + ", language=" + getLanguage() + "}";
        }
    }

    private static final class Cue {
        final long start;
        final String text;

        Cue(long start, String text) {
            this.start = start;
            this.text = text;
        }
    }
}
