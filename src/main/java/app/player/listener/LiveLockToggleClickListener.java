/*
 * Click handler that inverts settingsToggle, so a click on another view can stand in for a tap on
 * the toggle.
 */
package app.player.listener;

import android.view.View;

import com.ixridex.master.activity.LivePlayerActivity;

/**
 * Flips activity.settingsToggle. Any checked-change listener on the toggle fires as if it had been
 * tapped.
 */
public class LiveLockToggleClickListener implements View.OnClickListener{
    private final LivePlayerActivity activity;

    public LiveLockToggleClickListener(LivePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Each click sets the opposite of the current state, so two clicks bring the toggle back
        // to where it started.
        if (activity.settingsToggle.isChecked()) {
            activity.settingsToggle.setChecked(false);
        } else {
            activity.settingsToggle.setChecked(true);
        }
    }
}
