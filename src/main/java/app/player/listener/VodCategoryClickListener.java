/*
 * Handles taps in the VOD category list. The tapped position becomes the activity's current
 * category and is marked in the adapter. That row's name becomes the title, and its id is passed
 * to loadChannelsByCategory.
 */
package app.player.listener;

import android.view.View;
import android.widget.AdapterView;

import com.ixridex.master.activity.VodPlayerActivity;

/**
 * Switching category resets the item selection to the first entry before the new category loads.
 */
public class VodCategoryClickListener implements AdapterView.OnItemClickListener {
    public final VodPlayerActivity activity;

    public VodCategoryClickListener(VodPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // categoryIndex and selectedPosition are set before the load starts, so any code that
        // reads them during the load sees the new category.
        activity.categoryIndex = position;
        activity.selectedPosition = 0;
        activity.categoryAdapter.selectCategory(position);
        // Each categoryList entry must provide "name" for the title and "id" for loading.
        activity.channelTypeTitle.setText(activity.categoryList.get(position).get("name"));
        activity.loadChannelsByCategory(activity.categoryList.get(position).get("id"));
    }
}
