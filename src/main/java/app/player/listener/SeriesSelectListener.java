/*
 * Stores the grid selection so that key handling can find the cursor without asking the grid.
 */
package app.player.listener;

import android.view.View;
import android.widget.AdapterView;

import com.ixridex.master.activity.SeriesPlayerActivity;

/**
 * Records the poster the series grid selection is on, for SeriesKeyListener.
 */
public class SeriesSelectListener implements AdapterView.OnItemSelectedListener {
    public final SeriesPlayerActivity activity;

    public SeriesSelectListener(SeriesPlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * position is the 0-based adapter position, the same indexing SeriesKeyListener uses against
     * channelList.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Updated only on selection changes, not clicks.
        activity.itemPosition = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // itemPosition keeps its old value when nothing is selected.
    }
}
