/*
 * Handles a click on a live category. It records the index, highlights the category in
 * categoryAdapter, shows the category's name and loads its channels.
 */
package app.player.listener;

import android.view.View;
import android.widget.AdapterView;

import com.ixridex.master.activity.LivePlayerActivity;

public class LiveCategoryClickListener implements AdapterView.OnItemClickListener {
    private final LivePlayerActivity activity;

    public LiveCategoryClickListener(LivePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The index is set first, because the name lookup and the load read categories through it.
        // Channels load by the category's "id".
        activity.categoryIndex = position;
        activity.categoryAdapter.setSelectedIndex(position);
        activity.categoryNameText.setText(activity.categories.get(activity.categoryIndex).get("name"));
        // position must be a valid index into activity.categories, or get throws
        // IndexOutOfBoundsException.
        activity.loadChannelsByCategory(activity.categories.get(activity.categoryIndex).get("id"));
    }
}
