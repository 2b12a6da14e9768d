/*
 * Runs when a stream is prepared: it applies video ratio mode 0, then for VOD or series playback
 * offers to resume from a saved position. The player's skipRecord flag gates the prompt and is
 * cleared on first use, so later prepares show none until the player sets it again. The saved row
 * is looked up in the IPTV database and copied into a map. An empty map means no prompt; otherwise
 * player.showTimeoutDialog receives the message text, the position and an episode index.
 */
package app.player.listener;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.ixridex.master.R;
import com.ixridex.master.activity.Player;

import java.util.HashMap;
import java.util.Map;

import app.core.AppUtils;
import app.db.IptvDbHelper;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class ResumePlaybackListener implements IMediaPlayer.OnPreparedListener {
    public final Player player;

    public ResumePlaybackListener(Player player) {
        this.player = player;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // The ratio is applied before the mode checks, so it runs for every prepared stream
        // whatever the mode.
        player.applyVideoRatio(player.videoView, 0);
        //续播：询问是否从上次的进度继续播放
        if (player.isVodMode()) {
            if (player.skipRecord) {
                // Cleared before the lookup, so even a lookup that finds nothing uses up the
                // prompt.
                player.skipRecord = false;
                //点播模式
                Context idContext = player.context;
                final SQLiteOpenHelper iptvDbHelper = IptvDbHelper.getInstance(idContext);
                final String currentName = player.currentName;
                Map<String, String> stringMedia = new HashMap<String, String>();
                if (iptvDbHelper != null) {

                    SQLiteDatabase db = iptvDbHelper.getReadableDatabase();
                    if (db != null) {
                        // Matches by title only; if several rows share the name, only the first is
                        // read.
                        Cursor cursor = db.rawQuery("select * from recent_vod where name=?", new String[]{currentName});
                        if (cursor != null && cursor.moveToFirst()) {
                            final String name = cursor.getString(cursor.getColumnIndex("name"));
                            final String pic = cursor.getString(cursor.getColumnIndex("pic"));
                            final String url = cursor.getString(cursor.getColumnIndex("url"));
                            String playPos = cursor.getString(cursor.getColumnIndex("last_play_progress"));
                            // A null progress becomes "0" so the parse below has a number; a row
                            // with progress 0 still produces a prompt starting at zero.
                            playPos = (playPos == null) ? "0" : playPos;
                            stringMedia.put("name", name);
                            stringMedia.put("pic", pic);
                            stringMedia.put("url", url);
                            stringMedia.put("last_play_progress", playPos);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

                if (stringMedia.size() > 0) {
                    // The progress string is parsed as an int of milliseconds and shown formatted
                    // after the start_from text; 0 is passed as the episode index for a film.
                    int msec = Integer.parseInt(stringMedia.get("last_play_progress"));
                    player.showTimeoutDialog(player.getString(R.string.start_from) + AppUtils.formatTimeWithHours(msec), msec, 0);
                }

            }
        } else if (player.isSeriesMode()) { //电视剧模式
            if (player.skipRecord) {
                player.skipRecord = false;
                Context idContext = player.context;
                final SQLiteOpenHelper iptvDbHelper = IptvDbHelper.getInstance(idContext);
                final String currentName = player.currentName;
                // partPosition is turned into text for the query argument, so only a row saved for
                // the same part matches.
                final String episodePosition = "" + player.partPosition;
                Log.i("wlm", "queryDataRecentProgress " + episodePosition);
                Map<String, String> stringMedia = new HashMap<String, String>();
                // Unlike the VOD branch, an empty or null name skips the query, and the cursor is
                // opened on the writable database.
                if (iptvDbHelper != null && !TextUtils.isEmpty(currentName)) {
                    SQLiteDatabase db = iptvDbHelper.getWritableDatabase();
                    Cursor cursor = db.rawQuery("select * from recent_serials3 where name=? and last_play_part=?", new String[]{currentName, episodePosition});

                    if (cursor != null && cursor.moveToFirst()) {
                        final String name = cursor.getString(cursor.getColumnIndex("name"));
                        final String seriesId = cursor.getString(cursor.getColumnIndex("series_id"));
                        final String pic = cursor.getString(cursor.getColumnIndex("pic"));
                        final String lastPlayPart = cursor.getString(cursor.getColumnIndex("last_play_part"));   //第几部
                        final String lastPlayEpisode = cursor.getString(cursor.getColumnIndex("last_play_episode")); //第几集
                        final String lastPlayProgress = cursor.getString(cursor.getColumnIndex("last_play_progress")); //播放位置
                        stringMedia.put("series_id", seriesId);
                        stringMedia.put("name", name);
                        stringMedia.put("pic", pic);
                        stringMedia.put("last_play_part", lastPlayPart);
                        stringMedia.put("last_play_episode", lastPlayEpisode);
                        // A missing progress becomes "0", as in the VOD branch.
                        stringMedia.put("last_play_progress", lastPlayProgress == null ? "0" : lastPlayProgress);
                    }

                    if (cursor != null) {
                        cursor.close();
                    }
                }
                if (stringMedia.size() > 0) {
                    int episodes = Integer.parseInt(stringMedia.get("last_play_part"));
                    int msec = Integer.parseInt(stringMedia.get("last_play_progress"));
                    // The stored episode is zero-based: it is passed on as is but shown plus one,
                    // e.g. a stored 2 reads as episode 3 on a new line after the time.
                    int currentEpisode = Integer.parseInt(stringMedia.get("last_play_episode"));
                    player.showTimeoutDialog(player.getString(R.string.start_from) + AppUtils.formatTimeWithHours(msec) + "\r\n" + player.getString(R.string.episode) + (currentEpisode + 1), msec, currentEpisode);
                }
            }
        }

    }
}
