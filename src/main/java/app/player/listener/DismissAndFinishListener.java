/*
 * Dialog button listener that dismisses the dialog first and then finishes the Player activity it
 * was built with.
 */
package app.player.listener;

import android.content.DialogInterface;

import com.ixridex.master.activity.Player;

public class DismissAndFinishListener implements DialogInterface.OnClickListener {
    public final Player player;

    public DismissAndFinishListener(Player player) {
        this.player = player;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.player.finish();
    }
}
