/*
 * Click handler that flips the series player's toggleButton between checked and unchecked, the
 * series form of LiveLockToggleClickListener.
 */
package app.player.listener;

import android.view.View;

import com.ixridex.master.activity.SeriesPlayerActivity;

public class SeriesLockToggleClickListener implements View.OnClickListener {
    /**
     * toggleButton is read through this reference on each click, so a button assigned to the
     * activity later is the one that gets flipped.
     */
    public final SeriesPlayerActivity activity;

    public SeriesLockToggleClickListener(SeriesPlayerActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // setChecked also fires any OnCheckedChangeListener on the button. A click on the row
        // therefore runs the same handler as tapping the toggle itself.
        if (this.activity.toggleButton.isChecked()) {
            this.activity.toggleButton.setChecked(false);
        } else {
            this.activity.toggleButton.setChecked(true);
        }
    }
}
