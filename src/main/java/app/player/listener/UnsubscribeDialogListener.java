/*
 * Dialog button listener that cancels an RxJava subscription and then dismisses the dialog.
 */
package app.player.listener;

import android.content.DialogInterface;

import rx.Subscription;

public final class UnsubscribeDialogListener implements DialogInterface.OnClickListener {
    public final Subscription subscription;

    public UnsubscribeDialogListener(Subscription subscription) {
        this.subscription = subscription;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // unsubscribe is skipped when the subscription is already cancelled. The dialog is
        // dismissed either way.
        if (!subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        dialogInterface.dismiss();
    }
}
