/*
 * Click handler that opens the VOD activity's player whatever view was clicked, leaving the choice
 * of content to openPlayer.
 */
package app.player.listener;

import android.view.View;

import com.ixridex.master.activity.VodPlayerActivity;

public class VodActionClickListener implements View.OnClickListener {
    public final VodPlayerActivity activity;

    public VodActionClickListener(VodPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openPlayer();
    }
}
