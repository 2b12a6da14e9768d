/*
 * Stand-in for the ijkplayer library (tv.danmaku.ijk.media.player), not the real one. The stand-in
 * has no native libraries, so IjkMediaPlayer.loadLibrariesOnce never uses a loader; the app only
 * passes null.
 */
package tv.danmaku.ijk.media.player;

/**
 * Unlike ijkplayer's interface, it declares no loadLibrary.
 */
public interface IjkLibLoader {
}
