/*
 * Stateless dialog button listener: whichever button it is set on closes the dialog.
 */
package app.player.listener;

import android.content.DialogInterface;

/**
 * Only dismisses the dialog.
 */
public class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
