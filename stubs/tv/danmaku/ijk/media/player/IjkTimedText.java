/*
 * Stand-in for the ijkplayer library (tv.danmaku.ijk.media.player), not the real one: one
 * subtitle cue as handed to IMediaPlayer.OnTimedTextListener.
 */
package tv.danmaku.ijk.media.player;

public final class IjkTimedText {
    private final String text;

    public IjkTimedText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
