/*
 * Mirrors the child-lock switch into the VOD activity: each change is saved under
 * "isOpenChildLock", copied to childLockEnabled, and the channel list is redrawn.
 */
package app.player.listener;

import android.widget.CompoundButton;

import com.ixridex.master.activity.VodPlayerActivity;

public class ChildLockCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final VodPlayerActivity activity;

    public ChildLockCheckListener(VodPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // commit writes synchronously, so the setting is stored before the flag changes and
            // the list refreshes.
            activity.preferences.edit().putBoolean("isOpenChildLock", true).commit();
            activity.childLockEnabled = true;
            // The flag is set before notifyDataSetChanged, so any rebind of the rows sees the new
            // value.
            activity.channelAdapter.notifyDataSetChanged();
        } else {
            activity.preferences.edit().putBoolean("isOpenChildLock", false).commit();
            activity.childLockEnabled = false;
            activity.channelAdapter.notifyDataSetChanged();
        }
    }
}
