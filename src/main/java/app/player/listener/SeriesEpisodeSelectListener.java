/*
 * When the episode grid's selection moves, shows the selected episode's name in nameView and its
 * place in the list in countView.
 */
package app.player.listener;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixridex.master.R;
import com.ixridex.master.activity.SeriesPlayerActivity;

public class SeriesEpisodeSelectListener implements AdapterView.OnItemSelectedListener {
    public final SeriesPlayerActivity activity;

    /**
     * The creator supplies both views, so the same listener can write to any pair of text views.
     */
    public final TextView nameView;

    public final TextView countView;

    public SeriesEpisodeSelectListener(SeriesPlayerActivity activity, TextView nameView, TextView countView) {
        this.activity = activity;
        this.nameView = nameView;
        this.countView = countView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position must be a valid index into the static seriesList, and each entry needs a
        // "seriesName" key.
        nameView.setText(SeriesPlayerActivity.seriesList.get(position).get("seriesName"));
        // The position is 0-based but shown 1-based. For example, position 0 of 12 items reads
        // "1/12".
        countView.setText(activity.getResources().getString(R.string.total) + ": " + (position + 1) + "/" + SeriesPlayerActivity.seriesList.size());
    }

    /**
     * When nothing is selected, both texts stay as they were.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
