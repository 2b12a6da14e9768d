/*
 * As the search text changes, the shared currentChannels list is rebuilt from channelBackup and
 * shown in the grid through a new adapter.
 */
package app.player.listener;

import android.text.Editable;
import android.text.TextWatcher;

import com.ixridex.master.activity.VodPlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VodSearchTextWatcher implements TextWatcher {
    private final VodPlayerActivity activity;

    public VodSearchTextWatcher(VodPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The list is emptied before each rebuild, so results never pile up across keystrokes.
        VodPlayerActivity.currentChannels.clear();
        if (s != null && s.toString().length() > 0 && !s.toString().equals("")) {
            String query = s.toString();
            // case-insensitive match on the channel name
            List<Map<String, String>> list = new ArrayList<>();
            if (VodPlayerActivity.channelBackup != null) {
                for (int i = 0; i < VodPlayerActivity.channelBackup.size(); i++) {
                    if (VodPlayerActivity.channelBackup.get(i).get("name") != null
                            && VodPlayerActivity.channelBackup.get(i).get("name").toUpperCase().contains(query.toUpperCase())) {
                        list.add(VodPlayerActivity.channelBackup.get(i));
                    }
                }
            }
            // A non-empty query replaces the static list object itself, while empty text refills
            // the existing list with every backup entry.
            VodPlayerActivity.currentChannels = list;
        } else {
            VodPlayerActivity.currentChannels.addAll(VodPlayerActivity.channelBackup);
        }
        // A new adapter is created on each change so the grid is bound to whichever list object
        // currentChannels now refers to.
        activity.channelAdapter = activity.new ChannelAdapter(activity, VodPlayerActivity.currentChannels);
        activity.channelGrid.setAdapter(activity.channelAdapter);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
