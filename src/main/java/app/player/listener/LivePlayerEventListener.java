/*
 * Reacts to playback events from the IJK media player by updating the live activity's loading
 * overlay, buffer text and video view. Buffering start shows the loading view and buffering end
 * hides it. The first rendered frame hides it and makes the video player visible. Completion hands
 * back to the activity's playChannel, and errors reset the buffer text and show a toast. Every
 * other callback does nothing.
 */
package app.player.listener;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.media.MediaPlayerListener;
import app.util2.SecurityUtils;
import com.ixridex.master.R;
import com.ixridex.master.activity.LivePlayerActivity;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class LivePlayerEventListener extends MediaPlayerListener {
    public final LivePlayerActivity activity;

    public LivePlayerEventListener(LivePlayerActivity livePlayerActivity) {
        this.activity = livePlayerActivity;
    }

    @Override // app.media.MediaPlayerListener, tv.danmaku.ijk.media.player.IMediaPlayer.OnBufferingUpdateListener
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        // Caps the displayed value at 100, so a report of 105 shows "Loading...100%". Lower values
        // pass through unchanged.
        if (percent >= 100) {
            percent = 100;
        }
        TextView textView = this.activity.bufferText;
        // Text is only written when the activity's bufferText is set.
        if (textView != null) {
            textView.setText("Loading..." + percent + "%");
        }
    }

    @Override // app.media.MediaPlayerListener, tv.danmaku.ijk.media.player.IMediaPlayer.OnCompletionListener
    public void onCompletion(IMediaPlayer mp) {
        // The loading view is hidden before playChannel(false) is called.
        LivePlayerActivity.hideLoadingView(this.activity);
        this.activity.playChannel(false);
    }

    @Override // app.media.MediaPlayerListener, tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        SecurityUtils.showToast(this.activity.context, R.string.error_media, Toast.LENGTH_SHORT);
        this.activity.bufferText.setText("Loading...0%");
        // Returning false reports the error as not handled by this listener.
        return false;
    }

    @Override // app.media.MediaPlayerListener, tv.danmaku.ijk.media.player.IMediaPlayer.OnInfoListener
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // Only three codes act: video rendering start, buffering start and buffering end. Every
        // other code, including the subtitle, rotation, audio-start and lag codes tested here,
        // falls through without effect. False is returned in every case.
        if (what != IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            if (what != IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE && what != IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT) {
                if (what != IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED && what != IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START) {
                    switch (what) {
                        case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                            break;
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                            this.activity.startLoading();
                            break;
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                            LivePlayerActivity.hideLoadingView(this.activity);
                            break;
                        case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                            break;
                        default:
                            switch (what) {
                                case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                                    break;
                                case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                                    break;
                                case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                                    break;
                            }
                    }
                }
            }
        } else {
            LivePlayerActivity.hideLoadingView(this.activity);
            // videoPlayer is held here as a FrameLayout and made visible once the first frame
            // renders.
            FrameLayout frameLayout = this.activity.videoPlayer;
            if (frameLayout != null) {
                frameLayout.setVisibility(View.VISIBLE);
            }
        }
        return false;
    }

    /**
     * Prepare, seek-complete and size-change events are overridden with empty bodies and ignored.
     */
    @Override // app.media.MediaPlayerListener, tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener
    public void onPrepared(IMediaPlayer mp) {
    }

    @Override // app.media.MediaPlayerListener, tv.danmaku.ijk.media.player.IMediaPlayer.OnSeekCompleteListener
    public void onSeekComplete(IMediaPlayer mp) {
    }

    @Override // app.media.MediaPlayerListener, tv.danmaku.ijk.media.player.IMediaPlayer.OnVideoSizeChangedListener
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
    }
}
