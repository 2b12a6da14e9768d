/*
 * Stores the clicked row position as seriesPosition and then opens the player.
 */
package app.player.listener;

import android.view.View;
import android.widget.AdapterView;

import com.ixridex.master.activity.SeriesPlayerActivity;

public class SeriesEpisodeClickListener implements AdapterView.OnItemClickListener {
    public final SeriesPlayerActivity activity;

    public SeriesEpisodeClickListener(SeriesPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stored first so that openPlayer runs with the clicked position already in place.
        activity.seriesPosition = position;
        activity.openPlayer();
    }
}
