/*
 * Plays VOD titles and series episodes full screen through an IjkVideoView. onCreate reads a
 * channel number from the intent and takes a shared list from VodPlayerActivity or
 * SeriesPlayerActivity, depending on SecurityUtils.currentType. It then calls playChannel or
 * playSeries, which decrypt the stored URL and hand it to playUrl. Seeking and the on-screen clock
 * are driven by messages to playbackHandler: what 1 seeks, and what 2 refreshes the seek bar once
 * a second while playing. Two self-reposting runnables auto-hide the control bar and the series
 * synopsis, and channel switches wrap around the list and may first demand a child-lock code. A
 * Timer task samples received bytes each second to show a download rate while loading, and
 * saveRecentPlay writes the position to SQLite.
 */
package com.ixridex.master.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.core.AppUtils;
import app.db.IptvDbHelper;
import app.database.dao.ChildLockDao;
import app.player.listener.AudioTrackDialogListener;
import app.player.listener.BufferingUpdateListener;
import app.player.listener.DismissAndFinishListener;
import app.player.listener.DismissDialogListener;
import app.player.listener.DismissTimeoutDialogAction;
import app.player.listener.FinishPlayerDialogListener;
import app.player.listener.PlayerCompletionListener;
import app.player.listener.PlayerErrorListener;
import app.player.listener.PlayerInfoListener;
import app.player.listener.PlayerKeyListener;
import app.player.listener.ResumeConfirmListener;
import app.player.listener.ResumePlaybackListener;
import app.player.listener.SettingsItemClickListener;
import app.player.listener.SubtitleTrackClickListener;
import app.player.listener.UnsubscribeDialogListener;
import app.player.listener.VideoRatioClickListener;
import app.ui.MessageDialog;
import app.util.CommonHelper;
import app.util2.SecurityUtils;

import com.squareup.picasso.Picasso;
import com.ixridex.master.LoadLibrary;
import com.ixridex.master.R;
import com.ixridex.master.ijk.IjkVideoView;
import com.ixridex.master.view.CustomListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * The activity is its own click, seek bar and focus listener, so every control button routes into
 * onClick, onProgressChanged and onFocusChange. The external listener classes set up in onCreate
 * all receive this activity.
 */
