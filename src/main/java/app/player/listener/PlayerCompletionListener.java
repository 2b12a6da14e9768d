/*
 * Runs when the media player reaches the end of its stream. It hides the loading view, then checks
 * restartRequested: if a restart is pending, the flag is consumed and the completion is ignored. A
 * real completion fills the seek bar to the full duration. It then either plays the next item in
 * series mode or shows a dialog whose buttons play next or exit.
 */
package app.player.listener;

import android.app.AlertDialog;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ixridex.master.R;
import com.ixridex.master.activity.Player;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放完成监听器
 * 处理视频播放结束后的逻辑，包括连续播放下一个和显示播放结束对话框
 */
public class PlayerCompletionListener implements IMediaPlayer.OnCompletionListener {
	public final Player player;

	public PlayerCompletionListener(Player player) {
		this.player = player;
	}

	@Override
	public void onCompletion(IMediaPlayer mediaPlayer) {
		Player.hideLoading(player);
		// One-shot flag: cleared here so that only one completion is skipped.
		if (player.restartRequested) {
			player.playbackCompleted = false;
			player.restartRequested = false;
		} else {
			player.playbackCompleted = true;
		}
		if (player.playbackCompleted) {
			player.seekBar.setProgress(player.videoView.getDuration());
			player.playbackCompleted = true;
			// 检查是否有连续播放列表
			if (player.isSeriesMode()) {
				player.playNext();
				player.playbackCompleted = false;
			} else {
				String message=player.getString(R.string.play_over);
				AlertDialog.Builder builder = new AlertDialog.Builder(player);
				builder.setMessage(message);
				builder.setTitle(player.getString(R.string.tips));
				builder.setPositiveButton(player.getString(R.string.ok_str),new PlayNextClickListener(player));
				builder.setNegativeButton(R.string.exit,new ExitClickListener(player));
				AlertDialog dialog = builder.create();
				dialog.show();
				WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
				// Only the height changes, to wrap content.
				params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				dialog.getWindow().setAttributes(params);
			}
		}
	}

}
