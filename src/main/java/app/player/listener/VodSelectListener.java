/*
 * Records the position of each newly selected VOD list item in lastPosition on the activity; when
 * the selection is cleared, lastPosition keeps its last value.
 */
package app.player.listener;

import android.view.View;
import android.widget.AdapterView;

import com.ixridex.master.activity.VodPlayerActivity;

/**
 * VOD 播放列表选中监听器
 * 记录用户最后选择的播放列表位置
 */
public class VodSelectListener implements AdapterView.OnItemSelectedListener {
	public final VodPlayerActivity activity;

	public VodSelectListener(VodPlayerActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.lastPosition=position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
