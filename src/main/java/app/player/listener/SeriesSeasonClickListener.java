/*
 * Handles a click on a season tab in the horizontal list. It records the season and highlights its
 * tab. It refills seriesList in place with that season's episodes from partList, sorts them into a
 * fresh EpisodeAdapter on synopsisSeriesGrid, and then attaches new click and selection listeners
 * to that grid.
 */
package app.player.listener;

import android.view.View;
import android.widget.TextView;

import com.ixridex.master.R;
import com.ixridex.master.activity.SeriesPlayerActivity;
import com.ixridex.master.view.horizontal.AdapterView;
import com.ixridex.master.view.horizontal.HListView;

import java.util.Map;

/**
 * Season tab click: fills seriesList with that season's episodes from partList, in episode order,
 * and shows them in the episode grid.
 */
public class SeriesSeasonClickListener implements AdapterView.OnHorizontalItemClickListener {
    public final SeriesPlayerActivity activity;

    public SeriesSeasonClickListener(SeriesPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(HListView parent, View view, int position, long id) {
        activity.partPosition = position;
        // position must be a valid index into seasonList.
        activity.partName = SeriesPlayerActivity.seasonList.get(position);
        activity.seasonAdapter.setSelectedPosition(position);
        SeriesPlayerActivity.seriesList.clear();
        for (Map<String, String> part : SeriesPlayerActivity.partList) {
            // partName is the receiver of equals, so parts without a partName key simply don't
            // match.
            if (activity.partName.equals(part.get("partName"))) {
                SeriesPlayerActivity.seriesList.add(part);
            }
        }
        // Sorted before the adapter is made, so the grid and later index lookups into seriesList
        // both see episode order.
        activity.sortBySeriesNum(SeriesPlayerActivity.seriesList);
        activity.episodeAdapter = activity.new EpisodeAdapter(activity, SeriesPlayerActivity.seriesList);
        activity.synopsisSeriesGrid.setAdapter(activity.episodeAdapter);
        // The listeners are replaced on each click, so only one of each stays attached to the
        // grid.
        activity.synopsisSeriesGrid.setOnItemClickListener(new SeriesEpisodeClickListener(activity));
        // The selected episode's name goes to Synopsis_name2, its "Total: n/m" to
        // Synopsis_series_name.
        TextView countView = (TextView) activity.findViewById(R.id.Synopsis_series_name);
        activity.synopsisSeriesGrid.setOnItemSelectedListener(new SeriesEpisodeSelectListener(activity, activity.synopsisNameView, countView));
    }
}
