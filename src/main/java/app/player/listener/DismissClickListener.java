/*
 * Dialog button handler that only dismisses the dialog, whichever button was pressed.
 */
package app.player.listener;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
