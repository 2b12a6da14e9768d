package app.media;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * One object for all seven player callbacks, so a view can attach a single listener to each of
 * them (VideoPlayerIJK.setListener). Subclasses such as LivePlayerEventListener implement them.
 */
public abstract class MediaPlayerListener implements IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnVideoSizeChangedListener {
}
