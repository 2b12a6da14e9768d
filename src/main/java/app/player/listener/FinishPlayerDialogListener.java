/*
 * Dialog button listener that finishes the Player activity first and then dismisses the dialog,
 * the reverse order of DismissAndFinishListener.
 */
package app.player.listener;

import android.content.DialogInterface;

import com.ixridex.master.activity.Player;

public class FinishPlayerDialogListener implements DialogInterface.OnClickListener {
    public final Player player;

    public FinishPlayerDialogListener(Player player) {
        this.player = player;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.player.finish();
        dialog.dismiss();
    }
}
