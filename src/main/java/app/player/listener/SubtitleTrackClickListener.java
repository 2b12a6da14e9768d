/*
 * Dialog click handler for the subtitle list. It asks the player's IjkVideoView for its track
 * info, maps the picked row to a timed-text track index and selects that track, or switches
 * subtitles off when the last row is picked. The dialog closes in every case.
 */
package app.player.listener;

import android.content.DialogInterface;

import com.ixridex.master.activity.Player;
import com.ixridex.master.ijk.IjkVideoView;

import java.util.ArrayList;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Switches subtitles to the timed-text track picked in the dialog. The last item ("close") turns
 * subtitles off.
 */
public class SubtitleTrackClickListener implements DialogInterface.OnClickListener {

    public final Player player;
    public final String[] items;

    public SubtitleTrackClickListener(Player player, String[] items) {
        this.player = player;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        IjkVideoView videoView = player.videoView;
        if (videoView != null) {
            // A negative value means no subtitle track is selected, which the close branch checks
            // before deselecting.
            int currSubtitle = videoView.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
            // For example, with items of length 3, which 2 is the close row, while 0 and 1 are
            // tracks.
            if (which == items.length - 1) {
                // The close item: the selected track is dropped and the next url asks for none.
                if (currSubtitle >= 0) {
                    videoView.deselectTrack(currSubtitle);
                }
                videoView.setIsCloseSubtitle(true);
                videoView.subtitleEnabled = false;
            } else {
                // which is a position among the timed-text entries and maps to an index into
                // trackInfo, as in AudioTrackDialogListener.
                ITrackInfo[] trackInfo = videoView.getTrackInfo();
                ArrayList<Integer> subtitles = new ArrayList<>();
                if (trackInfo != null) {
                    // For example, track types video, audio, text, text give subtitles [2, 3], so
                    // which 1 selects track 3.
                    for (int i = 0; i < trackInfo.length; i++) {
                        ITrackInfo ti = trackInfo[i];
                        if (ti != null && ti.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                            subtitles.add(i);
                        }
                    }
                }
                // A row beyond the tracks found changes nothing, and the dialog still closes.
                if (which >= 0 && which < subtitles.size()) {
                    int subtitleS = subtitles.get(which);
                    videoView.setIsCloseSubtitle(false);
                    videoView.subtitleEnabled = true;
                    // Picking the current track changes nothing else.
                    if (subtitleS != currSubtitle) {
                        videoView.selectTrack(subtitleS);
                    }
                }
            }
        }
        // Reached even when videoView is null, so the dialog always closes.
        dialog.dismiss();
    }
}
