/*
 * Stand-in for the ijkplayer library (tv.danmaku.ijk.media.player), not the real one: one stream
 * of the source as IjkMediaPlayer.getTrackInfo lists it.
 */
package tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {
    int MEDIA_TRACK_TYPE_VIDEO = 1;
    int MEDIA_TRACK_TYPE_AUDIO = 2;
    /**
     * ijkplayer also defines unknown, subtitle and metadata types.
     */
    int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;

    int getTrackType();

    String getLanguage();

    String getInfoInline();
}
