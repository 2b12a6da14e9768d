package app.player.listener;

import android.content.DialogInterface;

import com.ixridex.master.activity.LivePlayerActivity;

public class DismissClickListener implements DialogInterface.OnClickListener {

    /**
     * The activity argument is ignored.
     */
    public DismissClickListener(LivePlayerActivity activity) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
