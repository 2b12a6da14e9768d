/*
 * Lets a tap anywhere on the row flip player.settingsToggle. Flipping it then fires whatever
 * checked-change listener that toggle carries.
 */
package app.player.listener;

import android.view.View;

import com.ixridex.master.activity.Player;

public class ChildLockToggleLineClickListener implements View.OnClickListener {
    private final Player player;

    public ChildLockToggleLineClickListener(Player player) {
        this.player = player;
    }

    @Override
    public void onClick(View v) {
        // settingsToggle must already be assigned before this row can be tapped. The child-lock
        // dialog assigns it before attaching this listener.
        if (player.settingsToggle.isChecked()) {
            player.settingsToggle.setChecked(false);
        } else {
            player.settingsToggle.setChecked(true);
        }
    }
}
