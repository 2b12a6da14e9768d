/*
 * Handles a click in the exit dialog by dismissing the dialog, then reading
 * "default_entrance_setting" from the activity's preferences to decide where the user lands.
 */
package app.player.listener;

import android.content.DialogInterface;
import android.content.Intent;

import com.ixridex.master.activity.LivePlayerActivity;
import com.ixridex.master.activity.MainActivity;

public class ExitDialogClickListener implements DialogInterface.OnClickListener {
    public final LivePlayerActivity activity;

    public ExitDialogClickListener(LivePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        int entrance = activity.preferences.getInt("default_entrance_setting", 0);
        // With 0, which is also the default when the key is unset, MainActivity is started before
        // finishing; any other value only finishes the player.
        if (entrance == 0) {
            Intent intent = new Intent(activity.context, MainActivity.class);
            activity.startActivity(intent);
            activity.finish();
        } else {
            activity.finish();
        }
    }
}
