/*
 * Mirrors a toggle's checked state into two places at once: the player's preferences under
 * "isOpenChildLock" and the player's in-memory childLockEnabled flag.
 */
package app.player.listener;

import android.widget.CompoundButton;

import com.ixridex.master.activity.Player;

public class ChildLockCheckedListener implements CompoundButton.OnCheckedChangeListener{
    private final Player player;

    public ChildLockCheckedListener(Player player) {
        this.player = player;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            // commit() writes synchronously before the field is set. Both branches write the same
            // value to the preference and the field, so the two never disagree after a change.
            player.sp.edit().putBoolean("isOpenChildLock", true).commit();
            player.childLockEnabled = true;
        } else {
            player.sp.edit().putBoolean("isOpenChildLock", false).commit();
            player.childLockEnabled = false;
        }
    }
}
