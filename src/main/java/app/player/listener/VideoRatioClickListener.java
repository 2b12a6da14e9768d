/*
 * Passes the row index chosen in the ratio dialog straight to Player.applyVideoRatio and then
 * closes the dialog.
 */
package app.player.listener;

import android.content.DialogInterface;

import com.ixridex.master.activity.Player;

/**
 * Applies the aspect ratio picked in the ratio dialog ("Fit", "Full screen", "16:9", "4:3" are 0
 * to 3) to the player's video view.
 */
public class VideoRatioClickListener implements DialogInterface.OnClickListener {

    public final Player player;

    public VideoRatioClickListener(Player player) {
        this.player = player;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no video view yet, the choice is dropped, but the dialog still closes.
        if (player.videoView != null) {
            player.applyVideoRatio(player.videoView, which);
        }
        dialog.dismiss();
    }
}
