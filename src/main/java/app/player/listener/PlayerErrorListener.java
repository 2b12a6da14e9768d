/*
 * On a playback error the player marks itself as failed, shows the error_media toast, resets the
 * buffer label to 0%, and returns false so the error is not reported as handled.
 */
package app.player.listener;

import android.widget.Toast;

import app.util2.SecurityUtils;

import com.ixridex.master.R;
import com.ixridex.master.activity.Player;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayerErrorListener implements IMediaPlayer.OnErrorListener {
    private final Player player;

    public PlayerErrorListener(Player activity) {
        player = activity;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        player.hasError = true;
        SecurityUtils.showToast(player.context, R.string.error_media, Toast.LENGTH_SHORT);
        player.bufferView.setText("Loading...0%");
        return false;
    }
}
