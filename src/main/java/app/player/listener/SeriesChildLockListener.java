/*
 * Persists the series player's child-lock switch. Each check change commits "isOpenChildLock" to
 * preferences, mirrors the value in childLockEnabled and refreshes the channel adapter so the list
 * redraws with the new lock state.
 */
package app.player.listener;

import android.widget.CompoundButton;

import com.ixridex.master.activity.SeriesPlayerActivity;

public class SeriesChildLockListener implements CompoundButton.OnCheckedChangeListener {
    public final SeriesPlayerActivity activity;

    public SeriesChildLockListener(SeriesPlayerActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Both branches do the same three steps with opposite values. commit() writes
        // synchronously, so the flag is stored before the adapter refresh.
        if (isChecked) {
            this.activity.preferences.edit().putBoolean("isOpenChildLock", true).commit();
            activity.childLockEnabled = true;
            activity.channelAdapter.notifyDataSetChanged();
            return;
        }
        this.activity.preferences.edit().putBoolean("isOpenChildLock", false).commit();
        activity.childLockEnabled = false;
        activity.channelAdapter.notifyDataSetChanged();
    }
}
