/*
 * Plays live TV channels full screen and runs every overlay around the player: a slide-in channel
 * list with a category panel, a menu panel opened by long press or MENU, typed channel numbers, an
 * info bar, a receive-rate readout and child-lock code dialogs. Server replies arrive on
 * messageHandler. Message 6 carries category XML, which parseCatData reads before
 * loadChannelsByCategory fetches that category's channel XML on a worker thread and posts it back
 * as message 7. The first such load after a category fetch posts message 1, which plays the saved
 * channel. playChannel decodes the stored URL, rewrites one path segment with the session token
 * taken from the channel XML, starts VideoPlayerIJK and records the channel in the recent_live
 * table. Two lists are shared: allChannels is what the list panel loads, channels is what typed
 * numbers and up/down index, and channels is refilled from allChannels at the points where
 * playback should follow the list.
 */
package com.ixridex.master.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.db.IptvDbHelper;
import app.database.dao.ChildLockDao;
import app.database.dao.LiveFavDao;
import app.ui.MessageDialog;
import app.player.listener.DismissClickListener;
import app.player.listener.ExitDialogClickListener;
import app.player.listener.FavLockLongClickListener;
import app.player.listener.LiveChannelClickListener;
import app.player.listener.LiveChannelSelectListener;
import app.player.listener.LiveCategoryClickListener;
import app.player.listener.LiveCategoryFetchThread;
import app.player.listener.LiveCategoryKeyListener;
import app.player.listener.LiveCategorySelectListener;
import app.player.listener.LiveConfirmClickListener;
import app.player.listener.LiveMenuItemClickListener;
import app.player.listener.LivePlayerEventListener;
import app.player.listener.RootChangePasswordClickListener;
import app.util2.SecurityUtils;
import app.core.AppUtils;
import app.util.CommonHelper;

import com.bumptech.glide.Glide;
import com.ixridex.master.LoadLibrary;
import com.ixridex.master.R;
import com.ixridex.master.ijk.VideoPlayerIJK;
import com.ixridex.master.view.CustomListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Passes itself to every listener object it creates, and the state those listeners share is kept
 * in public fields; channel numbers are 1-based, while channelIndex is the matching 0-based
 * position in channels.
 */
public class LivePlayerActivity extends Activity {
    /**
     * Static, so it holds the last URL built by playChannel across instances: first the decoded
     * text, then the version with its rewritten path segment.
     */
    public static String playUrl;
    /**
     * Set by the long-click listener so that the ACTION_UP ending the same press is swallowed by
     * the touch listener instead of also toggling the channel list.
     */
    public boolean longPressed;
    public RelativeLayout rootLayout;
    public RelativeLayout channelListLayout;
    public CustomListView channelListView;
    public ListView categoryListView;
    public RelativeLayout menuLayout;
    public CustomListView menuListView;
    public RelativeLayout infoBarLayout;
    public TextView infoBarNumText;
    public ImageView infoBarImage;
    public TextView infoBarChannelText;
    public TextView infoBarInfoText;
    public TextView categoryNameText;
    public TextView flowRateText;
    public View loadingView;
    public TextView bufferText;
    public TextView favCategoryText;
    public TextView recentCategoryText;
    public RelativeLayout channelNumberLayout;
    public TextView channelNumberText;
    public RelativeLayout categoryLayout;
    public Context context;
    public SharedPreferences preferences = null;
    public String longPressedUrl;
    public String channelName;
    /**
     * 1-based number of the channel to play; playChannel accepts it only in the range
     * 1..channels.size(), and digit keys build it up to four digits.
     */
    public int channelNumber;
    /**
     * 0-based index into channels of the channel that plays; playChannel sets it to channelNumber
     * - 1, and showChannelInfo reads it.
     */
    public int channelIndex = 0;
    /**
     * Index into categories for a server category, or -1 for favorites and -2 for recently played;
     * the adapters and key handlers branch on these two sentinels.
     */
    public int categoryIndex;
    /**
     * Captured while the activity object is being built, which happens on the main thread, so
     * overlayHandler created from it runs its messages there.
     */
    public Looper looper = Looper.myLooper();
    public VideoPlayerIJK videoPlayer;
    public ToggleButton settingsToggle;
    /**
     * Null until parseCatData runs, which is why CategoryAdapter.getCount returns 0 for a null
     * list.
     */
    public List<Map<String, String>> categories;
    public ChannelAdapter channelAdapter = null;
    public CategoryAdapter categoryAdapter = null;
    public String enteredCode;
    public String serialNumber;
    /**
     * Received kilobytes at the last rate sample; SpeedTimerTask subtracts it from the current
     * count.
     */
    public long lastRxBytes = 0L;
    /**
     * Wall-clock time in ms of the last rate sample, the divisor's base in SpeedTimerTask.
     */
    public long lastSpeedTime = 0L;

