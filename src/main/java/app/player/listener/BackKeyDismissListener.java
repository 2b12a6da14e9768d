/*
 * Closes a showing dialog when the back key arrives, dismissing and then cancelling it.
 */
package app.player.listener;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

public final class BackKeyDismissListener implements DialogInterface.OnKeyListener {
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && ((Dialog) dialog).isShowing()) {
            try {
                dialog.dismiss();
                dialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returning false leaves the key unconsumed, and the isShowing check means a later event
        // for the same key does nothing.
        return false;
    }
}
