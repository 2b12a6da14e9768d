/*
 * Reacts to info events from the ijk media player. Only three codes do anything: buffering start
 * starts the speed monitor, buffering end hides the loading view, and the first rendered video
 * frame updates the view and playbackHandler. Every other code, whether named in a case or not,
 * leads to no action.
 */
package app.player.listener;

import android.view.View;

import com.ixridex.master.activity.Player;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放器信息事件监听器
 * 处理播放器各种状态变化和缓冲事件
 */
public class PlayerInfoListener implements IMediaPlayer.OnInfoListener {
	public final Player player;

	public PlayerInfoListener(Player player) {
		this.player = player;
	}

	@Override
	public boolean onInfo(IMediaPlayer mediaPlayer, int what, int extra) {
		switch (what) {
			// ============== 视频信息事件 ==============
			case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING: {
				// These empty cases act like default; they only name the codes.
				break;
			}

			// ============== 缓冲信息 ==============
			case IMediaPlayer.MEDIA_INFO_BUFFERING_START: {
				// Buffering start only calls startSpeedMonitor; the BUFFERING_END case hides the
				// loading view.
				player.startSpeedMonitor();
				break;
			}

			case IMediaPlayer.MEDIA_INFO_BUFFERING_END: {
				Player.hideLoading(player);
				break;
			}

			case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH: {
				break;
			}

			// ============== 媒体流错误 ==============
			case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING: {
				break;
			}

			case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE: {
				break;
			}

			case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE: {
				break;
			}

			// ============== 字幕事件 ==============
			case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE: {
				break;
			}

			case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT: {
				break;
			}

			// ============== Ijkplayer 专用事件 ==============
			case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED: {
				break;
			}

			// ============== 音轨事件 ==============
			case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START: {
				break;
			}

			// ============== 视频准备好首次渲染 ==============
			case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
				// On the first rendered frame, the loading indicator is hidden and videoView is
				// made visible if it exists. Message 2 is then sent to playbackHandler.
				// 首次渲染时确保 loading 已隐藏
				Player.hideLoading(player);
				// 显示视频容器
				if (player.videoView != null) {
					player.videoView.setVisibility(View.VISIBLE);
				}
				player.playbackHandler.sendEmptyMessage(2);
				break;
			}

			default: {
				break;
			}
		}

		// Returns false for every code, including the ones acted on.
		return false;
	}
}
