/*
 * Used as a DialogInterface button callback; it ignores which button was pressed.
 */
package app.player.listener;

import android.content.DialogInterface;

import com.ixridex.master.activity.Player;

/**
 * Dialog button handler that moves the player on to the next item and clears playbackCompleted.
 */
public class PlayNextClickListener implements DialogInterface.OnClickListener {
    public final Player player;

    public PlayNextClickListener(Player player) {
        this.player = player;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        player.playNext();
        // The flag is cleared only after playNext returns, so playNext still sees it set.
        player.playbackCompleted = false;
        dialog.dismiss();
    }
}
