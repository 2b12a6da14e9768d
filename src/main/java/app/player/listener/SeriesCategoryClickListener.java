/*
 * When a category row is picked, makes it the current category, resets the item selection,
 * highlights the row, shows the category name as the title, and loads that category's series by
 * its id.
 */
package app.player.listener;

import android.view.View;
import android.widget.AdapterView;

import com.ixridex.master.activity.SeriesPlayerActivity;

public class SeriesCategoryClickListener implements AdapterView.OnItemClickListener {
    public final SeriesPlayerActivity activity;

    public SeriesCategoryClickListener(SeriesPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.categoryIndex = position;
        // Reset to 0 because the old index belongs to the previous category's list and may not fit
        // the new one.
        activity.selectedIndex = 0;
        activity.categoryAdapter.setSelectedPosition(position);
        // categoryList is read by row position, so it must stay in the same order as the adapter's
        // rows.
        activity.channelTypeTitle.setText(activity.categoryList.get(position).get("name"));
        activity.loadSeries(activity.categoryList.get(position).get("id"));
    }
}
