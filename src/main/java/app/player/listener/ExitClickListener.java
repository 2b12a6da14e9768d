/*
 * Handles the confirm button of an exit dialog by finishing the given Player activity and then
 * dismissing the dialog, ignoring which button was pressed.
 */
package app.player.listener;

import android.content.DialogInterface;

import com.ixridex.master.activity.Player;

public class ExitClickListener implements DialogInterface.OnClickListener {
    public final Player player;

    public ExitClickListener(Player player) {
        this.player = player;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {//确认退出
        player.finish();
        dialog.dismiss();
    }
}
