/*
 * Key handler on the live category list that closes the category panel when the D-pad right key
 * goes down.
 */
package app.player.listener;

import android.view.KeyEvent;
import android.view.View;

import com.ixridex.master.activity.LivePlayerActivity;

public class LiveCategoryKeyListener implements View.OnKeyListener {
    private final LivePlayerActivity activity;

    public LiveCategoryKeyListener(LivePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Right hides the category panel, and returning false lets the event go on to move focus.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            activity.startExitAnimation(activity.categoryLayout);
            activity.categoryLayout.setVisibility(View.GONE);
            return false;
        }
        // Every other key, and the key-up of right, is left for other handlers.
        return false;
    }
}
