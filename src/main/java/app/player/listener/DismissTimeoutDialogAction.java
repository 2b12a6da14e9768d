/*
 * Closes the player's timeout dialog whenever the rx stream it is subscribed to emits, and does
 * nothing if that dialog is missing or already closed.
 */
package app.player.listener;

import android.app.Dialog;

import com.ixridex.master.activity.Player;

import rx.functions.Action1;

public final class DismissTimeoutDialogAction implements Action1<Long> {
    /**
     * timeoutDialog is read through this reference on each call, so a dialog created after this
     * action was built still gets dismissed.
     */
    public final Player player;

    public DismissTimeoutDialogAction(Player player) {
        this.player = player;
    }

    @Override
    public final void call(Long tick) {
        // The emitted Long is not used. Only the emission itself matters.
        Dialog dialog = player.timeoutDialog;
        // Guards against a dialog that was never created or is already closed.
        if (dialog != null && dialog.isShowing()) {
            player.timeoutDialog.dismiss();
        }
    }
}
