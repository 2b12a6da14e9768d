package app.player.listener;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.config.AppConstants;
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
        // Reported values can exceed 100, so the label is capped. For example, 104 shows
        // "Loading...100%".
        if (percent >= 100) {
            percent = 100;
        }
        TextView textView = this.activity.bufferText;
        // The label may not be inflated yet when buffering starts.
        if (textView != null) {
            textView.setText("Loading..." + percent + "%");
        }
    }

    @Override // app.media.MediaPlayerListener, tv.danmaku.ijk.media.player.IMediaPlayer.OnCompletionListener
    public void onCompletion(IMediaPlayer mp) {
        int defaultCode = AppConstants.DEFAULT_CODE;
        // When a live stream ends, the player replays the current channel instead of stopping.
        LivePlayerActivity.hideLoadingView(this.activity);
        this.activity.playChannel(false);
    }

    @Override // app.media.MediaPlayerListener, tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        int defaultCode = AppConstants.DEFAULT_CODE;
        SecurityUtils.showToast(this.activity.context, R.string.error_media, 0);
        this.activity.bufferText.setText("Loading...0%");
        // Returning false reports the error as unhandled. With IjkMediaPlayer this goes on to
        // onCompletion, which replays the channel. The label is reset to 0% for that retry.
        return false;
    }

    @Override // app.media.MediaPlayerListener, tv.danmaku.ijk.media.player.IMediaPlayer.OnInfoListener
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // Only three codes change the UI. Code 3 (first video frame rendered) hides loading and
        // reveals the player. Code 701 (buffering started) shows loading. Code 702 (buffering
        // ended) hides it. Every other code is ignored.
        if (what != 3) {
            if (what != 901 && what != 902) {
                if (what != 10001 && what != 10002) {
                    switch (what) {
                        case 700:
                            int defaultCode = AppConstants.DEFAULT_CODE;
                            break;
                        case 701:
                            int defaultCode2 = AppConstants.DEFAULT_CODE;
                            LivePlayerActivity livePlayerActivity = this.activity;
                            String playUrl = LivePlayerActivity.playUrl;
                            livePlayerActivity.startLoading();
                            break;
                        case 702:
                            int defaultCode3 = AppConstants.DEFAULT_CODE;
                            LivePlayerActivity.hideLoadingView(this.activity);
                            break;
                        case 703:
                            int defaultCode4 = AppConstants.DEFAULT_CODE;
                            break;
                        default:
                            switch (what) {
                                case 800:
                                    int defaultCode5 = AppConstants.DEFAULT_CODE;
                                    break;
                                case 801:
                                    int defaultCode6 = AppConstants.DEFAULT_CODE;
                                    break;
                                case 802:
                                    int defaultCode7 = AppConstants.DEFAULT_CODE;
                                    break;
                            }
                    }
                } else {
                    int defaultCode8 = AppConstants.DEFAULT_CODE;
                }
            } else {
                int defaultCode9 = AppConstants.DEFAULT_CODE;
            }
        } else {
            int defaultCode10 = AppConstants.DEFAULT_CODE;
            LivePlayerActivity.hideLoadingView(this.activity);
            // The player view may be absent. It is only made visible once a frame is actually
            // rendered.
            FrameLayout frameLayout = this.activity.videoPlayer;
            if (frameLayout != null) {
                frameLayout.setVisibility(View.VISIBLE);
            }
        }
        // Returns false for every code, so no info event is reported as consumed.
        return false;
    }

    @Override // app.media.MediaPlayerListener, tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener
    public void onPrepared(IMediaPlayer mp) {
        if (mp != null) {
            int defaultCode = AppConstants.DEFAULT_CODE;
        }
    }

    @Override // app.media.MediaPlayerListener, tv.danmaku.ijk.media.player.IMediaPlayer.OnSeekCompleteListener
    public void onSeekComplete(IMediaPlayer mp) {
        int defaultCode = AppConstants.DEFAULT_CODE;
    }

    @Override // app.media.MediaPlayerListener, tv.danmaku.ijk.media.player.IMediaPlayer.OnVideoSizeChangedListener
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
        int defaultCode = AppConstants.DEFAULT_CODE;
    }
}
