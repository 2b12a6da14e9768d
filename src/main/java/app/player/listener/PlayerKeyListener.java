/*
 * Handles D-pad keys on the player view to scrub the seek bar. On key down, left or right marks
 * the player as seeking and removes pending message 2 from the playback handler. It then moves the
 * progress by 20000, or by 60000 once the scrub has travelled 60000 or more from where it began,
 * clamped to the bar's range. On key up, the same keys call resumePlayback. Before any of this,
 * the seek bar max is filled from the video duration while it still reads 100 or 0. Other keys and
 * actions return false so the view can handle them.
 */
package app.player.listener;

import android.view.KeyEvent;
import android.view.View;

import com.ixridex.master.activity.Player;

import app.core.AppUtils;

public class PlayerKeyListener implements View.OnKeyListener {

    public final Player player;

    public PlayerKeyListener(Player player) {
        this.player = player;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (player.videoView != null && player.seekBar != null) {
            // 当总时间未获取
            if (player.seekBar.getMax() == 100 || player.seekBar.getMax() == 0) {
                player.seekBar.setMax(player.videoView.getDuration());
                player.totalTimeView.setText(AppUtils.formatTime(player.videoView.getDuration()));
                player.currentTimeView.setText(AppUtils.formatTime(player.videoView.getCurrentPosition()));
            }
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    player.seeking = true;
                    if (player.playbackHandler != null) {
                        player.playbackHandler.removeMessages(2);
                    }
                    if (player.seekBar != null) {
                        // pendingSeekOffset marks where a scrub began. While it is 0 or less, the
                        // current progress becomes the start point, and repeated key-downs keep
                        // that value.
                        if (player.pendingSeekOffset <= 0) {
                            player.pendingSeekOffset = player.seekBar.getProgress();
                        }
                        // For example, starting at 100000 with progress at 150000, the distance is
                        // 50000, so the step is 20000 and progress moves to 170000. At 170000 the
                        // distance is 70000, so the next step grows to 60000.
                        player.seekPosition = player.seekBar.getProgress() + ((player.seekBar.getProgress() - player.pendingSeekOffset < 60000L) ? 20000 : 60000);
                        if (player.seekPosition >= player.seekBar.getMax()) {
                            player.seekPosition = player.seekBar.getMax();
                        }
                        player.seekBar.setProgress(player.seekPosition);
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    player.seeking = true;
                    if (player.playbackHandler != null) {
                        player.playbackHandler.removeMessages(2);
                    }
                    if (player.seekBar != null) {
                        if (player.pendingSeekOffset <= 0) {
                            player.pendingSeekOffset = player.seekBar.getProgress();
                        }
                        // This mirrors the right key. The distance is start minus progress, and
                        // the result is clamped at 0 instead of at the max.
                        player.seekPosition = player.seekBar.getProgress() - ((player.pendingSeekOffset - player.seekBar.getProgress() < 60000L) ? 20000 : 60000);
                        if (player.seekPosition <= 0) {
                            player.seekPosition = 0;
                        }
                        player.seekBar.setProgress(player.seekPosition);
                    }
                    return true;
                default:
                    break;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Releasing either arrow calls resumePlayback. Holding a key sends repeated
                    // ACTION_DOWN events, so the steps above accumulate until the key is let go.
                    player.resumePlayback();
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    player.resumePlayback();
                    return true;
                default:
                    break;
            }
        }
        return false;
    }
}
