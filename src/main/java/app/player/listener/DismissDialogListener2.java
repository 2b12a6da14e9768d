package app.player.listener;

import android.content.DialogInterface;

import com.ixridex.master.activity.LivePlayerActivity;

/**
 * Closes the dialog and nothing else.
 */
public class DismissDialogListener2 implements DialogInterface.OnClickListener {
    public DismissDialogListener2(LivePlayerActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
