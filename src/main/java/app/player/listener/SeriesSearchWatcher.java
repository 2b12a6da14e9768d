/*
 * Rebuilds the series grid on every edit of the search text. channelList, which the grid shows, is
 * cleared and refilled from favoriteList, and then a new ChannelAdapter is set on channelGrid.
 * Only onTextChanged does any work.
 */
package app.player.listener;

import android.text.Editable;
import android.text.TextWatcher;

import com.ixridex.master.activity.SeriesPlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Filters the series grid by name as the search text changes, the series form of
 * VodSearchTextWatcher.
 */
public class SeriesSearchWatcher implements TextWatcher {
    private final SeriesPlayerActivity activity;

    public SeriesSearchWatcher(SeriesPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filtering always starts again from favoriteList, the unfiltered copy. channelList is
        // emptied, then either replaced by the matches or refilled with the whole copy.
        SeriesPlayerActivity.channelList.clear();
        // Null or empty text restores the full list; any other text filters it.
        if (s != null && s.toString().length() > 0) {
            // Both sides are upper-cased with the default locale, so the query "abc" matches a
            // name "The ABCs".
            String query = s.toString().toUpperCase();
            List<Map<String, String>> list = new ArrayList<>();
            for (int i = 0; i < SeriesPlayerActivity.favoriteList.size(); i++) {
                // Case-insensitive match on the series name; entries without a name never match.
                String name = SeriesPlayerActivity.favoriteList.get(i).get("name");
                if (name != null && name.toUpperCase().contains(query)) {
                    list.add(SeriesPlayerActivity.favoriteList.get(i));
                }
            }
            // The static field now points at a new list object, and the list cleared above is left
            // empty.
            SeriesPlayerActivity.channelList = list;
        } else {
            // Here the existing list object is kept and refilled.
            SeriesPlayerActivity.channelList.addAll(SeriesPlayerActivity.favoriteList);
        }
        // A new adapter on each change, because the list object may have been replaced.
        activity.channelAdapter = activity.new ChannelAdapter(activity, SeriesPlayerActivity.channelList);
        activity.channelGrid.setAdapter(activity.channelAdapter);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Only the new text matters; see onTextChanged.
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The grid was rebuilt in onTextChanged.
    }
}
