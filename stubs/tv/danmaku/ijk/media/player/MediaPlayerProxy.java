/*
 * Stand-in for the ijkplayer library (tv.danmaku.ijk.media.player), not the real one: a player
 * that wraps another one. The app only unwraps it (AppUtils.unwrapIjkPlayer).
 */
package tv.danmaku.ijk.media.player;

/**
 * Unlike ijkplayer's delegating proxy, this one forwards nothing.
 */
public abstract class MediaPlayerProxy implements IMediaPlayer {
    protected final IMediaPlayer backEndMediaPlayer;

    public MediaPlayerProxy(IMediaPlayer backEndMediaPlayer) {
        this.backEndMediaPlayer = backEndMediaPlayer;
    }

    public IMediaPlayer getInternalMediaPlayer() {
        return backEndMediaPlayer;
    }
}
