/*
 * Switches the audio track when an entry in an audio-track dialog is clicked. It first collects
 * the indexes of the audio entries in the video view's track list and maps the clicked position to
 * one of them. If that index differs from the selected audio track, it selects the track on the
 * unwrapped IjkMediaPlayer. It then seeks back to the position read before the switch and restarts
 * playback if it is not playing. The dialog is dismissed in every case, including when the view or
 * the track list is null.
 */
package app.player.listener;

import android.content.DialogInterface;
import android.util.Log;

import com.ixridex.master.activity.Player;
import com.ixridex.master.ijk.IjkVideoView;

import java.util.ArrayList;

import app.core.AppUtils;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class AudioTrackDialogListener implements DialogInterface.OnClickListener {

    public final Player player;

    public AudioTrackDialogListener(Player player) {
        this.player = player;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        IjkVideoView videoView = player.videoView;
        if (videoView != null) {
            ITrackInfo[] trackInfo = videoView.getTrackInfo();
            // The position is read before any track change so the seek after selectTrack can
            // return playback to the same point.
            int currentPosition = videoView.getCurrentPosition();
            int currAudio = videoView.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);
            ArrayList<Integer> audios = new ArrayList<>();
            
            if (trackInfo != null) {
                // Only audio entries are kept. which is a position in audios and maps to an
                // index into trackInfo. For example, types [video,audio,audio] give audios [1,2],
                // so which 1 selects track 2.
                for (int i = 0; i < trackInfo.length; i++) {
                    ITrackInfo ti = trackInfo[i];
                    if (ti != null && ti.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                        audios.add(i);
                    }
                }
                
                // An out-of-range choice falls back to the first audio track rather than being
                // dropped. With no audio tracks, which becomes 0, and the check below still skips
                // the switch because 0 is not less than 0. A negative which is left as it is and
                // also skipped.
                if (which >= audios.size()) {
                    which = 0;
                }
                Log.i("PlayerActivity", "切换音轨2：" + which);
                if (which >= 0 && which < audios.size()) {
                    int audioS = audios.get(which);
                    Log.v("PlayerActivity", "audioS=" + audioS + ";currAudio=" + currAudio);
                    // Choosing the track that is already selected does nothing, so there is no
                    // needless seek or restart.
                    if (audioS != currAudio) {
                        // If unwrapping gives null, the track stays as it is, but the seek and
                        // start below still run.
                        IjkMediaPlayer ijkPlayer = AppUtils.unwrapIjkPlayer(videoView.mediaPlayer);
                        if (ijkPlayer != null) {
                            ijkPlayer.selectTrack(audioS);
                        }
                        videoView.seekTo(currentPosition);
                        if (!videoView.isPlaying()) {
                            videoView.start();
                        }
                        Log.v("PlayerActivity", "切换音轨到：audioS=" + audioS);
                    }
                }
            }
        }
        dialog.dismiss();
    }
}