public class Player extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        View.OnFocusChangeListener {
    /**
     * Each row is a map read by the keys "url", "name", "pic" and "info", plus "series_id" in
     * series mode. onCreate replaces this list with the static list held by VodPlayerActivity or
     * SeriesPlayerActivity, so the same list object is shared with that class.
     */
    public List<Map<String, String>> channelList = new ArrayList<>();
    /**
     * Rows are read by "seriesUrl" and "seriesName"; seriesIndex selects the current episode.
     */
    public List<Map<String, String>> seriesList = new ArrayList<>();
    /**
     * While true, the what-2 refresh in playbackHandler neither updates the bar nor reschedules
     * itself; resumePlayback sets it back to false.
     */
    public boolean seeking = false;
    /**
     * seeking的辅助变量
     * 进度的偏移
     */
    public long pendingSeekOffset = 0;
    /**
     * isChildLockCode compares the entered code against this value only when no "user_code" is
     * stored in the preferences.
     */
    public String defaultPassword = "0000";
    /**
     * The change-code dialog requires its old-code field to equal this before it stores a new
     * "user_code".
     */
    public String rootPassword = "7816";
    /**
     * This is the "masterIPTV" preferences file, opened in onCreate. It holds isOpenChildLock,
     * user_code, power_boot and default_entrance_setting.
     */
    public SharedPreferences sp = null;
    /**
     * This is captured while the activity object is constructed, so it is the looper of the
     * constructing thread; onCreate builds infoHandler on it.
     */
    public Looper looper = Looper.myLooper();
    /**
     * This is a PlayerHandler. showChannelInfo queues its what 3 so the info bar hides two seconds
     * later.
     */
    public Handler infoHandler;
    /**
     * This is 1-based and kept equal to channelIndex + 1 by onCreate and every switch path.
     * playChannel and showChannelInfo do nothing unless it lies in 1..channelList.size().
     */
    public int channelNumber;
    public String currentName;
    public String currentUrl;
    /**
     * This is the 0-based row in channelList that is currently playing.
     */
    public int channelIndex;
    public IjkVideoView videoView;
    public SeekBar seekBar;
    public TextView currentTimeView;
    public TextView totalTimeView;
    /**
     * Target position in milliseconds. onProgressChanged overwrites it on every progress change,
     * including the programmatic ones from the refresh loop, so the one-minute jumps count from
     * the shown position. Example: at 90000 a rewind gives 30000; at 30000 it clamps to 0.
     */
    public int seekPosition;
    /**
     * Tracks a user pause. Seek messages and channel switches clear it and put the pause icon
     * back.
     */
    public boolean paused;
    /**
     * 视频窗口大小模式
     */
    public int sizeMode = 0;
    /**
     * This is the index chosen in the ratio dialog, which also preselects it; applyVideoRatio
     * stores the value it is given here.
     */
    public int videoScale = 0;
    public RelativeLayout mediaControlLayout;
    public CustomListView channelListView;
    public SimpleAdapter menuAdapter;
    public int[] menuIcons;
    public String[] menuTitles;
    public List<Map<String, Object>> gridItems;
    /**
     * This handler is bound to the main looper, so seek messages from the seek bar, the key
     * handlers and the listener classes all touch views on the UI thread.
     */
    public Handler playbackHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Seeks to the millisecond position in msg.obj, resumes playback and clears the
                // pause state. Every sender removes pending what-1 messages first, so only the
                // newest seek target is applied.
                case 1:
                    if (msg.obj != null) {
                        int seekPos = (int) msg.obj;
                        videoView.seekTo(seekPos);
                        startPlayback();
                        if (paused) {
                            paused = false;
                            startPauseButton.setImageResource(android.R.drawable.ic_media_pause);
                        }
                        currentTimeView.setText(AppUtils.formatTime(seekPos));
                    }
                    break;
                case 2: {
                    // This is a one-second refresh loop that reposts itself only while playing and
                    // not seeking. A pause or a drag therefore ends the loop until startPlayback
                    // or resumePlayback sends a fresh what 2.
                    if (!seeking && videoView.isPlaying()) {
                        long currentPosition = videoView.getCurrentPosition();
                        long totalTime = videoView.getDuration();
                        // The max is set on every tick because getDuration can change after
                        // preparation. The max and progress are both in milliseconds, so the bar
                        // position maps directly to seekTo values.
                        seekBar.setMax((int) totalTime);
                        totalTimeView.setText(AppUtils.formatTime(totalTime));
                        currentTimeView.setText(AppUtils.formatTime(currentPosition));
                        // Progress is set only once the duration is known. setProgress calls
                        // onProgressChanged with fromUser false, which copies the playing position
                        // into seekPosition.
                        if (totalTime != 0) {
                            seekBar.setProgress((int) currentPosition);
                        }
                        Message message = obtainMessage(2);
                        sendMessageDelayed(message, 1000);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * While this is true, saveRecentPlay returns at once without touching the database; it starts
     * as true.
     */
    public boolean skipRecord = true;
    public RelativeLayout channelListLayout;
    /**
     * 网络速度测量定时器
     */
    public Timer speedTimer = new Timer();
    /**
     * 网络速度测量任务
     */
    public SpeedTask speedTask;
    /**
     * These hold the previous byte-count sample (in KB) and its wall-clock time, which SpeedTask
     * needs to compute a rate over the last interval.
     */
    public long lastTrafficKb = 0;
    public long lastTrafficTime = 0;
    /**
     * 网络速度测量更新
     */
    public Handler speedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                flowRateView.setText(msg.obj.toString());
            }
            super.handleMessage(msg);
        }
    };
    public ImageView rewindButton;
    public ImageView fastButton;
    public ImageView preButton;
    public ImageView startPauseButton;
    public ImageView stopButton;
    public ImageView nextButton;
    public ImageView sizeButton;
    public ImageView audioButton;
    public ImageView subButton;
    public ImageView ratioButton;
    public ImageView infoImage;
    public TextView channelNameView;
    public TextView infoView;
    public TextView seriesNumView;
    public TextView titleView;
    public TextView flowRateView;

    public RelativeLayout infoBar;
    public RelativeLayout channelNumberLayout;
    public RelativeLayout seriesSynopsisLayout;
    public Button cleanCacheButton;
    /**
     * startSpeedMonitor resets this label to "0%" each time a URL starts loading.
     */
    public TextView bufferView;
    /**
     * This comes from the "partPosition" intent extra and is stored as last_play_part in
     * recent_serials3.
     */
    public int partPosition;
    public int seriesIndex;
    /**
     * This dialog is kept so that showTimeoutDialog reuses it while it is still showing instead of
     * stacking a second one.
     */
    public MessageDialog timeoutDialog;
    public ToggleButton settingsToggle;

    /**
     * This is the wrap-around target of a channel switch. It is a field because the code dialog's
     * OK listener reads it later, when the user confirms.
     */
    public int nextIndex;
    /**
     * This is read from "isOpenChildLock" and defaults to true when never stored. When false,
     * locked channels play without a prompt.
     */
    public boolean childLockEnabled;
    /**
     * This is reassigned each time a lock prompt is built, so the OK listener reads the entry
     * field of the latest prompt.
     */
    public EditText codeEdit;

    public Context context;
    /**
     * These are the entry fields of the most recent change-code dialog, read by its OK listener.
     */
    public EditText oldPasswordEdit;
    public EditText newPasswordEdit;
    public EditText confirmPasswordEdit;
    public boolean playbackCompleted;
    public boolean restartRequested;
    public boolean hasError;
    public View loadingView;
    /**
     * This counts the one-second ticks of hideSeriesRunnable; reaching above 3 hides the synopsis.
     */
    public int hideCounter;
    public Handler seriesHandler = new Handler();
    /**
     * The runnable reposts itself every second and hides the synopsis on the run after the counter
     * passes 3. Starting from 0, that is the fifth run, about four seconds after the first one.
     * Hiding resets the counter for the next showing.
     */
    public Runnable hideSeriesRunnable = new Runnable() {
        @Override
        public void run() {
            if (hideCounter > 3) {
                seriesSynopsisLayout.setVisibility(View.GONE);
                hideCounter = 0;
                if (seriesHandler != null) {
                    seriesHandler.removeCallbacks(hideSeriesRunnable);
                }
            } else {
                ++hideCounter;
                if (seriesHandler != null) {
                    seriesHandler.postDelayed(hideSeriesRunnable, 1000);
                }
            }
        }
    };

    /**
     * This counts the ticks of controlTimeoutRunnable. restartAutoHide and cancelAutoHide reset it
     * to 0.
     */
    public int controlTimeout;
    /**
     * 控制栏自动隐藏
     */
    public Handler progressHandler = new Handler();
    /**
     * 视图界面隐藏
     */
    public Runnable controlTimeoutRunnable = new Runnable() {
        // Trace from restartAutoHide: the first run at t=0 moves the counter 0 to 1, and the ninth
        // run at t=8s moves it 8 to 9. The tenth run at t=9s sees 9 > 8, hides the bar and resets
        // the counter, so the bar stays up about nine seconds after the last restart.
        @Override
        public void run() {
            if (controlTimeout > 8) {
                hideMediaControls();
                controlTimeout = 0;
                if (progressHandler != null) {
                    progressHandler.removeCallbacks(controlTimeoutRunnable);
                }
            } else {
                ++controlTimeout;
                if (progressHandler != null) {
                    progressHandler.postDelayed(controlTimeoutRunnable, 1000);
                }
            }
        }
    };

    /**
     * 隐藏加载视图并停止测速
     */
    public static void hideLoading(Player player) {
        player.loadingView.setVisibility(View.GONE);
        if (player.speedTimer != null) {
            TimerTask task = player.speedTask;
            if (task != null) {
                task.cancel();
            }
        }
    }

    /**
     * Collects the audio tracks in track-array order as "inline info, language". A position in
     * this list is therefore the ordinal among audio tracks only, which is the index onClick
     * computes to preselect the playing track.
     */
    public List<String> getAudioNames(IjkVideoView videoView) {
        List<String> audioNameList = new ArrayList<String>();
        if (videoView != null) {
            ITrackInfo[] trackInfo = videoView.getTrackInfo();
            if (trackInfo != null) {
                for (int i = 0; i < trackInfo.length; i++) {
                    ITrackInfo info = trackInfo[i];
                    Log.v("PlayerActivity", "info info=" + info.toString());
                    if (info.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                        audioNameList.add(info.getInfoInline() + ", " + info.getLanguage());
                    }
                }
            }
        }
        Log.v("PlayerActivity", "获得所有音轨 audioNameList=" + audioNameList.toString());
        return audioNameList;
    }

    /**
     * Lists the timed-text tracks in track-array order and always appends the "close" string last.
     * The subtitle dialog therefore has at least one entry, and its final index means subtitles
     * off.
     */
    public List<String> getSubtitleNames(IjkVideoView videoView) {
        List<String> subtitleNameList = new ArrayList<String>();
        if (videoView != null) {
            ITrackInfo[] trackInfo = videoView.getTrackInfo();
            if (trackInfo != null) {
                for (int i = 0; i < trackInfo.length; i++) {
                    ITrackInfo info = trackInfo[i];
                    if (info != null && info.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                        subtitleNameList.add(info.getInfoInline());
                    }
                }
            }
        }
        String closeSubStr = getResources().getString(R.string.close);
        subtitleNameList.add(closeSubStr);
        return subtitleNameList;
    }

    /**
     * 播放直播
     */
    public final void playChannel() {

        if (this.channelList == null || this.channelNumber > this.channelList.size() || this.channelNumber <= 0) {
            return;
        }
        if (this.channelIndex < 0) {
            this.channelIndex = 0;
        }
        // The stored URL is passed through LoadLibrary.decrypt_pu. A null result skips playback,
        // but the title and recent-play record below are still updated.
        currentUrl = LoadLibrary.decrypt_pu(channelList.get(channelIndex).get("url"));
        if (currentUrl != null) {
            playUrl(currentUrl);
        }

        if (this.channelNumber <= this.channelList.size() && this.channelNumber > 0) {
            currentName = this.channelList.get(this.channelIndex).get("name");
        }
        titleView.setText(currentName);
        saveRecentPlay();
    }

    /**
     * seriesIndex is not range-checked here; playNext, playPrevious and onCreate choose it. The
     * title shown is the channel name followed by two spaces and the episode name.
     */
    public final void playSeries(String seriesUrl) {
        String url = LoadLibrary.decrypt_pu(seriesUrl);
        if (url != null) {
            playUrl(url);
        }
        // currentName is refreshed only when channelNumber is in range; otherwise the previous
        // name stays in the title.
        if (this.channelNumber <= this.channelList.size() && this.channelNumber > 0) {
            currentName = this.channelList.get(this.channelIndex).get("name");
        }
        titleView.setText(currentName + "  " + seriesList.get(seriesIndex).get("seriesName"));
        saveRecentPlay();
    }

    /**
     * 隐藏视图
     */
    public final void hideMediaControls() {
        mediaControlLayout.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
    }

    /**
     * 焦点变化监听
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.audio:
                if (hasFocus) {
                    cancelAutoHide();
                }
                break;
            case R.id.sub:
            case R.id.ratio:
                if (hasFocus) {
                    cancelAutoHide();
                }
                break;
            case R.id.next:
            case R.id.pre:
            case R.id.rate_rewind:
            case R.id.rate_fast:
            case R.id.changeSize:
            case R.id.cleanCacheButton:
            case R.id.stop:
                if (hasFocus) {
                    restartAutoHide();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resetting the counter means the next restartAutoHide counts a full nine seconds.
     */
    public void cancelAutoHide() {
        if (progressHandler != null) {
            controlTimeout = 0;
            progressHandler.removeCallbacks(controlTimeoutRunnable);
        }
    }

    /**
     * Removing pending callbacks before posting keeps a single chain of the runnable. Two chains
     * would each increment the counter and roughly halve the timeout.
     */
    public void restartAutoHide() {
        if (progressHandler != null) {
            controlTimeout = 0;
            progressHandler.removeCallbacks(controlTimeoutRunnable);
            progressHandler.post(controlTimeoutRunnable);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the resume branch restarts the auto-hide countdown. Pausing leaves whatever
            // countdown is running, so a paused screen can still lose its bar.
            case R.id.start_pause:
                //视图界面显示
                showMediaControls();
                startPauseButton.requestFocus();
                if (paused) {
                    paused = false;
                    startPlayback();
                    restartAutoHide();

                    startPauseButton.setImageResource(android.R.drawable.ic_media_pause);
                    Toast.makeText(context, "start", Toast.LENGTH_SHORT).show();
                } else {
                    paused = true;
                    videoView.pause();
                    startPauseButton.setImageResource(android.R.drawable.ic_media_play);
                    Toast.makeText(context, "pause", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rate_rewind:
                rewindOneMinute();
                break;
            case R.id.rate_fast:
                fastForwardOneMinute();
                break;
            case R.id.pre:
                playPrevious();
                break;
            case R.id.next:
                playNext();
                break;
            case R.id.stop:
                finish();
                break;
            case R.id.changeSize:
                // Wraps from 5 back to 0.
                sizeMode++;
                if (sizeMode > 5) {
                    sizeMode = 0;
                }
                break;
            case R.id.audio:

                if (videoView != null) {
                    Log.v("PlayerActivity", "打开了多选框");

                    AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.audio));

                    List<String> audioNameList = getAudioNames(videoView);

                    CharSequence[] items = audioNameList.toArray(new CharSequence[getAudioNames(videoView).size()]);

                    // Finds the dialog row of the playing audio track by counting audio tracks
                    // that come before the selected track's array index. Example: tracks [video,
                    // audio, audio, timed text] with selected index 2 give j=1, the second row.
                    int index = 0;
                    if (videoView != null) {

                        ITrackInfo audioInfos[] = videoView.getTrackInfo();

                        int currAudio = videoView.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);
                        if (audioInfos != null) {
                            int j = 0;
                            for (int i = 0; i < audioInfos.length; i++) {
                                ITrackInfo info = audioInfos[i];
                                if (info != null && info.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                                    if (currAudio == i) {
                                        break;
                                    }
                                    j++;
                                }
                            }
                            index = j;
                        }
                        Log.v("PlayerActivity", "当前播放音轨序号：" + "currAudio=" + currAudio + ";index=" + index);

                    }
                    builder = builder.setSingleChoiceItems(items, index, new AudioTrackDialogListener(this));

                    builder.show();
                }
                break;

            case R.id.sub:

                if (videoView != null) {
                    Log.v("PlayerActivity", "打开了多选框");

                    List<String> subtitleNameList = getSubtitleNames(videoView);

                    String[] items = subtitleNameList.toArray(new String[getSubtitleNames(videoView).size()]);


                    int index = 0;
                    if (videoView != null) {
                        int currSubtitle = videoView.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
                        ITrackInfo subtitleInfos[] = videoView.getTrackInfo();
                        if (subtitleInfos != null) {
                            int j = 0;
                            for (int i = 0; i < subtitleInfos.length; i++) {
                                ITrackInfo info = subtitleInfos[i];
                                if (info != null && info.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                                    if (currSubtitle == i) {
                                        break;
                                    }
                                    j++;
                                }
                            }
                            index = j;
                        }
                    }
                    // When subtitles are switched off, the appended close entry is preselected
                    // instead of a track.
                    if (videoView.getIsCloseSubtitle()) {
                        index = items.length - 1;
                    }
                    new AlertDialog.Builder(this).setTitle(getString(R.string.subtitle))
                            .setSingleChoiceItems(items, index, new SubtitleTrackClickListener(this, items))
                            .show();


                }
                break;

            case R.id.ratio: {

                // The current videoScale preselects the matching entry of R.array.ratios, and
                // VideoRatioClickListener receives this activity to apply the choice.
                String[] items = getResources().getStringArray(R.array.ratios);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.play_ratio)).setSingleChoiceItems(items, videoScale, new VideoRatioClickListener(this)).show();
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.video_player);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        context = this;
        try {
            // If loading the ijk native libraries throws, the activity calls finish.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        } catch (Exception e) {
            this.finish();
        }


        sp = this.getSharedPreferences("masterIPTV", Context.MODE_PRIVATE);
        // The child lock counts as enabled when the key has never been written.
        childLockEnabled = sp.getBoolean("isOpenChildLock", true);
        channelListLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_menuList);
        channelListView = (CustomListView) findViewById(R.id.menu_list_listview);
        channelNumberLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_ChannelNumber);
        loadingView = findViewById(R.id.rl_loading);
        flowRateView = (TextView) findViewById(R.id.flow_rate);
        bufferView = (TextView) findViewById(R.id.tv_buffer);
        mediaControlLayout = (RelativeLayout) findViewById(R.id.include_media_control);

        cleanCacheButton = (Button) findViewById(R.id.cleanCacheButton);

        rewindButton = (ImageView) findViewById(R.id.rate_rewind);
        fastButton = (ImageView) findViewById(R.id.rate_fast);
        preButton = (ImageView) findViewById(R.id.pre);
        startPauseButton = (ImageView) findViewById(R.id.start_pause);
        stopButton = (ImageView) findViewById(R.id.stop);
        nextButton = (ImageView) findViewById(R.id.next);
        sizeButton = (ImageView) findViewById(R.id.changeSize);
        seekBar = (SeekBar) findViewById(R.id.mSeekbar);
        currentTimeView = (TextView) findViewById(R.id.current_tv);
        totalTimeView = (TextView) findViewById(R.id.totolTime_tv);

        infoBar = (RelativeLayout) findViewById(R.id.re_infobar);
        infoImage = (ImageView) findViewById(R.id.tv_infobar_img);
        channelNameView = (TextView) findViewById(R.id.tv_infobar_channel_name);
        infoView = (TextView) findViewById(R.id.tv_infobar_info);
        seriesNumView = (TextView) findViewById(R.id.tv_infobar_num_series);
        titleView = (TextView) findViewById(R.id.video_title);
        seriesSynopsisLayout = (RelativeLayout) findViewById(R.id.re_Synopsis_series);


        audioButton = (ImageView) findViewById(R.id.audio);
        subButton = (ImageView) findViewById(R.id.sub);
        ratioButton = (ImageView) findViewById(R.id.ratio);

        rewindButton.setOnClickListener(this);
        fastButton.setOnClickListener(this);
        preButton.setOnClickListener(this);
        startPauseButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        sizeButton.setOnClickListener(this);

        audioButton.setOnClickListener(this);
        subButton.setOnClickListener(this);
        ratioButton.setOnClickListener(this);


        seekBar.setOnSeekBarChangeListener(this);
        // PlayerKeyListener receives this activity and handles keys while the seek bar has focus.
        seekBar.setOnKeyListener(new PlayerKeyListener(this));

        rewindButton.setOnFocusChangeListener(this);
        fastButton.setOnFocusChangeListener(this);
        sizeButton.setOnFocusChangeListener(this);
        preButton.setOnFocusChangeListener(this);
        startPauseButton.setOnFocusChangeListener(this);
        stopButton.setOnFocusChangeListener(this);
        nextButton.setOnFocusChangeListener(this);
        cleanCacheButton.setOnFocusChangeListener(this);
        seekBar.setOnFocusChangeListener(this);

        audioButton.setOnFocusChangeListener(this);
        subButton.setOnFocusChangeListener(this);
        ratioButton.setOnFocusChangeListener(this);

        videoView = (IjkVideoView) findViewById(R.id.ijk_player);
        // Each player callback is a separate listener object that receives this activity.
        // ResumePlaybackListener is the one attached to the prepared event.
        videoView.setOnPreparedListener(new ResumePlaybackListener(this));
        videoView.setOnBufferingUpdateListener(new BufferingUpdateListener(this));
        videoView.setOnCompletionListener(new PlayerCompletionListener(this));
        videoView.setOnInfoListener(new PlayerInfoListener(this));
        videoView.setOnErrorListener(new PlayerErrorListener(this));

        // menuIcons and menuTitles are parallel arrays, matched by index. Their order is the row
        // order SettingsItemClickListener sees as the clicked position.
        menuIcons = new int[]{R.drawable.favoritos22,
                R.drawable.menu_clear,
                R.drawable.auto_icon,
                R.drawable.locked
        };
        menuTitles = new String[]{
                getString(R.string.clear_fav),
                getString(R.string.clear_record),
                getString(R.string.auto_start),
                getString(R.string.child_lock)
        };
        gridItems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < menuIcons.length; i++) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("image", menuIcons[i]);
            item.put("title", menuTitles[i]);
            gridItems.add(item);
        }
        menuAdapter = new SimpleAdapter(context, gridItems, R.layout.menu_list_item, new String[]{"title", "image"}, new int[]{R.id.menu_Name, R.id.menu_img});
        channelListView.setAdapter(menuAdapter);
        channelListView.setOnItemClickListener(new SettingsItemClickListener(this));

        // infoHandler runs on the looper captured at construction.
        infoHandler = new PlayerHandler(looper);

        // A missing extra gives channelNumber 0 and channelIndex -1. playChannel then returns
        // early and showChannelInfo shows nothing.
        this.channelNumber = getIntent().getIntExtra("channelNumber", 0);
        this.channelIndex = this.channelNumber - 1;
        // The mode comes from the global SecurityUtils.currentType. When it is neither "vod" nor
        // "serials", no list is loaded and nothing plays.
        if (isVodMode()) {
            this.channelList = VodPlayerActivity.currentChannels;
            playChannel();
        } else if (isSeriesMode()) {
            this.partPosition = getIntent().getIntExtra("partPosition", 0);
            this.seriesIndex = getIntent().getIntExtra("seriesPosition", 0);
            this.seriesList = SeriesPlayerActivity.seriesList;
            this.channelList = SeriesPlayerActivity.channelList;
            // Series playback starts at the episode given by the "seriesPosition" extra.
            playSeries(this.seriesList.get(this.seriesIndex).get("seriesUrl"));
        }
        showChannelInfo();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        speedTimer.cancel();
        playbackHandler.removeMessages(2);
        IjkMediaPlayer.native_profileEnd();
        if (this.videoView != null) {
            this.videoView.release(true);
            this.videoView.pause();
            this.videoView = null;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (channelListLayout.getVisibility() == View.VISIBLE) {
                    channelListLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.live_channellist_exit_anim));
                    channelListLayout.setVisibility(View.INVISIBLE);
                    return true;
                }
                boolean synopsisVisible = isSeriesMode() && seriesSynopsisLayout.getVisibility() == View.VISIBLE;
                if (synopsisVisible) {
                    seriesSynopsisLayout.setVisibility(View.GONE);
                } else if (mediaControlLayout.getVisibility() == View.VISIBLE) {
                    hideMediaControls();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.play_stop));
                    builder.setTitle(getString(R.string.tips));
                    builder.setPositiveButton(getString(R.string.ok_str), new DismissAndFinishListener(this));
                    builder.setNegativeButton(getString(R.string.cancel_str), new DismissDialogListener());
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // Once the dialog is shown, its window height is set to wrap its content.
                    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    dialog.getWindow().setAttributes(layoutParams);
                }
                return true;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER: // DPAD确认键
                showMediaControls();
                startPauseButton.requestFocus();
                return true;
            case KeyEvent.KEYCODE_MENU:
                // MENU toggles the settings list with an animation. When opening, it focuses the
                // list and selects the first row.
                if (channelListLayout.getVisibility() == View.INVISIBLE) {
                    channelListLayout.startAnimation(
                            AnimationUtils.loadAnimation(this, R.anim.live_channellist_enter_anim));
                    channelListLayout.setVisibility(View.VISIBLE);
                    channelListView.requestFocus();
                    channelListView.setSelection(0);
                } else {
                    channelListLayout.startAnimation(
                            AnimationUtils.loadAnimation(this, R.anim.live_channellist_exit_anim));
                    channelListLayout.setVisibility(View.INVISIBLE);
                }
                return true;
            // UP plays the next entry and DOWN the previous one, but only when neither the control
            // bar nor the synopsis is visible. The key is still passed to super in both cases.
            case KeyEvent.KEYCODE_DPAD_UP: //下个频道
                if (mediaControlLayout.getVisibility() == View.GONE) {
                    boolean isGone = seriesSynopsisLayout.getVisibility() == View.GONE;
                    if (isGone) {
                        playNext();
                    }
                }
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_DPAD_DOWN: //上个频道
                if (mediaControlLayout.getVisibility() == View.GONE) {
                    boolean isGone = seriesSynopsisLayout.getVisibility() == View.GONE;
                    if (isGone) {
                        playPrevious();
                    }
                }
                return super.onKeyDown(keyCode, event);
            // With the bar hidden, LEFT and RIGHT jump one minute. RIGHT then consumes the key,
            // while LEFT still passes it on to super.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (mediaControlLayout.getVisibility() == View.GONE) {
                    rewindOneMinute();
                }
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (mediaControlLayout.getVisibility() == View.GONE) {
                    fastForwardOneMinute();
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);

        }
    }

    /**
     * 上一个
     */
    public void playPrevious() {
        if (isSeriesMode()) {
            if (this.seriesIndex - 1 < 0) {
                this.seriesIndex = this.seriesList.size() - 1;
            } else {
                this.seriesIndex--;
            }
            playSeries(this.seriesList.get(this.seriesIndex).get("seriesUrl"));
            showChannelInfo();

        } else {
            ChildLockDao cld = ChildLockDao.getInstance(context);
            // Example: with 10 channels and channelIndex 0, nextIndex wraps to 9.
            nextIndex = channelIndex - 1;
            if (nextIndex < 0) {
                nextIndex = channelList.size() - 1;
            }
            // A prompt appears only when the lock is enabled and ChildLockDao reports the target
            // channel's name as locked.
            if (childLockEnabled && cld.isLocked(channelList.get(nextIndex).get("name"))) {
                MessageDialog.Builder builder = new MessageDialog.Builder(this);
                View inflate = getLayoutInflater().inflate(R.layout.lock_code_input_dialog, null);
                TextView codeText = (TextView) inflate.findViewById(R.id.codeTV);
                // Tapping the code label opens a second dialog for changing the stored code.
                codeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageDialog.Builder pwdBuilder = new MessageDialog.Builder(Player.this);
                        View inflate = getLayoutInflater().inflate(R.layout.lock_set_password_code_input_dialog, null);
                        oldPasswordEdit = (EditText) inflate.findViewById(R.id.codeET_old);
                        newPasswordEdit = (EditText) inflate.findViewById(R.id.codeET_new);
                        confirmPasswordEdit = (EditText) inflate.findViewById(R.id.codeET_new_two);
                        TextView oldPasswordText = (TextView) inflate.findViewById(R.id.oldPasswordText);
                        oldPasswordText.setText(R.string.root_text);
                        pwdBuilder.contentView = inflate;
                        pwdBuilder.setTitle(R.string.change_Password);
                        pwdBuilder.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i2) {
                                String oldp = oldPasswordEdit.getText().toString();
                                String newp = newPasswordEdit.getText().toString();
                                String newp2 = confirmPasswordEdit.getText().toString();
                                // Checks run in order: each field non-empty, old code equal to
                                // rootPassword, new code different from the old, and confirmation
                                // equal to new. The first failure shows a toast and focuses that
                                // field, leaving the dialog open. Only a full pass stores
                                // "user_code" and dismisses.
                                if (oldp.isEmpty()) {
                                    SecurityUtils.showToast(context, getString(R.string.Password_null), Toast.LENGTH_LONG);
                                    oldPasswordEdit.requestFocus();
                                } else if (newp.isEmpty()) {
                                    SecurityUtils.showToast(context, getString(R.string.Password_null), Toast.LENGTH_LONG);
                                    newPasswordEdit.requestFocus();
                                } else if (newp2.isEmpty()) {
                                    SecurityUtils.showToast(context, getString(R.string.Password_null), Toast.LENGTH_LONG);
                                    confirmPasswordEdit.requestFocus();
                                } else if (!oldp.equals(rootPassword)) {
                                    SecurityUtils.showToast(context, getString(R.string.root_password_error), Toast.LENGTH_LONG);
                                    oldPasswordEdit.requestFocus();
                                } else if (oldp.equals(newp)) {
                                    SecurityUtils.showToast(context, getString(R.string.root_new_same_error), Toast.LENGTH_LONG);
                                    newPasswordEdit.requestFocus();
                                } else if (!newp2.equals(newp)) {
                                    SecurityUtils.showToast(context, getString(R.string.two_new_different), Toast.LENGTH_LONG);
                                    confirmPasswordEdit.requestFocus();
                                } else {
                                    SecurityUtils.showToast(context, getString(R.string.change_Password_complete), Toast.LENGTH_LONG);
                                    CommonHelper.putStringAndDismiss(sp, "user_code", newp, dialogInterface);
                                }
                            }
                        });
                        pwdBuilder.setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        MessageDialog dialog = pwdBuilder.create();
                        dialog.show();
                        WindowManager.LayoutParams pwdLp = dialog.getWindow().getAttributes();
                        Display display = getWindowManager().getDefaultDisplay();
                        pwdLp.dimAmount = 0.6f;
                        // The dialog is sized to half the display in each direction, with a 0.6
                        // dim behind it.
                        pwdLp.width = (int) (display.getWidth() * 0.5d);
                        pwdLp.height = (int) (display.getHeight() * 0.5d);
                        CommonHelper.applyWindowParams(dialog, pwdLp, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    }
                });
                codeEdit = (EditText) inflate.findViewById(R.id.codeET);
                builder.title = getResources().getString(R.string.input_password);
                builder.contentView = inflate;
                builder.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty code keeps the prompt open. A wrong code clears the field and
                        // keeps it open. Only a matching code performs the switch and dismisses.
                        String code = codeEdit.getText().toString();
                        if (code.isEmpty()) {
                            SecurityUtils.showToast(context, getString(R.string.Password_null), Toast.LENGTH_LONG);
                            codeEdit.requestFocus();
                        } else if (!isChildLockCode(code)) {
                            SecurityUtils.showToast(context, getString(R.string.input_password), Toast.LENGTH_LONG);
                            codeEdit.setText("");
                            codeEdit.requestFocus();
                        } else {
                            // A correct code runs the same switch as the unlocked path, so
                            // channelNumber stays equal to channelIndex + 1.
                            channelIndex = nextIndex;
                            channelNumber = channelIndex + 1;
                            playChannel();
                            showChannelInfo();
                            dialog.dismiss();
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else {
                channelIndex = nextIndex;
                channelNumber = channelIndex + 1;
                playChannel();
                showChannelInfo();
            }
        }

        // These steps run right after the switch or after the lock prompt is shown, not after the
        // prompt is answered. They hide the bar, restore the pause icon and restart the countdown.
        this.mediaControlLayout.setVisibility(View.GONE);
        if (this.paused) {
            this.paused = false;
            this.startPauseButton.setImageResource(android.R.drawable.ic_media_pause);
        }
        restartAutoHide();
    }

    /**
     * 下一个
     */
    public void playNext() {
        if (isSeriesMode()) {
            // Example: with 5 episodes and seriesIndex 4, 5 > 4, so the end dialog shows and the
            // index stays at 4.
            if (this.seriesIndex + 1 > this.seriesList.size() - 1) {
                String message = getString(R.string.play_over_all);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(message);
                builder.setTitle(getString(R.string.tips));
                builder.setNegativeButton(R.string.exit, new FinishPlayerDialogListener(this));
                AlertDialog dialog = builder.create();
                dialog.show();
                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(layoutParams);
            } else {
                this.seriesIndex++;
                playSeries(this.seriesList.get(this.seriesIndex).get("seriesUrl"));
                showChannelInfo();
            }
        } else {

            ChildLockDao cld = ChildLockDao.getInstance(context);
            nextIndex = channelIndex + 1;
            // Past the last channel, the target wraps to index 0.
            if (nextIndex > channelList.size() - 1) {
                nextIndex = 0;
            }
            if (childLockEnabled && cld.isLocked(channelList.get(nextIndex).get("name"))) {
                MessageDialog.Builder builder = new MessageDialog.Builder(this);
                View inflate = getLayoutInflater().inflate(R.layout.lock_code_input_dialog, null);
                TextView codeText = (TextView) inflate.findViewById(R.id.codeTV);
                codeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageDialog.Builder pwdBuilder = new MessageDialog.Builder(Player.this);
                        View inflate = getLayoutInflater().inflate(R.layout.lock_set_password_code_input_dialog, null);
                        oldPasswordEdit = (EditText) inflate.findViewById(R.id.codeET_old);
                        newPasswordEdit = (EditText) inflate.findViewById(R.id.codeET_new);
                        confirmPasswordEdit = (EditText) inflate.findViewById(R.id.codeET_new_two);
                        TextView oldPasswordText = (TextView) inflate.findViewById(R.id.oldPasswordText);
                        oldPasswordText.setText(R.string.root_text);
                        pwdBuilder.contentView = inflate;
                        pwdBuilder.setTitle(R.string.change_Password);
                        pwdBuilder.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i2) {
                                String oldp = oldPasswordEdit.getText().toString();
                                String newp = newPasswordEdit.getText().toString();
                                String newp2 = confirmPasswordEdit.getText().toString();
                                if (oldp.isEmpty()) {
                                    SecurityUtils.showToast(context, getString(R.string.Password_null), Toast.LENGTH_LONG);
                                    oldPasswordEdit.requestFocus();
                                } else if (newp.isEmpty()) {
                                    SecurityUtils.showToast(context, getString(R.string.Password_null), Toast.LENGTH_LONG);
                                    newPasswordEdit.requestFocus();
                                } else if (newp2.isEmpty()) {
                                    SecurityUtils.showToast(context, getString(R.string.Password_null), Toast.LENGTH_LONG);
                                    confirmPasswordEdit.requestFocus();
                                } else if (!oldp.equals(rootPassword)) {
                                    SecurityUtils.showToast(context, getString(R.string.root_password_error), Toast.LENGTH_LONG);
                                    oldPasswordEdit.requestFocus();
                                } else if (oldp.equals(newp)) {
                                    SecurityUtils.showToast(context, getString(R.string.root_new_same_error), Toast.LENGTH_LONG);
                                    newPasswordEdit.requestFocus();
                                } else if (!newp2.equals(newp)) {
                                    SecurityUtils.showToast(context, getString(R.string.two_new_different), Toast.LENGTH_LONG);
                                    confirmPasswordEdit.requestFocus();
                                } else {
                                    SecurityUtils.showToast(context, getString(R.string.change_Password_complete), Toast.LENGTH_LONG);
                                    CommonHelper.putStringAndDismiss(sp, "user_code", newp, dialogInterface);
                                }
                            }
                        });
                        pwdBuilder.setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        MessageDialog dialog = pwdBuilder.create();
                        dialog.show();
                        WindowManager.LayoutParams pwdLp = dialog.getWindow().getAttributes();
                        Display display = getWindowManager().getDefaultDisplay();
                        pwdLp.dimAmount = 0.6f;
                        pwdLp.width = (int) (display.getWidth() * 0.5d);
                        pwdLp.height = (int) (display.getHeight() * 0.5d);
                        CommonHelper.applyWindowParams(dialog, pwdLp, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    }
                });
                codeEdit = (EditText) inflate.findViewById(R.id.codeET);
                builder.title = getResources().getString(R.string.input_password);
                builder.contentView = inflate;
                builder.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String code = codeEdit.getText().toString();
                        if (code.isEmpty()) {
                            SecurityUtils.showToast(context, getString(R.string.Password_null), Toast.LENGTH_LONG);
                            codeEdit.requestFocus();
                        } else if (!isChildLockCode(code)) {
                            SecurityUtils.showToast(context, getString(R.string.input_password), Toast.LENGTH_LONG);
                            codeEdit.setText("");
                            codeEdit.requestFocus();
                        } else {
                            channelIndex = nextIndex;
                            channelNumber = channelIndex + 1;
                            playChannel();
                            showChannelInfo();
                            dialog.dismiss();
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else {
                channelIndex = nextIndex;
                channelNumber = channelIndex + 1;
                playChannel();
                showChannelInfo();
            }
        }


        // Unlike playPrevious, this ends without restarting the auto-hide countdown.
        this.mediaControlLayout.setVisibility(View.GONE);
        if (this.paused) {
            this.paused = false;
            this.startPauseButton.setImageResource(android.R.drawable.ic_media_pause);
        }
    }

    /**
     * Compares against the stored "user_code", falling back to defaultPassword only when none has
     * been stored. Once a new code is saved, the fallback no longer matches.
     */
    private boolean isChildLockCode(String code) {
        return code.equals(sp.getString("user_code", defaultPassword));
    }

    /**
     * Subtracts 60000 ms and clamps at 0, then shows the bar and focuses the seek bar. It drops
     * any pending seek before posting the new one, so only the newest target is applied.
     */
    public void rewindOneMinute() {
        int reviseTime = 1000 * 60;
        this.seekPosition = this.seekPosition - reviseTime;
        if (this.seekPosition < 0) {
            this.seekPosition = 0;
        }

        showMediaControls();
        seekBar.requestFocus();

        playbackHandler.removeMessages(1);
        Message message = new Message();
        message.obj = this.seekPosition;
        message.what = 1;
        playbackHandler.sendMessage(message);
    }

    /**
     * Adds 60000 ms and clamps to the duration. Example: with a 600000 ms title at 570000, the sum
     * 630000 clamps to 600000.
     */
    public void fastForwardOneMinute() {
        int reviseTime = 1000 * 60;
        this.seekPosition = this.seekPosition + reviseTime;
        if (this.seekPosition > videoView.getDuration()) {
            this.seekPosition = (int) videoView.getDuration();
        }

        showMediaControls();
        seekBar.requestFocus();

        playbackHandler.removeMessages(1);
        Message message = new Message();
        message.obj = this.seekPosition;
        message.what = 1;
        playbackHandler.sendMessage(message);
    }

    @Override
    public void onPause() {
        //player pause
        saveRecentPlay();
        if (null != videoView) {

            videoView.pause();
        }

        super.onPause();

    }

    /**
     * 进度更新
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        seekPosition = progress;
        if (fromUser) {

            /**
             * 不超过总时长
             */
            long totalTime = videoView.getDuration();
            if (progress > totalTime) {
                progress = (int) totalTime;
            }
            this.seekBar.setProgress(progress);
            currentTimeView.setText(AppUtils.formatTime(progress));
            seekPosition = progress;
            restartAutoHide();

            playbackHandler.removeMessages(1);
            Message message = new Message();
            message.obj = progress;
            message.what = 1;
            playbackHandler.sendMessage(message);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (videoView != null) {
            startPlayback();
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        playbackHandler.removeMessages(2);
        showMediaControls();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        videoView.seekTo(this.seekPosition);
        startPlayback();
        hideMediaControls();
        playbackHandler.sendEmptyMessage(2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mediaControlLayout.getVisibility() == View.GONE) {
                showMediaControls();
            } else {
                hideMediaControls();
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * 保存播放进度
     */
    public final void saveRecentPlay() {
        if (skipRecord) {
            return;
        } else {
            if (isVodMode()) {
                String currentNameString = currentName;
                String picString = channelList.get(channelIndex).get("pic");
                String urlString = channelList.get(channelIndex).get("url");
                // The position is stored as a string of milliseconds.
                String progressString = String.valueOf(videoView.getCurrentPosition());
                // A name equal to "" skips the write entirely.
                if (!"".equals(currentName)) {
                    SQLiteOpenHelper openHelper = IptvDbHelper.getInstance(context);
                    SQLiteDatabase database = openHelper.getWritableDatabase();
                    // 先删除查询的一条数据，再插入一条数据
                    Cursor cursor = database.rawQuery("select name from recent_vod where name=? ", new String[]{currentName});
                    boolean isSaved = cursor.moveToNext();
                    cursor.close();
                    if (isSaved) {
                        database.execSQL("delete from recent_vod where name =?", new String[]{currentName});
                    }
                    database.execSQL("insert into recent_vod(name,pic,url,last_play_progress)"
                            + "values(?,?,?,?)", new Object[]{currentNameString, picString, urlString, progressString});
                }
            } else if (isSeriesMode()) {
                String currentNameString = currentName;
                String seriesIdString = channelList.get(channelIndex).get("series_id");
                String picString = channelList.get(channelIndex).get("pic");
                String partPositionString = String.valueOf(partPosition);
                String indexString = String.valueOf(seriesIndex);
                String progressString = String.valueOf(videoView.getCurrentPosition());
                if (!"".equals(currentName)) {
                    SQLiteOpenHelper openHelper = IptvDbHelper.getInstance(context);
                    SQLiteDatabase database = openHelper.getWritableDatabase();
                    // 先删除查询的一条数据，再插入一条数据
                    Cursor cursor = database.rawQuery("select name from recent_serials2 where name=? ", new String[]{currentName});
                    boolean isSaved = cursor.moveToNext();
                    cursor.close();
                    if (isSaved) {
                        database.execSQL("delete from recent_serials2 where name =?", new String[]{currentName});
                    }
                    // url and cat_name are inserted as null for series rows.
                    database.execSQL("insert into recent_serials2(name,series_id,pic,url,cat_name)" + "values(?,?,?,?,?)",
                            new Object[]{currentNameString, seriesIdString, picString, null, null});

                    // 先删除查询的一条数据，再插入一条数据
                    Cursor cursor2 = database.rawQuery("select name from recent_serials3 where name=? and last_play_part=?", new String[]{currentName, partPositionString});
                    boolean isSaved2 = cursor2.moveToNext();
                    cursor2.close();
                    if (isSaved2) {
                        database.execSQL("delete from recent_serials3 where name =? and last_play_part=?", new String[]{currentName, partPositionString});
                    }
                    database.execSQL("insert into recent_serials3(name,series_id,pic,last_play_part,last_play_episode,last_play_progress)"
                            + "values(?,?,?,?,?,?)", new Object[]{currentNameString, seriesIdString, picString, partPositionString, indexString, progressString});
                }
            }
        }
    }

    /**
     * Posts a seek to the current seekPosition, dropping any pending seek first so that only the
     * latest value is applied.
     */
    public final void sendSeekMessage() {
        playbackHandler.removeMessages(1);
        Message message = new Message();
        message.obj = this.seekPosition;
        message.what = 1;
        playbackHandler.sendMessage(message);
    }

    /**
     * Null or empty URLs are ignored. Otherwise the view is hidden, the loading overlay and rate
     * sampling are started, and a new URL is started. Nothing starts if the activity is finishing
     * or destroyed.
     */
    public final void playUrl(String urlString) {
        if (urlString == null || "".equals(urlString)) return;
        if (videoView != null) {
            videoView.setVisibility(View.INVISIBLE);
        }

        startSpeedMonitor();
        if (context != null && !isDestroyed() && !isFinishing()) {
            // When subtitles are enabled on the view, "&sub=true" is appended to the URL before it
            // is parsed.
            if (videoView.subtitleEnabled) {
                urlString += "&sub=true";
            }
            // The view's prepared and completed flags are reset before the new URI is set, so they
            // describe the new stream.
            videoView.prepared = false;
            videoView.completed = false;
            videoView.setVideoURI(Uri.parse(urlString));
            videoView.start();
        }
    }

    /**
     * Starts from the real display size in pixels. Mode 1 keeps the full display, mode 0 fits the
     * video's aspect ratio, 2 forces 16:9 and 3 forces 4:3 from the height. Any other value, or
     * any zero or negative result, leaves the render view's layout unchanged.
     */
    public void applyVideoRatio(IjkVideoView videoView, int videoScale) {
        this.videoScale = videoScale;
        WindowManager windowManager = (WindowManager) AppUtils.getApplication().getSystemService(Context.WINDOW_SERVICE);
        int mSurfaceWidth = -1;
        int mSurfaceHeight;
        if (windowManager == null) {
            mSurfaceHeight = -1;
        } else {
            Point mDisplaySize = new Point();
            windowManager.getDefaultDisplay().getRealSize(mDisplaySize);
            mSurfaceHeight = mDisplaySize.y;
        }

        WindowManager windowManager2 = (WindowManager) AppUtils.getApplication().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager2 != null) {
            Point mDisplaySize2 = new Point();
            windowManager2.getDefaultDisplay().getRealSize(mDisplaySize2);
            mSurfaceWidth = mDisplaySize2.x;
        }

        // Example on 1920x1080: mode 3 gives 1080/3*4 = 1440x1080, and mode 2 gives 1080/9*16 =
        // 1920x1080. Dividing first with integers can drop a few pixels when the height is not a
        // multiple of 3 or 9.
        if (videoScale != 1) {
            if (videoScale == 0) {
                int widthVideo = videoView.getVideoWidth();
                int heightVideo = videoView.getVideoHeight();
                if (widthVideo <= 0 || heightVideo <= 0) {
                    // 视频尺寸未知时不调整
                    mSurfaceHeight = 0;
                    mSurfaceWidth = 0;
                } else {
                    // Example on 1920x1080 with a 640x480 video: fitHeight = 1920*480/640 = 1440 >
                    // 1080, so the width becomes 640*1080/480 = 1440, giving 1440x1080. A 1280x720
                    // video fits exactly, neither branch applies and the size is zeroed, so the
                    // layout is left as is.
                    int fitHeight = mSurfaceWidth * heightVideo / widthVideo;
                    int fitWidth = widthVideo * mSurfaceHeight / heightVideo;
                    if (fitHeight > mSurfaceHeight) {
                        mSurfaceWidth = fitWidth;
                    } else if (fitWidth > mSurfaceWidth) {
                        mSurfaceHeight = fitHeight;
                    } else {
                        mSurfaceHeight = 0;
                        mSurfaceWidth = 0;
                    }
                }
            } else if (videoScale == 3) {
                mSurfaceWidth = mSurfaceHeight / 3 * 4;
            } else if (videoScale == 2) {
                mSurfaceWidth = mSurfaceHeight / 9 * 16;
            } else {
                mSurfaceHeight = 0;
                mSurfaceWidth = 0;
            }
        }

        if (mSurfaceWidth > 0 && mSurfaceHeight > 0) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoView.getRenderView().getView().getLayoutParams();
            lp.width = mSurfaceWidth;
            lp.height = mSurfaceHeight;
            videoView.getRenderView().getView().setLayoutParams(lp);
        }
    }

    /**
     * Positions under 3000 ms are not offered. A 10-second RxJava timer runs
     * DismissTimeoutDialogAction on the main thread. Its subscription goes to both buttons: the
     * cancel-labelled button gets UnsubscribeDialogListener and the ok-labelled button gets
     * ResumeConfirmListener with the progress and episode.
     */
    public final void showTimeoutDialog(String message, int progress, int episode) {
        if (progress < 3000) {
            return;
        }
        Subscription subscription = Observable.timer(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DismissTimeoutDialogAction(this));
        if (timeoutDialog == null || !timeoutDialog.isShowing()) {
            MessageDialog.Builder builder = new MessageDialog.Builder(context);
            builder.setTitle(R.string.tips);
            builder.message = message;
            builder.setPositiveButton(R.string.cancel_str,
                    new UnsubscribeDialogListener(subscription));
            builder.setNegativeButton(R.string.ok_str,
                    new ResumeConfirmListener(this, subscription, progress, episode));
            timeoutDialog = builder.create();
        }
        if (!timeoutDialog.isShowing()) {
            timeoutDialog.show();
        }
    }

    /**
     * 缓冲区速度监听
     */
    public final void startSpeedMonitor() {
        loadingView.setVisibility(View.VISIBLE);
        bufferView.setText("0%");
        if (speedTimer != null) {
            if (speedTask != null) {
                speedTask.cancel();
            }
        }
        lastTrafficKb = getTotalRxKb();
        lastTrafficTime = System.currentTimeMillis();

        speedTask = new SpeedTask();
        // 启动定时任务，立即执行，每隔1秒执行一次
        speedTimer.schedule(speedTask, 0, 1000);
    }

    /**
     * 显示视图
     */
    public final void showMediaControls() {
        mediaControlLayout.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * 菜单设置对话框
     */
    public class SettingsDialog extends Dialog {

        public TextView titleView;
        public ArrayAdapter<String> listAdapter;
        /**
         * 开机自启动
         */
        public ToggleButton powerToggle;
        public ListView itemList = null;
        public LayoutInflater inflater = null;

        public SettingsDialog(Context context, int theme) {
            super(context, theme);
            Player.this.context = context;

        }

        @Override
        public void onCreate(Bundle paramBundle) {
            super.onCreate(paramBundle);
            setContentView(R.layout.msettings_dialog);
            titleView = (TextView) findViewById(R.id.play_dialog_title);
            /**
             * 开机自启动
             */
            powerToggle = (ToggleButton) findViewById(R.id.settings_toggleButton);
            powerToggle.setVisibility(View.VISIBLE);
            // The toggle mirrors "power_boot", which defaults to off.
            boolean powerBoot = sp.getBoolean("power_boot", false);
            if (powerBoot) {
                powerToggle.setChecked(true);
            } else {
                powerToggle.setChecked(false);
            }
            powerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        sp.edit().putBoolean("power_boot", true).commit();
                        System.out.println("mTtrue");
                    } else {
                        // Turning auto-start off also resets the default entrance to 0.
                        sp.edit().putBoolean("power_boot", false).commit();
                        CommonHelper.putInt(sp, "default_entrance_setting", 0);
                        System.out.println("mTfalse");
                    }
                }

            });

            RelativeLayout powerBootLine = (RelativeLayout) findViewById(R.id.settings_toggleButton_line);
            // Tapping the row flips the toggle, which fires the checked listener above and so
            // persists the change.
            powerBootLine.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (powerToggle.isChecked()) {
                        powerToggle.setChecked(false);
                        System.out.println("msfalse");
                    } else {
                        powerToggle.setChecked(true);
                        System.out.println("mstrue");
                    }
                }
            });
            itemList = (ListView) findViewById(R.id.lvListItem);
            titleView.setText(R.string.auto_start);

            inflater = LayoutInflater.from(Player.this.context);
            inflater.inflate(R.layout.single_selection_list_item, null);

            List<String> items = new ArrayList<String>();
            items.add(Player.this.getResources().getString(R.string.to_choice));
            items.add(Player.this.getResources().getString(R.string.auto_into_live));
            items.add(Player.this.getResources().getString(R.string.auto_into_vod));
            items.add(Player.this.getResources().getString(R.string.auto_into_serials));
            listAdapter = new ArrayAdapter<String>(Player.this.context, R.layout.single_selection_list_item, R.id.ctvListItem, items);
            itemList.setAdapter(listAdapter);
            itemList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // The stored entrance index matches the item order: choose, live, vod, serials. It is
            // both scrolled to and checked.
            int entrance = sp.getInt("default_entrance_setting", 0);
            itemList.setSelection(entrance); //默认选择第几个
            itemList.setItemChecked(entrance, true);
            itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {

                    // The clicked position is stored as the entrance. Positions outside 0 to 3 are
                    // ignored.
                    if (position == 0) {
                        CommonHelper.putInt(sp, "default_entrance_setting", 0);
                        SecurityUtils.showToast(context, getString(R.string.send_success), Toast.LENGTH_SHORT);
                    } else if (position == 1) {
                        CommonHelper.putInt(sp, "default_entrance_setting", 1);
                        SecurityUtils.showToast(context, getString(R.string.send_success), Toast.LENGTH_SHORT);
                    } else if (position == 2) {
                        CommonHelper.putInt(sp, "default_entrance_setting", 2);
                        SecurityUtils.showToast(context, getString(R.string.send_success), Toast.LENGTH_SHORT);
                    } else if (position == 3) {
                        CommonHelper.putInt(sp, "default_entrance_setting", 3);
                        SecurityUtils.showToast(context, getString(R.string.send_success), Toast.LENGTH_SHORT);
                    }
                }
            });

        }

        @Override
        public void onStop() {
            super.onStop();
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    this.dismiss();
                    return true;
            }

            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * 网络速度统计任务
     */
    public class SpeedTask extends TimerTask {
        @Override
        public void run() {
            long total_kb = getTotalRxKb();
            long now = System.currentTimeMillis();
            double speed;
            try {
                // Rate in KB/s = KB received × 1000 / ms elapsed, in long arithmetic, so the
                // fraction is dropped before rounding. Example: 512 KB in 1000 ms gives 512.0
                // KB/s. If no time has elapsed, the division throws and is caught, giving 0.0.
                speed = (total_kb - Player.this.lastTrafficKb) * 1000 / (now - Player.this.lastTrafficTime);
            } catch (Exception e) {
                e.printStackTrace();
                speed = 0.0;
            }

            BigDecimal bigDecimal = new BigDecimal(speed);
            speed = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            // The baseline moves to this sample, so the next tick measures only the following
            // interval.
            lastTrafficTime = now;
            lastTrafficKb = total_kb;

            Message msg = speedHandler.obtainMessage();
            msg.what = 100;
            // 1GB > size > 1MB
            if (speed >= 1024) {
                bigDecimal = new BigDecimal(speed / 1024);
                speed = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                msg.obj = String.valueOf(speed) + " M/s";
            }
            // size < 1MB
            else {
                msg.obj = String.valueOf(speed) + " KB/s";
            }
            speedHandler.sendMessage(msg);
        }

    }

    /**
     * Returns 0 when per-uid receive statistics are unsupported. Otherwise it returns all bytes
     * received by the device divided by 1024, truncated to whole KB.
     */
    public final long getTotalRxKb() {
        if (TrafficStats.getUidRxBytes(getApplicationInfo().uid) == TrafficStats.UNSUPPORTED) {
            return 0;
        }
        return TrafficStats.getTotalRxBytes() / 1024;
    }

    /**
     * True only when the global SecurityUtils.currentType is exactly "serials".
     */
    public final boolean isSeriesMode() {
        if ("serials".equals(SecurityUtils.currentType)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when the global SecurityUtils.currentType is exactly "vod".
     */
    public final boolean isVodMode() {
        if ("vod".equals(SecurityUtils.currentType)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 回到上次播放位置
     */
    public void resumePlayback() {
        seeking = false;
        if (videoView != null && seekBar != null && seekBar.getMax() > 100 && seekPosition > 0 && seekPosition <= seekBar.getMax()) {
            if (videoView != null) {
                videoView.pause();
            }
            videoView.seekTo(seekPosition);
            if (videoView != null) {
                videoView.start();
            }
            pendingSeekOffset = 0;
            seekPosition = 0;
        }
        if (playbackHandler != null) {
            playbackHandler.removeMessages(2);
            Message message = playbackHandler.obtainMessage();
            message.what = 2;
            playbackHandler.sendMessage(message);
        }
    }

    /**
     * 频道信息处理
     */
    public class PlayerHandler extends Handler {

        public PlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                /**
                 * 收到切换台的消息
                 */
                case 1:
                    channelNumberLayout.setVisibility(View.INVISIBLE);
                    playChannel();
                    showChannelInfo();
                    break;
                /**
                 * 隐藏频道信息
                 */
                case 3:
                    infoBar.setVisibility(View.GONE);
                    break;
                case 2000:
                    channelNumberLayout.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    /**
     * Starts the player and sends a what 2 to begin the one-second refresh loop.
     */
    public void startPlayback() {
        videoView.start();
        playbackHandler.sendEmptyMessage(2);
    }

    /**
     * Removes any pending hide first, so a repeated call shows the bar for a full two seconds. It
     * uses the same channelNumber guard as playChannel, and an empty name leaves the bar hidden.
     */
    public void showChannelInfo() {
        infoHandler.removeMessages(3);
        if (this.channelList == null || this.channelNumber > this.channelList.size() || this.channelNumber <= 0) {
            return;
        }
        String name = this.channelList.get(this.channelIndex).get("name");
        String urlpic = this.channelList.get(this.channelIndex).get("pic");
        String info = this.channelList.get(this.channelIndex).get("info");
        if (!name.equals("")) {
            channelNameView.setText(name);

            // Picasso loads the picture URL with the default icon as both placeholder and error
            // image. Without a URL, the default icon is rounded with radius 30 and shown directly.
            if (!TextUtils.isEmpty(urlpic)) {
                Picasso.with(context)
                        .load(urlpic)
                        .placeholder(R.drawable.default_icon)
                        .error(R.drawable.default_icon)
                        .into(infoImage);
            } else {
                Bitmap bitmap = AppUtils.roundBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_icon), 30.0F);
                infoImage.setImageBitmap(bitmap);
            }
            if (isSeriesMode()) {
                seriesNumView.setText(this.seriesList.get(this.seriesIndex).get("seriesName"));
            }
            infoView.setText(info);
            infoBar.setVisibility(View.VISIBLE);
            Message message = infoHandler.obtainMessage(3);
            infoHandler.sendMessageDelayed(message, 2000);
        }


    }

}
