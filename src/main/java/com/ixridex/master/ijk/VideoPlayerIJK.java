/*
 * Wraps an IjkMediaPlayer in a FrameLayout that also shows a message TextView along its bottom
 * edge. Callers set sourceUrl, surfaceView and optionally listener, then start playback either
 * with play or through SurfaceCallback once it is attached to the surface's holder. Both paths
 * call createPlayer, which releases any previous player before it builds a new one, so mediaPlayer
 * holds one native player at a time. The remaining methods pause or query that player and return 0
 * or null when none exists yet.
 */
package com.ixridex.master.ijk;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.media.MediaPlayerListener;

import com.ixridex.master.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class VideoPlayerIJK extends FrameLayout {

    public TextView messageView;
    public SurfaceView surfaceView;
    public MediaPlayerListener listener;
    public IjkMediaPlayer mediaPlayer = null;
    public String sourceUrl = "";
    /**
     * The decode choice SurfaceCallback uses when it starts playback; play takes its own flag
     * instead.
     */
    public boolean hardwareDecode = true;
    /**
     * Stored and returned by the subtitle accessors; createPlayer turns the subtitle option on
     * whatever this holds.
     */
    public boolean closeSubtitle = false;

    public VideoPlayerIJK(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Kept because both play and SurfaceCallback pass it to setDataSource.
        mContext = context;

        messageView = new TextView(context);
        messageView.setTextSize(30);
        messageView.setTextColor(context.getResources().getColor(R.color.white));
        messageView.setGravity(Gravity.CENTER);

        // Full width, wrapped height and pinned to the bottom with a 20-pixel bottom margin, so
        // messages sit over the lower edge of the video.
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        lp.setMargins(0,0,0,20);
        addView(messageView,lp);
    }

    public Context mContext;

    public final void createPlayer(boolean hardwareDecode) {
        // Stops the old player, detaches its display, resets it and releases it before the
        // replacement is assigned, so its native resources are freed first.
        if ( mediaPlayer != null ) {
            mediaPlayer.stop();
            mediaPlayer.setDisplay(null);
            mediaPlayer.reset();
            mediaPlayer.release();
        }

        IjkMediaPlayer player = new IjkMediaPlayer();
        // native_setLogLevel is static, so it silences logging for every ijk player, not only this
        // one.
        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT );

        // for subtitle
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "subtitle", 1);

        if (hardwareDecode) {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1);
            player.setOption( IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
            player.setOption( IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 10000000);
            player.setOption( IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1 );
            player.setOption( IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 100 );
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 500000);//按时长去分析流
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 512000);//设置读取的最大buf大小
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);//清除缓存
        } else {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1);
            player.setOption( IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
            player.setOption( IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1 );
            player.setOption( IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 100 );
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "fastseek");
        }

        // Listeners are attached only if listener was set before this call; one set later through
        // setListener gets just the prepared callback on this player.
        mediaPlayer = player;
        if ( listener != null ) {
            mediaPlayer.setOnPreparedListener(listener);
            mediaPlayer.setOnInfoListener(listener);
            mediaPlayer.setOnSeekCompleteListener(listener);
            mediaPlayer.setOnBufferingUpdateListener(listener);
            mediaPlayer.setOnErrorListener(listener);
            mediaPlayer.setOnCompletionListener(listener);
        }

    }
    /**
     * Rebuilds the player for sourceUrl with the given decode flag and cookie header. surfaceView
     * must already be set because its holder becomes the display, and readiness arrives later
     * through listener's prepared callback.
     */
    public final void play( boolean decode, String cookie ) {
        createPlayer( decode );

        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", "NSPlayer/9.0.0.3280");
        headers.put("Cookie",cookie);


        try {
            mediaPlayer.setDataSource(mContext,Uri.parse(sourceUrl),headers);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.setDisplay(surfaceView.getHolder());
        mediaPlayer.prepareAsync();
    }
    /**
     * Lets playback start only after the surface exists, since the player needs its holder as a
     * display.
     */
    public class SurfaceCallback implements SurfaceHolder.Callback{

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            // surface初始化过之后，开始播放视频
            createPlayer( hardwareDecode );

            Map<String, String> headers = new HashMap<>();
            // This path sends no Cookie header, unlike play.
            headers.put("User-Agent", "NSPlayer/9.0.0.3268");


            try {
                mediaPlayer.setDataSource(mContext,Uri.parse(sourceUrl),headers);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer.setDisplay(surfaceView.getHolder());
            mediaPlayer.prepareAsync();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        }
    }

    /**
     * 暂停播放
     */
    public void pause( ) {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * 获取当前播放进度
     */
    public long getCurrentPosition() {
        // Returns 0 before any player has been created.
        if(mediaPlayer!=null)
            return mediaPlayer.getCurrentPosition();
        return 0;
    }

    public long getDuration() {
        if(mediaPlayer!=null)
            return mediaPlayer.getDuration();
        return 0;
    }

    public void setListener(MediaPlayerListener l) {
        // Only the prepared listener is applied to an existing player; the other callbacks reach a
        // player only when createPlayer runs next.
        this.listener = l;
        if ( mediaPlayer != null )
            mediaPlayer.setOnPreparedListener(listener);
    }

    public boolean getIsCloseSubtitle() {
        return closeSubtitle;
    }

    public void setIsCloseSubtitle(boolean closeSubtitle) {
        this.closeSubtitle = closeSubtitle;
    }

    public ITrackInfo[] getTrackInfo(){
        // Returns null when no player exists yet.
        if(mediaPlayer == null)return null;
        return mediaPlayer.getTrackInfo();
    }

    public String getVideoSource(){
        // Reports the player's own data source, so it stays null until a player has been created,
        // even if sourceUrl is set.
        return mediaPlayer!=null?mediaPlayer.getDataSource() : null;
    }
}
