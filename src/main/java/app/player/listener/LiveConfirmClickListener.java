/*
 * On confirmation, restores the saved channel number as the current one, starts playing it, then
 * closes the dialog.
 */
package app.player.listener;

import android.content.DialogInterface;

import com.ixridex.master.activity.LivePlayerActivity;

public class LiveConfirmClickListener implements DialogInterface.OnClickListener {
    public final LivePlayerActivity activity;

    public LiveConfirmClickListener(LivePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The assignment comes first so that playChannel(true) runs with channelNumber already
        // holding the saved value.
        activity.channelNumber = activity.savedChannelNumber;
        activity.playChannel(true);
        dialog.dismiss();
    }
}
