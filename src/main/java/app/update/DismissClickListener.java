/*
 * Closes the AlertDialog captured at construction when any button that uses this listener is
 * pressed.
 */
package app.update;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {
    public final AlertDialog dialog;

    public DismissClickListener(AlertDialog dlg) {
        this.dialog = dlg;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.dismiss();
    }
}
