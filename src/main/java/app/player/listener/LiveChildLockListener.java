/*
 * Persists the live player's child-lock switch. Each check change commits "isOpenChildLock" to
 * preferences, mirrors the value in childLockEnabled and refreshes the channel adapter so the list
 * redraws with the new lock state.
 */
package app.player.listener;

import android.widget.CompoundButton;

import com.ixridex.master.activity.LivePlayerActivity;

public class LiveChildLockListener implements CompoundButton.OnCheckedChangeListener {
    public final LivePlayerActivity activity;

    public LiveChildLockListener(LivePlayerActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton toggleButton, boolean isChecked) {
        // Both branches do the same three steps with opposite values. commit() writes
        // synchronously, so the flag is stored before the adapter refresh.
        if (isChecked) {
            this.activity.preferences.edit().putBoolean("isOpenChildLock", true).commit();
            this.activity.childLockEnabled = true;
            this.activity.channelAdapter.notifyDataSetChanged();
            return;
        }
        this.activity.preferences.edit().putBoolean("isOpenChildLock", false).commit();
        this.activity.childLockEnabled = false;
        this.activity.channelAdapter.notifyDataSetChanged();
    }
}
