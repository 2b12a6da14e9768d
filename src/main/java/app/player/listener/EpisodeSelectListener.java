package app.player.listener;

import android.content.DialogInterface;

import com.ixridex.master.activity.Player;

import rx.Subscription;

/**
 * Plays a chosen episode. index becomes the seek position, and position is the index into
 * seriesList.
 */
public final class EpisodeSelectListener implements DialogInterface.OnClickListener {
    public final Player player;
    public final Subscription subscription;
    public final int index, position;

    public EpisodeSelectListener(Player player, Subscription subscription, int index, int position) {
        this.player = player;
        this.subscription = subscription;
        this.index = index;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {//点击集数时的播放回调
        // The running subscription is stopped before switching, unless it has already been
        // unsubscribed.
        if (!subscription.isUnsubscribed()) {//尚未取消订阅
            subscription.unsubscribe();
        }

        dialog.dismiss();
        player.seekPosition = index;
        // In vod mode only the seek is sent. In series mode the episode at position is started
        // first, then the seek follows.
        if (player.isVodMode()) {
            player.sendSeekMessage();
        }

        if (player.isSeriesMode()) {
            player.seriesIndex = position;
            //当前剧集
            player.playSeries(player.seriesList.get(position).get("seriesUrl"));
            player.sendSeekMessage();
            player.showChannelInfo();
        }
    }
}
