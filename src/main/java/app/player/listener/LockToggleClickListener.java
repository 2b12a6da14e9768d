/*
 * A click on the view flips the VOD activity's toggle button.
 */
package app.player.listener;

import android.view.View;

import com.ixridex.master.activity.VodPlayerActivity;

public class LockToggleClickListener implements View.OnClickListener {
    public final VodPlayerActivity activity;

    public LockToggleClickListener(VodPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // setChecked notifies the button's checked-change listener, so a click here has the same
        // effect as toggling the button itself.
        if (activity.toggleButton.isChecked()) {
            activity.toggleButton.setChecked(false);
        } else {
            activity.toggleButton.setChecked(true);
        }
    }
}
