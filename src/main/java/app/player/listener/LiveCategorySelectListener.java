/*
 * Selection listener on the live category list that keeps the player's hide timer from running out
 * while the user scrolls through categories.
 */
package app.player.listener;

import android.view.View;
import android.widget.AdapterView;

import com.ixridex.master.activity.LivePlayerActivity;

public class LiveCategorySelectListener implements AdapterView.OnItemSelectedListener {
    private final LivePlayerActivity activity;

    public LiveCategorySelectListener(LivePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Moving the selection counts as activity, so the hide countdown restarts while the user
        // browses.
        activity.resetHideTimer();
    }

    /**
     * Losing the selection does not reset the timer.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
