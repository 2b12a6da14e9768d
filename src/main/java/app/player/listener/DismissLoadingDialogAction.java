package app.player.listener;

import android.app.Dialog;

import com.ixridex.master.activity.Player;

import rx.functions.Action1;

public final class DismissLoadingDialogAction implements Action1 {
    public final Player player;

    public DismissLoadingDialogAction(Player player) {
        this.player = player;
    }

    @Override // rx.functions.Action1
    public final void call(Object obj) {
        Player player = this.player;
        // The emitted Long is not used. Only the emission itself matters.
        Long l = (Long) obj;
        Dialog dialog = player.timeoutDialog;
        // Guards against a dialog that was never created or is already closed.
        if (dialog != null && dialog.isShowing()) {
            player.timeoutDialog.dismiss();
        }
    }
}
