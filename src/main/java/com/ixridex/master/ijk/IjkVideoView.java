/*
 * Plays one IjkMediaPlayer at a time behind start, pause and seek controls. setVideoURI releases
 * the old player, builds a new one wired to the shared PlayerEvents, and prepares it
 * asynchronously. Until onPrepared sets prepared, start and seekTo only record startRequested and
 * pendingSeek, and the position and duration queries return 0. onPrepared then applies the seek,
 * calls the view's listener, and starts the player if a start is still wanted. release(true) also
 * forgets those requests, while setVideoURI keeps a waiting start.
 */
package com.ixridex.master.ijk;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;

import app.core.AppUtils;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * VOD and series player view: a surface over an IjkMediaPlayer that is made anew on each
 * setVideoURI. A seek or a start asked for before the player is prepared is kept and applied once
 * it is. The listeners set here are handed each player's callbacks.
 */
public class IjkVideoView extends FrameLayout {

    /**
     * The view that shows the picture, for resizing it (Player.applyVideoRatio).
     */
    public interface RenderView {
        View getView();
    }

    public boolean subtitleEnabled = false;
    /**
     * Set by onPrepared and cleared by release; every control and time query below checks it
     * together with mediaPlayer.
     */
    public boolean prepared = false;
    public boolean completed = false;
    /**
     * Null before the first setVideoURI and after release.
     */
    public IMediaPlayer mediaPlayer;

    private final SurfaceRenderView renderView;
    /**
     * One listener object serves every player made here; onPrepared compares mediaPlayer with mp
     * to tell whether a callback still belongs to the current player.
     */
    private final PlayerEvents playerEvents = new PlayerEvents();
    private boolean closeSubtitle = false;
    // -1: no seek waits for the player to be prepared.
    private int pendingSeek = -1;
    /**
     * Set by start while unprepared, and cleared by pause, by onPrepared once it starts the
     * player, and by release(true).
     */
    private boolean startRequested = false;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderView = new SurfaceRenderView(context);
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Drops the current player and starts preparing the new source. A seek kept for the old
     * source is dropped with it.
     */
    public void setVideoURI(Uri uri) {
        // release(false) keeps startRequested, so a start asked for before the new source was set
        // still plays it once it is prepared.
        release(false);
        pendingSeek = -1;
        IjkMediaPlayer player = new IjkMediaPlayer();
        player.setOnPreparedListener(playerEvents);
        player.setOnCompletionListener(playerEvents);
        player.setOnInfoListener(playerEvents);
        player.setOnErrorListener(playerEvents);
        player.setOnBufferingUpdateListener(playerEvents);
        player.setOnTimedTextListener(new TimedTextListener());
        // Assigned before setDataSource, so even when that call fails the new player is current
        // and the next release frees it.
        mediaPlayer = player;
        try {
            player.setDataSource(uri.toString());
        } catch (IOException e) {
            // A failed setDataSource is only logged; the display and prepareAsync steps below
            // still run.
            e.printStackTrace();
        }
        // Every player draws on the one surface view made in the constructor.
        player.setDisplay(renderView.getHolder());
        player.prepareAsync();
    }

    public void start() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        } else {
            // Kept for onPrepared, which performs the start once the player is ready.
            startRequested = true;
        }
    }

    public void pause() {
        // Cleared first, so a pause before preparation cancels a start that is still waiting.
        startRequested = false;
        if (mediaPlayer != null && prepared) {
            mediaPlayer.pause();
        }
    }

    public void seekTo(int msec) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(msec);
        } else {
            // Only the latest seek is kept: seekTo(5000) then seekTo(9000) before preparation
            // seeks to 9000.
            pendingSeek = msec;
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        // The player's long is narrowed to int, which holds about 24 days of milliseconds.
        return mediaPlayer != null && prepared ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mediaPlayer != null && prepared ? (int) mediaPlayer.getDuration() : 0;
    }

    public int getVideoWidth() {
        // Not gated on prepared, unlike position and duration.
        return mediaPlayer != null ? mediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return mediaPlayer != null ? mediaPlayer.getVideoHeight() : 0;
    }

    public RenderView getRenderView() {
        return renderView;
    }

    public ITrackInfo[] getTrackInfo() {
        return mediaPlayer != null ? mediaPlayer.getTrackInfo() : null;
    }

    public int getSelectedTrack(int trackType) {
        // When unwrapIjkPlayer yields null, -1 is reported as the selected track.
        IjkMediaPlayer player = AppUtils.unwrapIjkPlayer(mediaPlayer);
        return player != null ? player.getSelectedTrack(trackType) : -1;
    }

    public void selectTrack(int track) {
        IjkMediaPlayer player = AppUtils.unwrapIjkPlayer(mediaPlayer);
        if (player != null) {
            player.selectTrack(track);
        }
    }

    public void deselectTrack(int track) {
        IjkMediaPlayer player = AppUtils.unwrapIjkPlayer(mediaPlayer);
        if (player != null) {
            player.deselectTrack(track);
        }
    }

    public boolean getIsCloseSubtitle() {
        return closeSubtitle;
    }

    public void setIsCloseSubtitle(boolean closeSubtitle) {
        this.closeSubtitle = closeSubtitle;
    }

    /**
     * Frees the player. With clearTargetState a start or seek still waiting is forgotten too.
     */
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            // mediaPlayer is set to null afterwards, so every gated call above treats the view as
            // having no player.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Cleared even when there was no player to free.
        prepared = false;
        if (clearTargetState) {
            startRequested = false;
            pendingSeek = -1;
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
        onBufferingUpdateListener = l;
    }

    private static class SurfaceRenderView extends SurfaceView implements RenderView {
        SurfaceRenderView(Context context) {
            super(context);
        }

        @Override
        public View getView() {
            return this;
        }
    }

    /**
     * Keeps prepared and completed, applies what waited for the player, then hands each callback
     * to the listener set on the view.
     */
    private class PlayerEvents implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener,
            IMediaPlayer.OnInfoListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnBufferingUpdateListener {

        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Set before the listener runs, so calls it makes go straight to the player instead of
            // being kept.
            prepared = true;
            // The test is >= 0 because -1 marks no seek; a kept seek to 0 is applied.
            if (pendingSeek >= 0) {
                mp.seekTo(pendingSeek);
                pendingSeek = -1;
            }
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
            // mediaPlayer == mp skips a start for a player that setVideoURI has already replaced.
            // The listener has run by now, so a pause it made has cleared startRequested and
            // prevents this start.
            if (startRequested && mediaPlayer == mp) {
                startRequested = false;
                mp.start();
            }
        }

        @Override
        public void onCompletion(IMediaPlayer mp) {
            completed = true;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
        }

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // False when no listener is set.
            return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
        }

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            return onErrorListener != null && onErrorListener.onError(mp, what, extra);
        }

        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            if (onBufferingUpdateListener != null) {
                onBufferingUpdateListener.onBufferingUpdate(mp, percent);
            }
        }
    }
}
