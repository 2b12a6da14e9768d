/*
 * Keeps the live player's auto-hide timer from running out while the user moves the selection
 * through the channel list; clearing the selection does nothing.
 */
package app.player.listener;

import android.view.View;
import android.widget.AdapterView;

import com.ixridex.master.activity.LivePlayerActivity;

/**
 * 直播频道列表选中监听器
 * 用于重置隐藏计时器
 */
public class LiveChannelSelectListener implements AdapterView.OnItemSelectedListener {
    public final LivePlayerActivity activity;

    public LiveChannelSelectListener(LivePlayerActivity activity) {
        this.activity = activity;
    }

	// 选中项变化时的回调方法
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // 每当选中项变化时，重置计时器
        activity.resetHideTimer();
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
