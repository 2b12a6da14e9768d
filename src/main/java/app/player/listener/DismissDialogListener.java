package app.player.listener;

import android.content.DialogInterface;

import com.ixridex.master.activity.Player;

/**
 * Only dismisses the dialog. It keeps no reference to the player.
 */
public class DismissDialogListener implements DialogInterface.OnClickListener {
    public DismissDialogListener(Player player) {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
