/*
 * OK handler for the resume offer. It cancels the subscription, closes the dialog, sets the seek
 * position and resumes playback in whichever mode the player is in.
 */
package app.player.listener;

import android.content.DialogInterface;

import com.ixridex.master.activity.Player;

import rx.Subscription;

/**
 * OK on the resume offer of Player.showTimeoutDialog: progress becomes the seek position, and
 * episode is the index into seriesList of the episode to resume.
 */
public final class ResumeConfirmListener implements DialogInterface.OnClickListener {
    public final Player player;
    public final Subscription subscription;
    public final int progress, episode;

    public ResumeConfirmListener(Player player, Subscription subscription, int progress, int episode) {
        this.player = player;
        this.subscription = subscription;
        this.progress = progress;
        this.episode = episode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {//点击集数时的播放回调
        // The running subscription is stopped before switching, unless it has already been
        // unsubscribed.
        if (!subscription.isUnsubscribed()) {//尚未取消订阅
            subscription.unsubscribe();
        }

        dialog.dismiss();
        // Set before either branch, so the seek sent in both modes uses this progress.
        player.seekPosition = progress;
        // In vod mode only the seek is sent. In series mode that episode is started
        // first, then the seek follows.
        if (player.isVodMode()) {
            player.sendSeekMessage();
        }

        // A separate if rather than else-if, because the two checks are independent; if neither
        // mode holds, nothing is played or sought after the dialog closes.
        if (player.isSeriesMode()) {
            player.seriesIndex = episode;
            //当前剧集
            player.playSeries(player.seriesList.get(episode).get("seriesUrl"));
            // episode must be a valid index into seriesList with a seriesUrl entry. seriesIndex is
            // set first so that it matches the episode being started.
            player.sendSeekMessage();
            player.showChannelInfo();
        }
    }
}