    /**
     * The list playback indexes; typed numbers and up/down refer to positions in it.
     */
    public List<Map<String, String>> channels = new ArrayList<Map<String, String>>();
    /**
     * The list the panel loads; loadFavorites and loadRecent replace the object, while
     * parseChannelData clears and refills it in place.
     */
    public List<Map<String, String>> allChannels = new ArrayList<Map<String, String>>();
    public List<Map<String, Object>> menuItems;
    public SimpleAdapter menuAdapter;
    public int[] menuIcons;
    public String[] menuTitles;
    public String longPressedName;
    public String categoryUrl;
    public String categoryParams;
    public long pauseClickCount = 0L;
    public int previousCategoryIndex = 0;
    /**
     * Tick counter for hideRunnable; it starts at 3 so a run before any resetHideTimer hides
     * sooner.
     */
    public int idleSeconds = 3;
    /**
     * Read once from preferences in onCreate; when false, no lock check or lock icon applies.
     */
    public boolean childLockEnabled = false;
    /**
     * Code compared against when no user_code has been stored.
     */
    public String defaultCode = "0000";
    public String lockCode;
    public int savedIndex = 0;
    /**
     * Target index of an up/down step, kept in a field because the code dialog's OK listener reads
     * it after the key handler has returned.
     */
    public int nextIndex;
    /**
     * Category to restore, read from preferences in message 6 and written back in onDestroy; the
     * ENTER key and the touch listener reopen the list on it.
     */
    public int lastCategoryIndex;
    /**
     * 1-based channel to restore and to highlight in the list; default 1.
     */
    public int savedChannelNumber = 1;
    /**
     * True when key focus is meant to be in the channel list rather than the category panel; LEFT
     * clears it and RIGHT sets it.
     */
    public boolean channelListFocused;
    /**
     * Fields rather than locals so the nested OK listener of the change-code dialog can read the
     * three boxes.
     */
    public EditText oldPasswordEdit, newPasswordEdit, newPasswordConfirmEdit;
    public RadioButton firstRadio, secondRadio;
    /**
     * The value the change-code dialog requires in its first box before a new lock code is stored.
     */
    public String rootPassword = "7816";
    /**
     * Points at the code box of the most recently shown lock dialog; isLockCodeValid reads it.
     */
    public EditText codeEdit;
    /**
     * Set when categories arrive so that only the channel load that follows triggers automatic
     * playback.
     */
    public boolean autoPlayPending;
    /**
     * Result of the last downloadText call, reset to null at the start of each call.
     */
    public String responseText;
    /**
     * Created with the no-argument constructor during construction, so it is bound to the main
     * thread; worker threads and SpeedTimerTask post here to touch views. Codes: 100 rate text, 1
     * play saved channel, 2 server error, 5 no account, 6 category XML, 7 channel XML.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Sent once a second by SpeedTimerTask from the timer thread with the formatted rate
            // as obj.
            if (msg.what == 100) {
                flowRateText.setText(msg.obj.toString());
            } else if (msg.what == 1) {
                if ("Expired".equalsIgnoreCase(null)) {
                    SecurityUtils.showToast(context, getString(R.string.Account_expired), 1);
                    returnToMainActivity();
                    return;
                }
                // A saved favorites or recent category was loaded as category 0 in message 6, so
                // its real list is swapped into allChannels here before it is copied into
                // channels.
                if (lastCategoryIndex == -1) {
                    loadFavorites();
                } else if (lastCategoryIndex == -2) {
                    loadRecent();
                }
                // Playback now follows the freshly loaded list; later browsing in the panel
                // changes allChannels but not channels.
                channels.clear();
                channels.addAll(allChannels);
                // With the child lock on, the check looks at the saved channel, the one that plays. A
                // locked one needs the code dialog to be confirmed before anything plays.
                if (childLockEnabled) {
                    ChildLockDao childLockDao = ChildLockDao.getInstance(context);
                    // Guards the get below: savedChannelNumber must be 1..size, otherwise only a
                    // toast is shown and nothing plays.
                    if (channels != null && savedChannelNumber <= channels.size() && savedChannelNumber > 0) {
                        // A locked channel shows the code dialog, and any playback is left to the
                        // dialog's confirm listener.
                        if (childLockDao.isLocked(channels.get(savedChannelNumber - 1).get("name"))) {
                            MessageDialog.Builder builder = new MessageDialog.Builder(LivePlayerActivity.this);
                            View view = getLayoutInflater().inflate(R.layout.lock_code_input_dialog, null);
                            TextView clearCodeTV = view.findViewById(R.id.codeTV);
                            clearCodeTV.setOnClickListener(new RootChangePasswordClickListener(LivePlayerActivity.this));
                            codeEdit = view.findViewById(R.id.codeET);
                            builder.title = getResources().getString(R.string.input_password);
                            builder.contentView = view;
                            builder.setPositiveButton(R.string.ok_str, new LiveConfirmClickListener(LivePlayerActivity.this));
                            builder.setNegativeButton(R.string.cancel_str, new DismissClickListener());
                            MessageDialog dialog = builder.create();
                            dialog.show();
                            // The dialog is resized after show(); each side is 40% of the display,
                            // so a 1920x1080 screen gives 768x432, with the background dimmed to
                            // 0.6.
                            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                            Display display = getWindowManager().getDefaultDisplay();
                            params.dimAmount = 0.6f;
                            params.width = (int) (display.getWidth() * 0.4);
                            params.height = (int) (display.getHeight() * 0.4);
                            CommonHelper.applyWindowParams(dialog, params, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        } else {
                            channelNumber = savedChannelNumber;
                            playChannel(true);
                            showChannelInfo();
                        }
                    } else {
                        SecurityUtils.showToast(context, R.string.no_this_channel, Toast.LENGTH_LONG);
                    }
                } else {
                    channelNumber = savedChannelNumber;
                    playChannel(true);
                    showChannelInfo();
                }
            } else if (msg.what == 2) {
                AppUtils.dismissProgressDialog();
                SecurityUtils.showToast(context, R.string.server_connect_error, Toast.LENGTH_LONG);
                returnToMainActivity();
            } else if (msg.what == 5) {
                SecurityUtils.showToast(context, R.string.no_account, Toast.LENGTH_LONG);
            } else if (msg.what == 6) {
                // A null obj means no category text, and the progress dialog stays up.
                if (msg.obj != null) {
                    parseCatData(msg.obj.toString());
                    // A new adapter is built because the one made in onCreate was bound to the
                    // still-null categories list.
                    categoryAdapter = new CategoryAdapter(LivePlayerActivity.this, categories);
                    categoryListView.setAdapter(categoryAdapter);
                    lastCategoryIndex = preferences.getInt("LastPlayCategoryFocus", 0);
                    categoryIndex = lastCategoryIndex;
                    savedChannelNumber = preferences.getInt("LastPlayChannelNum", 1);

                    if (categories.size() > 0) {
                        autoPlayPending = true;
                        // Favorites (-1) and recent (-2) have no server id, so category 0 is
                        // fetched; with a saved -2, category 0 loads first and message 1 then
                        // calls loadRecent.
                        int index = categoryIndex <= -1 ? 0 : categoryIndex;
                        categoryNameText.setText(categories.get(index).get("name"));
                        loadChannelsByCategory(categories.get(index).get("id"));
                    } else {
                        // With no categories nothing is fetched or played; only the progress
                        // dialog is closed.
                        AppUtils.dismissProgressDialog();
                    }
                }
            } else if (msg.what == 7) {
                if (msg.obj != null) {
                    parseChannelData(msg.obj.toString());
                    AppUtils.dismissProgressDialog();
                    int count = allChannels.size();
                    channelAdapter = new ChannelAdapter(LivePlayerActivity.this, allChannels);
                    channelListView.setAdapter(channelAdapter);
                    // Highlight the saved row only when the loaded category is the restored one,
                    // since the number would point elsewhere in another category.
                    if (categoryIndex == lastCategoryIndex) {
                        channelAdapter.setSelectedIndex(savedChannelNumber - 1);
                    }
                    // Cleared before posting message 1 so later category loads from the panel only
                    // refresh the list and do not start playback.
                    if (autoPlayPending) {
                        autoPlayPending = false;
                        messageHandler.sendEmptyMessage(1);
                    }
                }
            }
            super.handleMessage(msg);
        }
    };
    public SpeedTimerTask speedTask;
    public Timer speedTimer = new Timer();
    public long lastBackPressTime = 0L;
    public Handler uiHandler = new Handler();
    /**
     * Ticks once a second and hides the channel list and category panel when more than five ticks
     * pass idle. After resetHideTimer, the first run is at 5 s with idleSeconds 0; it counts 1..6
     * over the next runs and hides on the run at about 11 s. Once it hides, it does not repost
     * itself until resetHideTimer is called again.
     */
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (idleSeconds > 5) {
                idleSeconds = 0;
                if (channelListLayout.getVisibility() == View.VISIBLE) {
                    startExitAnimation(channelListLayout);
                    channelListLayout.setVisibility(View.GONE);
                    categoryLayout.setVisibility(View.GONE);
                    categoryLayout.clearFocus();
                    channelListView.clearFocus();
                }
            } else {
                idleSeconds = idleSeconds + 1;
                uiHandler.postDelayed(hideRunnable, 1000);
            }
        }
    };
    public Handler overlayHandler;

    /**
     * Static helper taking the activity explicitly; it hides the loading overlay and stops the
     * rate task started by startLoading.
     */
    public static void hideLoadingView(LivePlayerActivity activity) {
        activity.loadingView.setVisibility(View.GONE);
        if (activity.speedTimer != null && activity.speedTask != null) {
            activity.speedTask.cancel();
        }
    }

    /**
     * Refills allChannels from channel XML in document order. Attributes are read by position, not
     * name: 0 is name, 1 url, 2 pic, so the server must keep that order. On a parse error the
     * channels read so far stay in the list.
     */
    private void parseChannelData(String responseData) {
        allChannels.clear();
        Map<String, String> channel;
        ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(responseData.getBytes());
        try {
            XmlPullParser tXmlParser = Xml.newPullParser();
            tXmlParser.setInput(tInputStringStream, "UTF-8");
            int event = tXmlParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (tXmlParser.getName().equals("md")) {
                            // The md element's text becomes the global session token used by
                            // playChannel to rebuild the URL and build the player option string.
                            SecurityUtils.mdToken = tXmlParser.nextText();
                        } else if (tXmlParser.getName().equals("channel")) {
                            channel = new HashMap<String, String>();
                            channel.put("name", tXmlParser.getAttributeValue(0));
                            channel.put("url", tXmlParser.getAttributeValue(1));
                            channel.put("pic", tXmlParser.getAttributeValue(2));
                            allChannels.add(channel);
                        }
                        break;
                    default:
                        break;
                }
                event = tXmlParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new categories list from category elements, reading attribute 0 as the display name
     * and 1 as the id sent to loadChannelsByCategory; on a parse error the entries read so far are
     * kept.
     */
    private void parseCatData(String responseText) {
        categories = new ArrayList<>();
        ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(responseText.getBytes());
        try {
            XmlPullParser tXmlParser = Xml.newPullParser();
            tXmlParser.setInput(tInputStringStream, "UTF-8");
            int event = tXmlParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (tXmlParser.getName().equals("category")) {
                            Map<String, String> category;
                            category = new HashMap<>();
                            category.put("name", tXmlParser.getAttributeValue(0));
                            category.put("id", tXmlParser.getAttributeValue(1));
                            categories.add(category);
                        }
                        break;
                    default:
                        break;
                }
                event = tXmlParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the info bar for the current channel for 2 s. Removing message 3 first means a second
     * call within 2 s restarts the timer rather than letting the earlier hide cut it short.
     */
    public void showChannelInfo() {
        overlayHandler.removeMessages(3);
        // 执行显示频道信息操作
        if (channels != null && channelNumber <= channels.size() && channelNumber > 0) {
            String name = channels.get(channelIndex).get("name");
            String pic = channels.get(channelIndex).get("pic");
            // Entries built by parseChannelData and loadRecent have no info key, so desc is null
            // for them.
            String desc = channels.get(channelIndex).get("info");
            if (!name.equals("")) {
                infoBarNumText.setText(CommonHelper.newStringBuilder("").append(channelNumber).toString());
                infoBarChannelText.setText(name);
                if (!TextUtils.isEmpty(pic)) {
                    Glide.with(context).load(pic).placeholder(R.drawable.default_icon).error(R.drawable.default_icon).skipMemoryCache(true).into(infoBarImage);
                } else {
                    // Without a picture URL the default icon is decoded and rounded with a radius
                    // of 30 px.
                    Bitmap bitmapRes = AppUtils.roundBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_icon), 30f);
                    infoBarImage.setImageBitmap(bitmapRes);
                }
                infoBarInfoText.setText(desc);
                infoBarLayout.setVisibility(View.VISIBLE);
                overlayHandler.sendMessageDelayed(overlayHandler.obtainMessage(3), 2000);
            }
        }
    }

    /**
     * allChannels now refers to the DAO's own items list, not a copy. categoryIndex is not changed
     * here; the caller sets it to -1.
     */
    public final void loadFavorites() {
        LiveFavDao favDao = LiveFavDao.getInstance(context);
        favDao.loadItems();
        allChannels = favDao.items;
        channelAdapter = new ChannelAdapter(LivePlayerActivity.this, allChannels);
        channelListView.setAdapter(channelAdapter);
        categoryAdapter.setSelectedIndex(categoryIndex);
        categoryNameText.setText(getResources().getString(R.string.favoritions));
    }

    /**
     * Fetches one category's channel XML off the main thread and posts it as message 7, or message
     * 2 on any failure. The request parameter is mac|password|live|id, encrypted by the native
     * library and then URL-encoded.
     */
    public void loadChannelsByCategory(final String cateID) {
        if (!isNetworkConnected()) {
            SecurityUtils.showToast(context, R.string.network_connect_error, Toast.LENGTH_LONG);
            return;
        }
        AppUtils.showProgressDialog(context);
        new Thread() {
            @Override
            public void run() {
                try {
                    String params = SecurityUtils.getMacCode(context, serialNumber) + "|" + SecurityUtils.buildPassword(context, serialNumber) + "|live|" + cateID;
                    String encodedParams = URLEncoder.encode(LoadLibrary.encrypt_pm(params), "utf-8");
                    String channelsUrl = String.format(Locale.US, "%s/obtainbycat.php?params=%s", LoadLibrary.getHead(context), encodedParams);
                    // Bare ampersands in the reply would make the XML parser fail, so every & is
                    // escaped first; one already written as an entity becomes doubly escaped. A
                    // null reply throws here and ends up as message 2.
                    String response = downloadText(channelsUrl).replaceAll("&", "&amp;");
                    Message message = new Message();
                    message.what = 7;
                    message.obj = response;
                    messageHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 2;
                    messageHandler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Blocking GET; call it only off the main thread. Only a 200 reply sets responseText. On any
     * other code or exception, null is returned.
     */
    public String downloadText(String url) {
        responseText = null;
        try {
            URL uri = new URL(url);
            //获取URL的网络连接
            HttpURLConnection urlConn = (HttpURLConnection) uri.openConnection();
            // Only the connect step is limited to 5 s; the read loop below waits as long as the
            // stream stays open.
            urlConn.setConnectTimeout(5000);
            urlConn.setRequestMethod("GET");
            int responseCode = urlConn.getResponseCode();
            if (responseCode == 200) {
                InputStream inputStream = urlConn.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                baos.close();
                inputStream.close();
                // Decoded with the platform default charset, while the parsers later read the
                // bytes back as UTF-8.
                byte[] result = baos.toByteArray();//获取二进制数据
                responseText = new String(result);
            } else {
                System.out.println("Pull channel timeout===");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseText;
    }

    /**
     * True as soon as any network reported by getAllNetworkInfo is CONNECTED; flag is never set,
     * so every other path returns false.
     */
    public final boolean isNetworkConnected() {
        boolean flag = false;
        // 得到网络连接信息
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // 去进行判断网络是否连接
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Loads the ten most recently played channels, newest first (highest id first), and switches
     * to the recent category (-2).
     */
    public final void loadRecent() {
        SQLiteOpenHelper dbHelper = IptvDbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // limit 0,10 means offset 0, at most 10 rows; columns are looked up by name, so the
        // table's column order does not matter.
        Cursor cur = db.rawQuery("select * from recent_live order by id desc limit 0,10 ", null);
        Map<String, String> channel;
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();

        while (cur.moveToNext()) {
            channel = new HashMap<String, String>();
            String name = cur.getString(cur.getColumnIndex("name"));
            String picPath = cur.getString(cur.getColumnIndex("pic"));
            String uri = cur.getString(cur.getColumnIndex("url"));
            channel.put("name", name);
            channel.put("pic", picPath);
            channel.put("url", uri);
            items.add(channel);
        }
        cur.close();
        allChannels = items;
        categoryIndex = -2;
        channelAdapter = new ChannelAdapter(LivePlayerActivity.this, allChannels);
        channelListView.setAdapter(channelAdapter);
        categoryAdapter.setSelectedIndex(categoryIndex);
        categoryNameText.setText(getResources().getString(R.string.recently));
    }

    /**
     * Shows the loading overlay and restarts the once-a-second rate sampling from a fresh
     * baseline. A new SpeedTimerTask is made each time because a cancelled TimerTask cannot be
     * scheduled again on a Timer.
     */
    public final void startLoading() {
        loadingView.setVisibility(View.VISIBLE);
        bufferText.setText("Loading...0%");
        if (speedTimer != null && speedTask != null) {
            speedTask.cancel();
        }
        lastRxBytes = getTrafficKb();
        lastSpeedTime = System.currentTimeMillis();
        speedTask = new SpeedTimerTask();
        if (speedTimer != null) {
            // The first run comes at delay 0, so its elapsed time can be 0 ms; SpeedTimerTask
            // catches the division by zero and shows 0.
            speedTimer.schedule(speedTask, 0, 1000);
        }
    }

    /**
     * Received bytes for this app's uid in whole kilobytes, truncated; UNSUPPORTED (-1) is
     * reported as 0.
     */
    public final long getTrafficKb() {
        return TrafficStats.getUidRxBytes(getApplicationInfo().uid) == TrafficStats.UNSUPPORTED
                ? 0
                : (TrafficStats.getUidRxBytes(getApplicationInfo().uid) / 1024);
    }

    /**
     * Plays channels[channelNumber - 1]. With flag true, it also moves the visible list selection
     * and updates savedChannelNumber. Every call that gets past the range check also records the
     * channel as most recently played.
     */
    public final void playChannel(boolean flag) {
        // Out of range, or an empty list, gives a toast and nothing else, including no recent-list
        // update.
        if (channels == null || channels.size() <= 0 || channelNumber > channels.size() || channelNumber <= 0) {
            SecurityUtils.showToast(context, R.string.no_this_channel, Toast.LENGTH_LONG);
            return;
        }
        channelIndex = channelNumber - 1;
        if (channelIndex < 0) {
            channelIndex = 0;
        }
        if (flag) {
            // Only a visible list is scrolled, so a hidden list keeps its own position.
            if (channelListLayout.getVisibility() == View.VISIBLE) {
                channelListView.setSelection(channelIndex);
                channelAdapter.notifyDataSetChanged();
            }
            // In the recent category the played channel is re-inserted as newest below, so it
            // becomes item 1 of that list; saving its old position would point at a different row.
            if (categoryIndex == -2) {
                savedChannelNumber = 1;
            } else {
                savedChannelNumber = channelNumber;
            }
        }
        String url = channels.get(channelIndex).get("url");
        String urlhead = url.substring(0, 4);
        int decriptHead;
        // The first four characters are two hex bytes. With the header "0a14", hexCharValue gives
        // 0, 10, 1, 4, so the first key is (0 << 4) | 10 = 10 and the second is (1 << 4) | 4 = 20.
        int high1 = hexCharValue(urlhead.charAt(0)) << 4;
        int low1 = (hexCharValue(urlhead.charAt(1))) | high1;
        int high2 = hexCharValue(urlhead.charAt(2)) << 4;
        int low2 = (hexCharValue(urlhead.charAt(3))) | high2;
        decriptHead = low1;
        int aa_mmm_cc_bbb_fen = low2;
        String data = url.substring(4);
        int data_length = data.length();
        StringBuilder sb = new StringBuilder();

        // the two header bytes are XOR keys for even and odd characters, each advancing per use
        for (int i = 0; i < data_length / 2; i++) {
            if (i % 2 == 0) {
                int high = hexCharValue(data.charAt((i * (2) + 0))) << 4;
                int low = (hexCharValue(data.charAt(i * (2) + 0 + 1)));
                int c = high | low;
                char chars = (char) (c ^ decriptHead);
                decriptHead = decriptHead + 17;
                decriptHead = (decriptHead & 0xff);
                sb.append(chars);
            } else {
                int high = hexCharValue(data.charAt(i * (2) + 0)) << 4;
                int low = (hexCharValue(data.charAt(i * (2) + 0 + 1)));
                int c = high | low;
                char chars = (char) (c ^ aa_mmm_cc_bbb_fen);
                aa_mmm_cc_bbb_fen = aa_mmm_cc_bbb_fen + 18;
                aa_mmm_cc_bbb_fen = (aa_mmm_cc_bbb_fen & 0xff);
                sb.append(chars);
            }
        }
        playUrl = sb.toString();
        String budmrlinfo = playUrl;
        // The second-to-last slash-separated segment is replaced with
        // LoadLibrary.rebuildpu(segment, token). For "a/b/c/d" that is "c". split drops trailing
        // empty strings, so "a/b/" yields "a", and a URL with no slash throws here.
        String[] budmrlinfoarray = budmrlinfo.split("/");
        String path_mr = budmrlinfoarray[budmrlinfoarray.length - 2];
        // indexOf finds the first place the segment text occurs in the whole URL, and that place
        // is the one replaced.
        int s_index = budmrlinfo.indexOf(path_mr);
        int strLength = path_mr.length();
        String mdchange = SecurityUtils.mdToken;
        path_mr = LoadLibrary.rebuildpu(path_mr, mdchange);
        StringBuilder sbd = new StringBuilder(budmrlinfo);
        sbd.replace(s_index, s_index + strLength, path_mr);
        playUrl = sbd.toString();
        if (playUrl != null) {
            // Option string handed to the player with every play, carrying the session token from
            // the channel XML.
            String options = CommonHelper.newStringBuilder("md=").append(SecurityUtils.mdToken).toString();
            if (playUrl != null && !"".equals(playUrl)) {
                if (videoPlayer != null) {
                    videoPlayer.setVisibility(View.INVISIBLE);
                }
                startLoading();
                // The activity can be finishing when a delayed play message arrives, so playback
                // starts only while it is alive.
                if (context != null && !this.isDestroyed() && !isFinishing()) {
                    VideoPlayerIJK player = videoPlayer;
                    // An empty sourceUrl marks the first playback. Only then are the SurfaceView
                    // and its callback created and added, so later switches reuse that surface.
                    if (TextUtils.equals("", player.sourceUrl)) {
                        player.sourceUrl = playUrl;
                        player.hardwareDecode = true;
                        player.surfaceView = new SurfaceView(player.mContext);
                        player.surfaceView.getHolder().addCallback(player.new SurfaceCallback());
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                        player.surfaceView.setLayoutParams(layoutParams);
                        player.addView(player.surfaceView);
                        player.play(true, options);
                    } else {
                        player.sourceUrl = playUrl;
                        player.play(true, options);
                    }
                }
            }
        }
        if (channelNumber <= channels.size() && channelNumber > 0) {
            channelName = channels.get(channelIndex).get("name");
        }
        String name = channelName;
        String pic = channels.get(channelIndex).get("pic");
        String clickedUrl = channels.get(channelIndex).get("url");
        // An empty name skips the history write. The existing row for the same name is deleted
        // first, so the new row gets the highest id and loadRecent, which orders by id desc, lists
        // it first.
        if (!"".equals(channelName)) {
            SQLiteOpenHelper dbHelper_recents = IptvDbHelper.getInstance(context);
            SQLiteDatabase db_recents = dbHelper_recents.getWritableDatabase();
            Cursor cur_recents = db_recents.rawQuery("select name from recent_live where name=? ", new String[]{channelName});
            boolean result_re = cur_recents.moveToNext();
            cur_recents.close();
            if (result_re) {
                db_recents.execSQL("delete from recent_live where name =?", new String[]{channelName});
            }
            db_recents.execSQL("insert into recent_live(name,pic,url)values(?,?,?)", new Object[]{name, pic, clickedUrl});
        }
    }

    /**
     * Restarts the idle countdown for hideRunnable: the counter goes back to 0, any pending tick
     * is removed and the first tick is scheduled 5 s later.
     */
    public void resetHideTimer() {
        idleSeconds = 0;
        uiHandler.removeCallbacks(hideRunnable);
        uiHandler.postDelayed(hideRunnable, 5000);
    }

    /**
     * Only plays the exit animation; each caller hides the view itself right after.
     */
    public final void startExitAnimation(RelativeLayout channellistlayoutExit) {
        Animation animEnter = AnimationUtils.loadAnimation(this, R.anim.live_channellist_exit_anim);
        channellistlayoutExit.startAnimation(animEnter);
    }

    /**
     * Value of one hex digit, case-insensitive: 'B' becomes 'b', which is above '9', so it gives
     * 98 - 97 + 10 = 11, and '7' gives 7. Input is not checked, so 'g' gives 16.
     */
    public final int hexCharValue(char c) {
        if (Character.toLowerCase(c) > '9')
            return Character.toLowerCase(c) + (10 - 'a');
        else
            return Character.toLowerCase(c) - '0';
    }

    /**
     * Compares the typed code with the stored user_code, or with defaultCode if none is stored; it
     * is false when no code dialog has been shown yet.
     */
    private boolean isLockCodeValid() {
        lockCode = preferences.getString("user_code", defaultCode);
        return codeEdit != null && lockCode != null && lockCode.equals(codeEdit.getText().toString());
    }

    /**
     * A positive delay drops a pending play and hide and schedules message 1, which plays the typed
     * number after that delay. A delay of 0 only drops the pending hide. Either way the number
     * overlay is shown and message 2000 hides it 2 s later.
     */
    public final void showChannelNumber(int delay) {
        if (delay > 0) {
            overlayHandler.removeMessages(1);
            overlayHandler.removeMessages(2000);
            overlayHandler.sendMessageDelayed(overlayHandler.obtainMessage(1), delay);
        } else {
            overlayHandler.removeMessages(2000);
        }
        // For digit entry the play message (delay 2000) and the hide message (2000 ms) expire
        // together, so the overlay disappears as the typed number starts playing.
        channelNumberLayout.setVisibility(View.VISIBLE);
        overlayHandler.sendMessageDelayed(overlayHandler.obtainMessage(2000), 2000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.live_player);
        context = this;
        // keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Volume keys adjust the music stream the player uses, even when nothing is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        rootLayout = (RelativeLayout) findViewById(R.id.live_parents);
        channelListLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_ChannelList);

        channelListView = (CustomListView) findViewById(R.id.channel_list_listview);
        categoryListView = (ListView) findViewById(R.id.category_list_listview);

        menuLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_menuList);
        menuListView = (CustomListView) findViewById(R.id.menu_list_listview);

        infoBarLayout = (RelativeLayout) findViewById(R.id.re_infobar);
        infoBarNumText = (TextView) findViewById(R.id.tv_infobar_num);
        infoBarImage = (ImageView) findViewById(R.id.tv_infobar_img);
        infoBarChannelText = (TextView) findViewById(R.id.tv_infobar_channel_name);
        infoBarInfoText = (TextView) findViewById(R.id.tv_infobar_info);

        categoryNameText = (TextView) findViewById(R.id.channellist_layout_channeltype_txt);
        flowRateText = (TextView) findViewById(R.id.flow_rate);

        loadingView = findViewById(R.id.rl_loading);
        bufferText = (TextView) findViewById(R.id.tv_buffer);

        channelNumberLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_ChannelNumber);
        channelNumberText = (TextView) findViewById(R.id.TextView_ChannelNumber);

        categoryLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_Category_left);
        favCategoryText = (TextView) findViewById(R.id.tx_category_fav);
        recentCategoryText = (TextView) findViewById(R.id.tx_category_renent);

        channels = new ArrayList<Map<String, String>>();
        // categories is still null here, so this adapter shows no rows until message 6 installs a
        // new one.
        categoryAdapter = new CategoryAdapter(LivePlayerActivity.this, categories);
        categoryListView.setAdapter(categoryAdapter);

        channelListView.setOnItemClickListener(new LiveChannelClickListener(this));
        channelListView.setOnItemSelectedListener(new LiveChannelSelectListener(this));
        channelListView.setOnItemLongClickListener(new FavLockLongClickListener(this));
        categoryListView.setOnItemSelectedListener(new LiveCategorySelectListener(this));
        categoryListView.setOnItemClickListener(new LiveCategoryClickListener(this));
        categoryListView.setOnKeyListener(new LiveCategoryKeyListener(this));

        channelListView.clearFocus();
        // Sets how many channel rows the custom list shows.
        channelListView.setVisibleItemCount(10);

        // If the native player libraries fail to load, the activity finishes; the rest of onCreate
        // still runs, since finish() only schedules the close.
        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        } catch (Exception ex) {
            finish();
        }

        videoPlayer = (VideoPlayerIJK) findViewById(R.id.ijk_player);
        videoPlayer.setListener(new LivePlayerEventListener(this));

        preferences = getSharedPreferences("masterIPTV", Context.MODE_PRIVATE);
        // The serial is stored AES-encrypted; if decrypting fails, the stored text stays in
        // serialNumber and is used as it is for requests.
        serialNumber = preferences.getString("sharedSN", "").trim();

        if (!serialNumber.equals("")) {
            try {
                serialNumber = SecurityUtils.decryptAes(serialNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Handles timed overlay hides (2000, 3) and the delayed play of a typed number (1) on the
        // main looper.
        overlayHandler = new ChannelNumberHandler(looper);

        childLockEnabled = preferences.getBoolean("isOpenChildLock", false);

        // Without a network, the category fetch is not started and the user is sent back to the
        // main screen.
        if (isNetworkConnected()) {
            AppUtils.showProgressDialog(context);
            // 获取分类列表
            new LiveCategoryFetchThread(this).start();
        } else {
            SecurityUtils.showToast(context, R.string.network_connect_error, Toast.LENGTH_LONG);
            returnToMainActivity();
        }

        // Icons and titles are paired by index; the loop runs over menuIcons.length, so menuTitles
        // needs at least as many entries in the same order.
        menuIcons = new int[]{
                R.drawable.pause,
                R.drawable.favoritos22,
                R.drawable.menu_clear,
                R.drawable.auto_icon,
                R.drawable.locked,};

        menuTitles = new String[]{
                getString(R.string.pause),
                getString(R.string.clear_fav),
                getString(R.string.clear_record),
                getString(R.string.auto_start),
                getString(R.string.child_lock),
        };

        menuItems = new ArrayList<>();
        for (int i = 0; i < menuIcons.length; i++) {
            Map<String, Object> listItem = new HashMap<>();
            listItem.put("image", menuIcons[i]);
            listItem.put("title", menuTitles[i]);
            menuItems.add(listItem);
        }

        // Binds each map's title to menu_Name and its image to menu_img in menu_list_item.
        menuAdapter = new SimpleAdapter(context, menuItems, R.layout.menu_list_item,
                new String[]{"title", "image"}, new int[]{R.id.menu_Name, R.id.menu_img});

        menuListView.setAdapter(menuAdapter);
        menuListView.setOnItemClickListener(new LiveMenuItemClickListener(this));

        favCategoryText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // loadFavorites leaves categoryIndex untouched, so it is set to -1 after the list
                // loads.
                loadFavorites();
                categoryIndex = -1;
            }
        });
        recentCategoryText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // loadRecent already sets categoryIndex to -2; the assignment repeats it.
                loadRecent();
                categoryIndex = -2;
            }
        });
        categoryNameText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the category name toggles the category panel; closing it returns focus
                // to the playing row.
                if (categoryLayout.getVisibility() == View.GONE) {
                    categoryLayout.setVisibility(View.VISIBLE);
                    categoryLayout.requestFocus();
                } else {
                    categoryLayout.setVisibility(View.GONE);
                    channelListView.requestFocus();
                    channelListView.setSelection(channelIndex);
                }
            }
        });

        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    // This ACTION_UP ends a long press that already opened or closed the menu, so
                    // the list is not toggled as well.
                    if (longPressed) {
                        longPressed = false;
                    } else {
                        if (menuLayout.getVisibility() == View.INVISIBLE && channelListLayout.getVisibility() == View.GONE) {
                            categoryIndex = lastCategoryIndex;
                            channelListLayout.setVisibility(View.VISIBLE);
                            channelListView.requestFocus();
                            if (categoryIndex == -1) {
                                loadFavorites();
                                channels.clear();
                                channels.addAll(allChannels);
                            } else if (categoryIndex == -2) {
                                loadRecent();
                                channels.clear();
                                channels.addAll(allChannels);
                            } else {
                                // A server category needs categories to be loaded, since the index
                                // is used directly.
                                categoryNameText.setText(categories.get(categoryIndex).get("name"));
                            }
                            // Here the adapter shows channels, the playing list, so its rows line
                            // up with savedChannelNumber.
                            channelAdapter = new ChannelAdapter(LivePlayerActivity.this, channels);
                            channelListView.setAdapter(channelAdapter);
                            channelListView.setSelection(savedChannelNumber - 1);
                            channelListFocused = true;
                            channelAdapter.setSelectedIndex(savedChannelNumber - 1);
                        } else {
                            channelListLayout.setVisibility(View.GONE);
                        }
                        if (menuLayout.getVisibility() == View.VISIBLE) {
                            startExitAnimation(menuLayout);
                            menuLayout.setVisibility(View.INVISIBLE);
                        }
                        if (categoryLayout.getVisibility() == View.VISIBLE) {
                            startExitAnimation(categoryLayout);
                            categoryLayout.setVisibility(View.GONE);
                        }
                    }
                }
                return false;
            }
        });

        // Closes the list panels and toggles the menu; it sets longPressed so the ACTION_UP of the
        // same press is ignored.
        rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longPressed = true;
                if (categoryLayout.getVisibility() == View.VISIBLE) {
                    startExitAnimation(categoryLayout);
                    categoryLayout.setVisibility(View.GONE);
                }
                if (channelListLayout.getVisibility() == View.VISIBLE) {
                    startExitAnimation(channelListLayout);
                    channelListLayout.setVisibility(View.GONE);
                }
                if (menuLayout.getVisibility() == View.INVISIBLE) {
                    Animation animEnter = AnimationUtils.loadAnimation(LivePlayerActivity.this, R.anim.live_channellist_enter_anim);
                    menuLayout.startAnimation(animEnter);
                    menuLayout.setVisibility(View.VISIBLE);
                    menuListView.requestFocus();
                } else {
                    startExitAnimation(menuLayout);
                    menuLayout.setVisibility(View.INVISIBLE);
                }
                return false;
            }
        });
    }

    public void onMenuUnavailable() {
    }

    /**
     * Saves the category and channel to restore next time, stops the rate timer, then releases the
     * native player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            uiHandler.removeCallbacks(hideRunnable);
            hideRunnable = null;
        }
        // Each value is committed on its own, so both are written before the player teardown
        // starts.
        preferences.edit().putInt("LastPlayCategoryFocus", lastCategoryIndex).commit();
        preferences.edit().putInt("LastPlayChannelNum", savedChannelNumber).commit();
        // The timer thread is stopped and the reference cleared; startLoading and hideLoadingView
        // check speedTimer for null.
        speedTimer.cancel();
        speedTimer = null;
        IjkMediaPlayer.native_profileEnd();
        if (videoPlayer != null) {
            if (videoPlayer.mediaPlayer != null) {
                // Detaching the display before reset and release keeps the native player from
                // drawing to a surface that is going away.
                videoPlayer.mediaPlayer.setDisplay(null);
                videoPlayer.mediaPlayer.reset();
                videoPlayer.mediaPlayer.release();
                videoPlayer.mediaPlayer = null;
            }
            videoPlayer.pause();
            if (videoPlayer.mediaPlayer != null) {
                videoPlayer.mediaPlayer.stop();
            }
            videoPlayer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // MENU acts like a long press: it closes the category and channel panels and toggles
            // the menu.
            case KeyEvent.KEYCODE_MENU:
                if (categoryLayout.getVisibility() == View.VISIBLE) {
                    startExitAnimation(categoryLayout);
                    categoryLayout.setVisibility(View.GONE);
                }
                if (channelListLayout.getVisibility() == View.VISIBLE) {
                    startExitAnimation(channelListLayout);
                    channelListLayout.setVisibility(View.GONE);
                }
                if (menuLayout.getVisibility() == View.INVISIBLE) {
                    Animation animEnter = AnimationUtils.loadAnimation(LivePlayerActivity.this, R.anim.live_channellist_enter_anim);
                    menuLayout.startAnimation(animEnter);
                    menuLayout.setVisibility(View.VISIBLE);
                    menuListView.requestFocus();
                } else {
                    startExitAnimation(menuLayout);
                    menuLayout.setVisibility(View.INVISIBLE);
                }
                return true;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // ENTER opens the list on the last category when no menu or list is showing; for a
                // server category it copies channels into allChannels so the list shows what
                // plays. When a panel is already open, the key is consumed and nothing else
                // happens.
                if (menuLayout.getVisibility() == View.INVISIBLE && channelListLayout.getVisibility() == View.GONE) {
                    categoryIndex = lastCategoryIndex;
                    channelListLayout.setVisibility(View.VISIBLE);
                    channelListView.requestFocus();
                    if (categoryIndex == -1) {
                        loadFavorites();
                        channels.clear();
                        channels.addAll(allChannels);
                    } else if (categoryIndex == -2) {
                        loadRecent();
                        channels.clear();
                        channels.addAll(allChannels);
                    } else {
                        categoryNameText.setText(categories.get(categoryIndex).get("name"));
                        allChannels.clear();
                        allChannels.addAll(channels);
                        channelAdapter = new ChannelAdapter(LivePlayerActivity.this, allChannels);
                        channelListView.setAdapter(channelAdapter);
                    }
                    channelListView.setSelection(savedChannelNumber - 1);
                    channelListFocused = true;
                    channelAdapter.setSelectedIndex(savedChannelNumber - 1);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                // With the list hidden, UP steps to the next channel and wraps from the last to
                // the first: with 20 channels, index 19 goes to 0. Nothing plays when channels
                // holds only one entry, but the key is still consumed.
                if (channelListLayout.getVisibility() == View.GONE && channels.size() > 0) {
                    nextIndex = channelIndex + 1;
                    if (nextIndex > channels.size() - 1) {
                        nextIndex = 0;
                    }
                    if (childLockEnabled) {
                        ChildLockDao childLockDao = ChildLockDao.getInstance(context);
                        // The lock is checked on the target channel, so a locked one needs the
                        // code before playback moves there.
                        if (childLockDao.isLocked(channels.get(nextIndex).get("name"))) {
                            MessageDialog.Builder builder = new MessageDialog.Builder(LivePlayerActivity.this);
                            View view = getLayoutInflater().inflate(R.layout.lock_code_input_dialog, null);
                            TextView clearCodeTV = view.findViewById(R.id.codeTV);
                            // The text link under the code box opens a dialog that replaces the
                            // stored lock code.
                            clearCodeTV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    MessageDialog.Builder builder = new MessageDialog.Builder(LivePlayerActivity.this);
                                    View view2 = getLayoutInflater().inflate(R.layout.lock_set_password_code_input_dialog, null);
                                    oldPasswordEdit = view2.findViewById(R.id.codeET_old);
                                    newPasswordEdit = view2.findViewById(R.id.codeET_new);
                                    newPasswordConfirmEdit = view2.findViewById(R.id.codeET_new_two);
                                    TextView oldPswText = view2.findViewById(R.id.oldPasswordText);
                                    oldPswText.setText(R.string.root_text);
                                    builder.contentView = view2;
                                    builder.setTitle(R.string.change_Password);
                                    builder.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String oldPsw = oldPasswordEdit.getText().toString();
                                            String newPsw = newPasswordEdit.getText().toString();
                                            String twoNewPsw = newPasswordConfirmEdit.getText().toString();
                                            // Checks in order: no box empty, the first box matches
                                            // rootPassword, the new code differs from it, and both
                                            // new entries match; the first failure focuses the box
                                            // at fault.
                                            if (oldPsw.isEmpty()) {
                                                SecurityUtils.showToast(context, getString(R.string.Password_null), Toast.LENGTH_LONG);
                                                oldPasswordEdit.requestFocus();
                                            } else if (newPsw.isEmpty()) {
                                                SecurityUtils.showToast(context, getString(R.string.Password_null), Toast.LENGTH_LONG);
                                                newPasswordEdit.requestFocus();
                                            } else if (twoNewPsw.isEmpty()) {
                                                SecurityUtils.showToast(context, getString(R.string.Password_null), Toast.LENGTH_LONG);
                                                newPasswordConfirmEdit.requestFocus();
                                            } else if (!oldPsw.equals(rootPassword)) {
                                                SecurityUtils.showToast(context, getString(R.string.root_password_error), Toast.LENGTH_LONG);
                                                oldPasswordEdit.requestFocus();
                                            } else if (oldPsw.equals(newPsw)) {
                                                SecurityUtils.showToast(context, getString(R.string.root_new_same_error), Toast.LENGTH_LONG);
                                                newPasswordEdit.requestFocus();
                                            } else if (!twoNewPsw.equals(newPsw)) {
                                                SecurityUtils.showToast(context, getString(R.string.two_new_different), Toast.LENGTH_LONG);
                                                newPasswordConfirmEdit.requestFocus();
                                            } else {
                                                SecurityUtils.showToast(context, getString(R.string.change_Password_complete), Toast.LENGTH_LONG);
                                                //修改密码
                                                CommonHelper.putStringAndDismiss(preferences, "user_code", newPsw, dialog);
                                            }
                                        }
                                    });
                                    builder.setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    MessageDialog dialog = builder.create();
                                    dialog.show();
                                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                                    Display display = getWindowManager().getDefaultDisplay();
                                    params.dimAmount = 0.6f;
                                    // This dialog takes half of each display side, for example
                                    // 960x540 on 1920x1080.
                                    params.width = (int) (display.getWidth() * 0.5);
                                    params.height = (int) (display.getHeight() * 0.5);
                                    CommonHelper.applyWindowParams(dialog, params, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                                }
                            });
                            codeEdit = view.findViewById(R.id.codeET);
                            builder.title = getResources().getString(R.string.input_password);
                            builder.contentView = view;
                            builder.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A wrong code leaves the channel unchanged; the field gets
                                    // focus again for another try.
                                    if (!isLockCodeValid()) {
                                        SecurityUtils.showToast(context, getString(R.string.root_password_error), Toast.LENGTH_LONG);
                                        codeEdit.requestFocus();
                                        return;
                                    }
                                    if (channels != null && channels.size() > 1) {
                                        channelIndex = nextIndex;
                                        channelNumber = channelIndex + 1;
                                        channelNumberLayout.setVisibility(View.VISIBLE);
                                        channelNumberText.setText(Integer.toString(channelNumber));
                                        playChannel(true);
                                        // A delay of 0 shows the number overlay for 2 s without
                                        // scheduling a second play.
                                        showChannelNumber(0);
                                        showChannelInfo();
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            MessageDialog dialog = builder.create();
                            dialog.show();
                            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                            Display display = getWindowManager().getDefaultDisplay();
                            params.dimAmount = 0.6f;
                            params.width = (int) (display.getWidth() * 0.4);
                            params.height = (int) (display.getHeight() * 0.4);
                            CommonHelper.applyWindowParams(dialog, params, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        } else {
                            if (channels != null && channels.size() > 1) {
                                channelIndex = nextIndex;
                                channelNumber = channelIndex + 1;
                                channelNumberLayout.setVisibility(View.VISIBLE);
                                channelNumberText.setText(Integer.toString(channelNumber));
                                playChannel(true);
                                showChannelNumber(0);
                                showChannelInfo();
                            }
                        }
                    } else {
                        if (channels != null && channels.size() > 1) {
                            channelIndex = nextIndex;
                            channelNumber = channelIndex + 1;
                            channelNumberLayout.setVisibility(View.VISIBLE);
                            channelNumberText.setText(Integer.toString(channelNumber));
                            playChannel(true);
                            showChannelNumber(0);
                            showChannelInfo();
                        }
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // DOWN mirrors UP: it steps to the previous channel and wraps from the first to
                // the last, with the same lock check and size rule.
                if (channelListLayout.getVisibility() == View.GONE && channels.size() > 0) {
                    nextIndex = channelIndex - 1;
                    if (nextIndex < 0) {
                        nextIndex = channels.size() - 1;
                    }
                    if (childLockEnabled) {
                        ChildLockDao childLockDao = ChildLockDao.getInstance(context);
                        if (childLockDao.isLocked(channels.get(nextIndex).get("name"))) {
                            MessageDialog.Builder builder = new MessageDialog.Builder(LivePlayerActivity.this);
                            View view = getLayoutInflater().inflate(R.layout.lock_code_input_dialog, null);
                            TextView clearCodeTV = view.findViewById(R.id.codeTV);
                            clearCodeTV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    MessageDialog.Builder builder = new MessageDialog.Builder(LivePlayerActivity.this);
                                    View view2 = getLayoutInflater().inflate(R.layout.lock_set_password_code_input_dialog, null);
                                    oldPasswordEdit = view2.findViewById(R.id.codeET_old);
                                    newPasswordEdit = view2.findViewById(R.id.codeET_new);
                                    newPasswordConfirmEdit = view2.findViewById(R.id.codeET_new_two);
                                    TextView oldPswText = view2.findViewById(R.id.oldPasswordText);
                                    oldPswText.setText(R.string.root_text);
                                    builder.contentView = view2;
                                    builder.setTitle(R.string.change_Password);
                                    builder.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String oldPsw = oldPasswordEdit.getText().toString();
                                            String newPsw = newPasswordEdit.getText().toString();
                                            String twoNewPsw = newPasswordConfirmEdit.getText().toString();
                                            if (oldPsw.isEmpty()) {
                                                SecurityUtils.showToast(context, getString(R.string.Password_null), Toast.LENGTH_LONG);
                                                oldPasswordEdit.requestFocus();
                                            } else if (newPsw.isEmpty()) {
                                                SecurityUtils.showToast(context, getString(R.string.Password_null), Toast.LENGTH_LONG);
                                                newPasswordEdit.requestFocus();
                                            } else if (twoNewPsw.isEmpty()) {
                                                SecurityUtils.showToast(context, getString(R.string.Password_null), Toast.LENGTH_LONG);
                                                newPasswordConfirmEdit.requestFocus();
                                            } else if (!oldPsw.equals(rootPassword)) {
                                                SecurityUtils.showToast(context, getString(R.string.root_password_error), Toast.LENGTH_LONG);
                                                oldPasswordEdit.requestFocus();
                                            } else if (oldPsw.equals(newPsw)) {
                                                SecurityUtils.showToast(context, getString(R.string.root_new_same_error), Toast.LENGTH_LONG);
                                                newPasswordEdit.requestFocus();
                                            } else if (!twoNewPsw.equals(newPsw)) {
                                                SecurityUtils.showToast(context, getString(R.string.two_new_different), Toast.LENGTH_LONG);
                                                newPasswordConfirmEdit.requestFocus();
                                            } else {
                                                SecurityUtils.showToast(context, getString(R.string.change_Password_complete), Toast.LENGTH_LONG);
                                                //修改密码
                                                CommonHelper.putStringAndDismiss(preferences, "user_code", newPsw, dialog);
                                            }
                                        }
                                    });
                                    builder.setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    MessageDialog dialog = builder.create();
                                    dialog.show();
                                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                                    Display display = getWindowManager().getDefaultDisplay();
                                    params.dimAmount = 0.6f;
                                    params.width = (int) (display.getWidth() * 0.5);
                                    params.height = (int) (display.getHeight() * 0.5);
                                    CommonHelper.applyWindowParams(dialog, params, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                                }
                            });
                            codeEdit = view.findViewById(R.id.codeET);
                            builder.title = getResources().getString(R.string.input_password);
                            builder.contentView = view;
                            builder.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!isLockCodeValid()) {
                                        SecurityUtils.showToast(context, getString(R.string.root_password_error), Toast.LENGTH_LONG);
                                        codeEdit.requestFocus();
                                        return;
                                    }
                                    if (channels != null && channels.size() > 1) {
                                        channelIndex = nextIndex;
                                        channelNumber = channelIndex + 1;
                                        channelNumberLayout.setVisibility(View.VISIBLE);
                                        channelNumberText.setText(Integer.toString(channelNumber));
                                        playChannel(true);
                                        showChannelNumber(0);
                                        showChannelInfo();
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            MessageDialog dialog = builder.create();
                            dialog.show();
                            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                            Display display = getWindowManager().getDefaultDisplay();
                            params.dimAmount = 0.6f;
                            params.width = (int) (display.getWidth() * 0.4);
                            params.height = (int) (display.getHeight() * 0.4);
                            CommonHelper.applyWindowParams(dialog, params, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        } else {
                            if (channels != null && channels.size() > 1) {
                                channelIndex = nextIndex;
                                channelNumber = channelIndex + 1;
                                channelNumberLayout.setVisibility(View.VISIBLE);
                                channelNumberText.setText(Integer.toString(channelNumber));
                                playChannel(true);
                                showChannelNumber(0);
                                showChannelInfo();
                            }
                        }
                    } else {
                        if (channels != null && channels.size() > 1) {
                            channelIndex = nextIndex;
                            channelNumber = channelIndex + 1;
                            channelNumberLayout.setVisibility(View.VISIBLE);
                            channelNumberText.setText(Integer.toString(channelNumber));
                            playChannel(true);
                            showChannelNumber(0);
                            showChannelInfo();
                        }
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // With the list hidden, LEFT only calls onMenuUnavailable, and only when the menu
                // is hidden.
                if (channelListLayout.getVisibility() == View.GONE) {
                    if (menuLayout.getVisibility() == View.INVISIBLE) {
                        onMenuUnavailable();
                    }
                } else if (channelListFocused) {
                    categoryLayout.setVisibility(View.VISIBLE);
                    channelListFocused = false;
                    if (categoryIndex == -1/*Favorite*/) {
                        favCategoryText.requestFocus();
                    } else if (categoryIndex == -2) {
                        recentCategoryText.requestFocus();
                    } else {
                        categoryListView.requestFocus();
                        categoryListView.setSelection(categoryIndex);
                        categoryAdapter.setSelectedIndex(categoryIndex);
                    }
                } else {
                    categoryLayout.setVisibility(View.VISIBLE);
                    channelListFocused = false;
                    if (categoryIndex == -1/*Favorite*/) {
                        favCategoryText.requestFocus();
                    } else if (categoryIndex == -2) {
                        recentCategoryText.requestFocus();
                    } else {
                        categoryListView.requestFocus();
                        categoryListView.setSelection(categoryIndex);
                        if (categoryAdapter != null) {
                            categoryAdapter.setSelectedIndex(categoryIndex);
                        }
                    }
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (channelListLayout.getVisibility() == View.GONE) {
                    if (menuLayout.getVisibility() == View.INVISIBLE) {
                        onMenuUnavailable();
                    }
                } else if (!channelListFocused) {
                    channelListView.requestFocus();
                    channelListFocused = true;
                }
                return true;
            // BACK closes the topmost panel first: categories, then the menu, then the channel
            // list, except within 4.8 s of the exit hint, when it asks to exit.
            case KeyEvent.KEYCODE_BACK:
                if (categoryLayout.getVisibility() == View.VISIBLE) {
                    startExitAnimation(categoryLayout);
                    categoryLayout.setVisibility(View.GONE);
                    channelListView.requestFocus();
                    return true;
                } else if (menuLayout.getVisibility() == View.VISIBLE) {
                    startExitAnimation(menuLayout);
                    menuLayout.setVisibility(View.INVISIBLE);
                    return true;
                } else if (channelListLayout.getVisibility() == View.VISIBLE && (System.currentTimeMillis() - lastBackPressTime) > (4800)) {
                    startExitAnimation(channelListLayout);
                    channelListLayout.setVisibility(View.GONE);
                    channelListView.clearFocus();
                    return true;
                } else if ((System.currentTimeMillis() - lastBackPressTime) > (4800)) {
                    resetHideTimer();
                    channelListLayout.setVisibility(View.VISIBLE);
                    loadRecent();
                    channelListView.requestFocus();
                    Toast.makeText(getApplicationContext(), getString(R.string.x_exit), Toast.LENGTH_LONG).show();
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LivePlayerActivity.this);
                    builder.setMessage(getString(R.string.exit_sure));
                    builder.setTitle(getString(R.string.tips));
                    builder.setPositiveButton(getString(R.string.ok_str), new ExitDialogClickListener(LivePlayerActivity.this));
                    builder.setNegativeButton(getString(R.string.cancel_str), new DismissClickListener());
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    // Lets the confirmation dialog's height fit its content.
                    params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    dialog.getWindow().setAttributes(params);
                }
                return true;
            default:
                // KEYCODE_0..KEYCODE_9 are consecutive, so keyCode - KEYCODE_0 is the digit.
                if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                    if (channelNumberLayout.getVisibility() == View.INVISIBLE) {
                        channelNumber = keyCode - KeyEvent.KEYCODE_0;
                        channelNumberLayout.setVisibility(View.VISIBLE);
                    } else {
                        channelNumber = (channelNumber * 10 + keyCode - KeyEvent.KEYCODE_0) % 10000;
                    }
                    channelNumberText.setText(Integer.toString(channelNumber));
                    // Each digit reschedules the play, so the number plays 2 s after the last
                    // digit.
                    showChannelNumber(2000);
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever the activity loses the foreground.
        if (videoPlayer != null) {
            videoPlayer.pause();
            if (videoPlayer.mediaPlayer != null) {
                videoPlayer.mediaPlayer.stop();
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // onRestart follows only onStop, so a pause that never reached onStop does not restart the
        // player here.
        if (videoPlayer != null && videoPlayer.mediaPlayer != null) {
            videoPlayer.mediaPlayer.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void returnToMainActivity() {
        Intent intent = new Intent(context, MainActivity.class);
        // The extra tells MainActivity the player closed because of an error, not a normal exit.
        intent.putExtra("AbnormalExit", true);
        startActivity(intent);
        finish();
    }

    //分类适配
    public class CategoryAdapter extends BaseAdapter {
        /**
         * Row drawn in yellow; a value of -1 or -2 matches no row, so no category is highlighted
         * while favorites or recent is chosen.
         */
        public int selectedIndex = 0;
        public LayoutInflater inflater;
        public List<Map<String, String>> categoryList;

        public CategoryAdapter(Context context, List<Map<String, String>> listAll) {
            inflater = LayoutInflater.from(context);
            this.categoryList = listAll;
        }

        /**
         * Changes the highlighted row and redraws the list.
         */
        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            super.notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (categoryList == null) {
                return 0;
            }
            return categoryList.size();
        }

        @Override
        public Object getItem(int index) {
            return categoryList.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            CategoryViewHolder cl = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.category_list_layout_item, null);
                cl = new CategoryViewHolder();
                cl.nameText = (TextView) convertView.findViewById(R.id.category_list_listview_item_name);
                cl.countText = (TextView) convertView.findViewById(R.id.category_list_listview_item_num);
                convertView.setTag(cl);
            } else {
                cl = (CategoryViewHolder) convertView.getTag();
            }
            String name = categoryList.get(index).get("name");
            cl.nameText.setText(name);
            // Each bound row resets the list's selector drawable whenever a sentinel category or
            // the current one is active.
            if (categoryIndex == -1 || categoryIndex == -2) {
                categoryListView.setSelector(R.drawable.typelistselector);
            }
            if (index == categoryIndex) {
                categoryListView.setSelector(R.drawable.typelistselector);
            }
            if (selectedIndex == index) {
                cl.countText.setTextColor(Color.YELLOW);
                cl.nameText.setTextColor(Color.YELLOW);
            } else {
                cl.countText.setTextColor(Color.WHITE);
                cl.nameText.setTextColor(Color.WHITE);
            }
            return convertView;
        }

        public class CategoryViewHolder {
            public TextView nameText;
            public TextView countText;
        }
    }

    public class ChannelAdapter extends BaseAdapter {
        /**
         * -1 until setSelectedIndex is called, so a new adapter highlights nothing.
         */
        public int selectedIndex = -1;
        public LayoutInflater inflater;
        public List<Map<String, String>> channelList;

        /**
         * Shows the given list object directly, so whichever of channels or allChannels is passed
         * decides what the rows show.
         */
        public ChannelAdapter(Context context, List<Map<String, String>> channelList) {
            inflater = LayoutInflater.from(context);
            this.channelList = channelList;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            super.notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (channelList == null) {
                return 0;
            }
            return channelList.size();
        }

        @Override
        public Object getItem(int index) {
            return channelList.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            ChannelViewHolder cl = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ok_list_item, null);
                cl = new ChannelViewHolder();
                LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.program_parent);
                cl.nameText = (TextView) convertView.findViewById(R.id.program_name);
                cl.imageView = (ImageView) convertView.findViewById(R.id.program_img);
                cl.numText = (TextView) convertView.findViewById(R.id.program_num);
                cl.favIcon = (ImageView) convertView.findViewById(R.id.program_fav);
                cl.lockIcon = (ImageView) convertView.findViewById(R.id.program_lock);
                convertView.setTag(cl);
            } else {
                cl = (ChannelViewHolder) convertView.getTag();
            }
            Map<String, String> channel = channelList.get(index);
            String channelName = channel.get("name");
            cl.nameText.setText(channelName);
            // The number is set on every bind so a recycled view that was the selected row gets
            // its number back.
            cl.numText.setText("" + (index + 1));
            ChildLockDao childLockDao = ChildLockDao.getInstance(context);
            // The lock icon shows only when the child lock is on and the DAO lists this name;
            // otherwise the slot is transparent.
            if (childLockEnabled && childLockDao.isLocked(channelName)) {
                cl.lockIcon.setBackgroundResource(R.drawable.locked_small);
            } else {
                cl.lockIcon.setBackgroundResource(android.R.color.transparent);
            }
            LiveFavDao favDao = LiveFavDao.getInstance(context);
            if (favDao.isFavorite(channelName)) {
                cl.favIcon.setBackgroundResource(R.drawable.favoritos);
            } else {
                cl.favIcon.setBackgroundResource(android.R.color.transparent);
            }
            String pic = channel.get("pic");
            if (!TextUtils.isEmpty(pic)) {
                Glide.with(context).load(pic).placeholder(R.drawable.default_icon).error(R.drawable.default_icon).skipMemoryCache(true).into(cl.imageView);
            } else {
                cl.imageView.setImageResource(R.drawable.default_icon);
            }
            // The selected row shows a play badge in place of its number and yellow text.
            if (selectedIndex == index) {
                cl.nameText.setTextColor(Color.YELLOW);
                cl.numText.setText("");
                cl.numText.setBackground(getResources().getDrawable(R.drawable.num_play_bg));
            } else {
                cl.nameText.setTextColor(Color.WHITE);
                cl.numText.setBackground(getResources().getDrawable(R.drawable.trans));
            }
            return convertView;
        }

        public class ChannelViewHolder {
            public TextView nameText;
            public ImageView imageView;
            public TextView numText;
            public ImageView favIcon;
            public ImageView lockIcon;
        }
    }

    /**
     * Runs the timed overlay actions on the looper it is given.
     */
    public class ChannelNumberHandler extends Handler {
        public ChannelNumberHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2000:
                    channelNumberLayout.setVisibility(View.INVISIBLE);
                    break;
                // Message 1, scheduled by showChannelNumber, plays the typed channelNumber and
                // shows its info bar.
                case 1:
                    channelNumberLayout.setVisibility(View.INVISIBLE);
                    playChannel(true);
                    // 显示频道信息
                    showChannelInfo();
                    break;
                case 3:
                    infoBarLayout.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on the Timer's own thread, reads and updates the rate baseline, and hands the text to
     * messageHandler for display.
     */
    public class SpeedTimerTask extends TimerTask {
        @Override
        public void run() {
            long nowRxBytes = getTrafficKb();
            long time = System.currentTimeMillis();
            double speed = 0;
            try {
                // Long arithmetic truncates before the result becomes a double. Example: 2560 KB
                // over 1000 ms gives 2560 * 1000 / 1000 = 2560, which is at least 1024, so 2560 /
                // 1024 = 2.5 shows as "2.5 M/s". A zero interval throws and leaves the speed at 0.
                speed = ((nowRxBytes - lastRxBytes) * 1000 / (time - lastSpeedTime));
            } catch (Exception e) {
                e.printStackTrace();
            }
            BigDecimal bigDecimal = new BigDecimal(speed);
            double num = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            lastSpeedTime = time;
            lastRxBytes = nowRxBytes;
            Message message = messageHandler.obtainMessage();
            message.what = 100;
            if (num >= 1024) {
                double meg = num / 1024;
                BigDecimal bigDecimal1 = new BigDecimal(meg);
                double megToDouble = bigDecimal1.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                message.obj = String.valueOf(megToDouble) + " " + "M/s";
            } else {
                message.obj = String.valueOf(num) + " " + "KB/s";
            }
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Edits two settings: whether the app starts at boot (power_boot) and which section it opens
     * into (default_entrance_setting, 0..3).
     */
    public class SettingsDialog extends Dialog {
        public TextView titleText;
        public ArrayAdapter<String> choiceAdapter;
        public ToggleButton autoStartToggle;
        public ListView choiceList = null;
        public LayoutInflater inflater = null;

        public SettingsDialog(Context context, int defaultStyle) {
            super(context, defaultStyle);
            // Replaces the activity's context field with the dialog's context, which every later
            // use of context in the activity then gets.
            LivePlayerActivity.this.context = context;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.msettings_dialog);
            titleText = (TextView) findViewById(R.id.play_dialog_title);
            autoStartToggle = (ToggleButton) findViewById(R.id.settings_toggleButton);
            autoStartToggle.setVisibility(View.VISIBLE);
            if (preferences.getBoolean("power_boot", false)) {
                autoStartToggle.setChecked(true);
            } else {
                autoStartToggle.setChecked(false);
            }
            autoStartToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Turning autostart off also resets the entrance choice to 0.
                    if (isChecked) {
                        preferences.edit().putBoolean("power_boot", true).commit();
                        System.out.println("mTtrue");
                    } else {
                        preferences.edit().putBoolean("power_boot", false).commit();
                        //自动进入取消后，清除进入项
                        CommonHelper.putInt(preferences, "default_entrance_setting", 0);
                        System.out.println("mTfalse");
                    }
                }
            });
            RelativeLayout settingsLayout0 = (RelativeLayout) findViewById(R.id.settings_toggleButton_line);
            settingsLayout0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row flips the toggle, which runs the change listener above and
                    // saves the new value.
                    if (autoStartToggle.isChecked()) {
                        autoStartToggle.setChecked(false);
                        System.out.println("msfalse");
                    } else {
                        autoStartToggle.setChecked(true);
                        System.out.println("mstrue");
                    }
                }
            });
            choiceList = (ListView) findViewById(R.id.lvListItem);
            titleText.setText(R.string.auto_start);
            inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.single_selection_list_item, null);
            List<String> items = new ArrayList<>();
            items.add(getResources().getString(R.string.to_choice));
            items.add(getResources().getString(R.string.auto_into_live));
            items.add(getResources().getString(R.string.auto_into_vod));
            items.add(getResources().getString(R.string.auto_into_serials));
            choiceAdapter = new ArrayAdapter<String>(context, R.layout.single_selection_list_item, R.id.ctvListItem, items);
            choiceList.setAdapter(choiceAdapter);
            choiceList.setChoiceMode(android.widget.ListView.CHOICE_MODE_SINGLE);
            // The saved choice is both scrolled to and checked; choices are stored by list
            // position, so the order of the items above sets each stored value.
            int num = preferences.getInt("default_entrance_setting", 0);
            choiceList.setSelection(num);
            choiceList.setItemChecked(num, true);
            choiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                    if (pos == 0) {
                        CommonHelper.putInt(preferences, "default_entrance_setting", 0);
                        SecurityUtils.showToast(context, getString(R.string.send_success), Toast.LENGTH_SHORT);
                    } else if (pos == 1) {
                        CommonHelper.putInt(preferences, "default_entrance_setting", 1);
                        SecurityUtils.showToast(context, getString(R.string.send_success), Toast.LENGTH_SHORT);
                    } else if (pos == 2) {
                        CommonHelper.putInt(preferences, "default_entrance_setting", 2);
                        SecurityUtils.showToast(context, getString(R.string.send_success), Toast.LENGTH_SHORT);
                    } else if (pos == 3) {
                        CommonHelper.putInt(preferences, "default_entrance_setting", 3);
                        SecurityUtils.showToast(context, getString(R.string.send_success), Toast.LENGTH_SHORT);
                    }
                }
            });
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            switch (keyCode) {
                // MENU closes the dialog and is consumed so the activity does not also toggle its
                // menu.
                case KeyEvent.KEYCODE_MENU:
                    dismiss();
                    return true;
                default:
                    break;
            }
            return super.onKeyDown(keyCode, event);
        }

        @Override
        public void onStop() {
            super.onStop();
        }
    }
}
