/*
 * Shows the player's buffering progress as a "Loading...N%" label on player.bufferView each time
 * the media player reports a buffering percentage.
 */
package app.player.listener;

import com.ixridex.master.activity.Player;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class BufferingUpdateListener implements IMediaPlayer.OnBufferingUpdateListener {
    public final Player player;

    public BufferingUpdateListener(Player player) {
        this.player = player;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        String str;
        // Values at or above 100 are capped, so a report of 105 shows "Loading...100%".
        if (percent >= 100) {
            str = "Loading..." + 100 + "%";
        } else {
            str = "Loading..." + percent + "%";
        }
        player.bufferView.setText(str);
    }
}
