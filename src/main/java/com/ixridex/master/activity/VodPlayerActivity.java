/*
 * Shows a video-on-demand catalog: category names on the left and a grid of posters on the right,
 * with a details panel for one title. Background threads fetch server replies and post them to the
 * shared handler by code: 6 carries the category reply and then posts 1, which attaches adapters
 * and loads the first category; 7 carries a movie list, 3 carries one title's details, 2 reports a
 * failed request, and 100 carries the download rate from a once-a-second timer. The static
 * currentChannels and channelBackup lists hold what the grid shows, and the favorites and recent
 * views replace them. Key handling moves between the menu, the category panel, the grid and the
 * details panel, and an inner dialog edits start-up preferences.
 */
package com.ixridex.master.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.util.CommonHelper;
import app.core.AppUtils;
import app.db.IptvDbHelper;
import app.database.dao.ChildLockDao;
import app.database.dao.VodFavDao;
import app.player.listener.VodCategoryClickListener;
import app.player.listener.LockedItemClickListener;
import app.player.listener.FavoriteClickListener;
import app.player.listener.IntroductionClickListener;
import app.player.listener.VodMenuItemClickListener;
import app.player.listener.MovieInfoFetchThread;
import app.player.listener.VodFavoriteLongClickListener;
import app.player.listener.VodKeyListener;
import app.player.listener.VodLoadThread;
import app.player.listener.VodLockClickListener;
import app.player.listener.VodActionClickListener;
import app.player.listener.VodSearchTextWatcher;
import app.player.listener.VodSelectListener;
import app.util2.NavigationBarUtils;
import app.util2.SecurityUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.ixridex.master.LoadLibrary;
import com.ixridex.master.R;
import com.ixridex.master.view.CustomListView;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VodPlayerActivity extends Activity {
    /**
     * Static list that the grid shows, shared by every instance. showFavorites and showRecent
     * assign a new list to it, while code 7 clears and refills it in place. Each of these paths
     * then builds a new ChannelAdapter, so the grid always points at the current list.
     */
    public static List<Map<String, String>> currentChannels = new ArrayList<Map<String, String>>();
    //备份频道
    public static List<Map<String, String>> channelBackup = new ArrayList<Map<String, String>>();
    public TextView categoryTitle;
    public EditText codeInput;
    public EditText passwordInput;
    public EditText confirmPasswordInput;
    public EditText newPasswordInput;
    public String enteredCode;
    public int pageIndex;
    public int lastPosition;
    public int selectedIndex;
    public String itemPic;
    public String itemUrl;
    public String itemName;
    public RadioButton firstRadio;
    public RadioButton secondRadio;
    public String serialNumber;
    public EditText searchEditText;
    public ToggleButton toggleButton;
    /**
     * Filled by code 6 with one map per category, holding "name" and "id". categoryIndex indexes
     * into it when the open category is a real one.
     */
    public List<Map<String, String>> categoryList;
    public int pageTotal;
    public String responseText;
    public Context context;
    /**
     * Index into categoryList of the open category, or -1 after a favorites click and -2 after a
     * recent click. resetChannelView picks the view to focus from this value, and code 7 only
     * writes the "name (count)" title when it is zero or more.
     */
    public int categoryIndex;
    // 選單レイアウト
    public RelativeLayout menuLayout;
    public CustomListView menuListView;
    public ListView categoryListView;
    public TextView flowRateText;
    public String requestParams;
    public String requestUrl;
    public TextView favCategoryText;
    public TextView rentCategoryText;
    public List<Map<String, Object>> menuItems;
    public SimpleAdapter menuAdapter;
    public int[] menuIcons;
    public String[] menuTitles;
    public RelativeLayout categoryPanel;
    /**
     * One-based number of the chosen title. Code 3 sets it to selectedPosition + 1, so grid
     * position 4 gives 5, and openPlayer passes it as "channelNumber".
     */
    public int selectedChannel;
    public TextView channelTypeTitle;
    public GridView channelGrid;
    public RelativeLayout channelListPanel;
    public RelativeLayout synopsisPanel;
    public SharedPreferences preferences = null;
    /**
     * Zero-based grid position of the current title. showFavorites and showRecent reset it to 0.
     * Code 3 reads it to look up the title's name, the back key restores the grid selection from
     * it, and ChannelAdapter sets the grid selector when it draws this position.
     */
    public int selectedPosition = 0;
    public CategoryAdapter categoryAdapter = null;
    // 当前流量总和
    public long lastTrafficKb = 0;
    // 当前时间
    public long lastTrafficTime = 0;
    /**
     * Runs speedTask on its own thread and is cancelled in onDestroy. The task only posts
     * messages, so the rate text is changed on the handler's thread.
     */
    public Timer speedTimer = new Timer();
    public TimerTask speedTask;
    public ChannelAdapter channelAdapter = null;
    // 親ロックのオン/オフ
    public boolean childLockEnabled = false;
    public String defaultPin = "0000";
    public String defaultKey = "7816";
    /**
     * Built in the constructor with the no-argument Handler, which binds to the looper of the
     * constructing thread. For an activity that is the main thread, so all view changes in
     * handleMessage happen there.
     */
    public Handler handler;
    /**
     * Details of the last title fetched, keyed "pic", "backdrop_path", "genre", "plot", "cast",
     * "rating", "director", "releaseDate", "duration", "duration_secs" and "tmdb_id". Code 3
     * replaces it on each reply.
     */
    public Map<String, String> movieInfo;

    public VodPlayerActivity() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Each branch handles one message code. The codes come from the worker threads,
                // from speedTask and from this handler itself, which posts 1 after it has parsed
                // the categories.
                int what = message.what;
                if (what == 1) {
                    // 分类加载完成
                    if ("Expired".equalsIgnoreCase(null)) {
                        SecurityUtils.showToast(context, getString(R.string.Account_expired), 1);
                        returnToMain();
                        return;
                    }
                    // Starts the grid with an empty list until the first code 7 fills it.
                    // Listeners for the category list, the grid and the search box are created
                    // again each time code 1 arrives.
                    currentChannels = new ArrayList<Map<String, String>>();
                    channelGrid.setNumColumns(5);
                    channelAdapter = new ChannelAdapter(VodPlayerActivity.this, currentChannels);
                    channelGrid.setAdapter(channelAdapter);
                    categoryAdapter = new CategoryAdapter(VodPlayerActivity.this, categoryList);
                    categoryListView.setAdapter(categoryAdapter);
                    categoryListView.requestFocus();
                    categoryListView.setOnItemClickListener(new VodCategoryClickListener(VodPlayerActivity.this));
                    channelGrid.setOnItemClickListener(new LockedItemClickListener(VodPlayerActivity.this));
                    channelGrid.setOnItemLongClickListener(new VodFavoriteLongClickListener(VodPlayerActivity.this));
                    channelGrid.setOnItemSelectedListener(new VodSelectListener(VodPlayerActivity.this));
                    channelGrid.setOnKeyListener(new VodKeyListener(VodPlayerActivity.this));
                    searchEditText.addTextChangedListener(new VodSearchTextWatcher(VodPlayerActivity.this));
                    // With at least one category, the first one's name becomes the title and its
                    // id is requested, so its code 7 later closes the progress dialog. With none,
                    // no request follows, so the dialog is closed here.
                    if (categoryList.size() > 0) {
                        channelTypeTitle.setText(categoryList.get(0).get("name"));
                        loadChannelsByCategory(categoryList.get(0).get("id"));
                    } else {
                        AppUtils.dismissProgressDialog();
                    }
                } else if (what == 2) {
                    // Code 2 comes from loadChannelsByCategory after any exception. It closes the
                    // dialog, shows the error and leaves through returnToMain, which finishes this
                    // activity.
                    AppUtils.dismissProgressDialog();
                    SecurityUtils.showToast(context, R.string.server_connect_error, Toast.LENGTH_LONG);
                    returnToMain();
                } else if (what == 100) {
                    // Code 100 carries a ready-made text such as "200.0 KB/s" from speedTask.
                    flowRateText.setText(message.obj.toString());
                } else if (what == 3) {
                    // 影片详情
                    AppUtils.dismissProgressDialog();
                    String content = message.obj.toString();
                    // Captures eleven quoted attributes that must appear in exactly this order in
                    // one info tag. A reply in any other shape produces no match and leaves the
                    // details empty.
                    Matcher matcher = Pattern.compile("<info movie_image=\"(.*)\" backdrop_path=\"(.*)\" genre=\"(.*)\" plot=\"(.*)\" cast=\"(.*)\" rating=\"(.*)\" director=\"(.*)\" releasedate=\"(.*)\" duration=\"(.*)\" duration_secs=\"(.*)\" tmdb_id=\"(.*)\"")
                            .matcher(content);
                    // With no match, the map stays empty, so every get below returns null.
                    movieInfo = new HashMap<String, String>();
                    while (matcher.find()) {
                        // A new map per match, so only the last <info> tag in the reply survives.
                        movieInfo = new HashMap<String, String>();
                        movieInfo.put("pic", matcher.group(1));
                        movieInfo.put("backdrop_path", matcher.group(2));
                        movieInfo.put("genre", matcher.group(3));
                        movieInfo.put("plot", matcher.group(4));
                        movieInfo.put("cast", matcher.group(5));
                        movieInfo.put("rating", matcher.group(6));
                        movieInfo.put("director", matcher.group(7));
                        movieInfo.put("releaseDate", matcher.group(8));
                        movieInfo.put("duration", matcher.group(9));
                        movieInfo.put("duration_secs", matcher.group(10));
                        movieInfo.put("tmdb_id", matcher.group(11));
                    }
                    // The one-based number stored here is what the play button's path hands to
                    // Player through openPlayer.
                    selectedChannel = selectedPosition + 1;
                    categoryPanel.clearFocus();
                    // Shows the details panel in place of the grid and the category list. The back
                    // key in onKeyDown reverses this and puts focus back on the grid at
                    // selectedPosition.
                    synopsisPanel.setVisibility(View.VISIBLE);
                    channelListPanel.setVisibility(View.GONE);
                    categoryPanel.setVisibility(View.GONE);
                    ImageView backdropImage = (ImageView) findViewById(R.id.channel_info_bg);
                    ImageView iconImage = (ImageView) findViewById(R.id.channel_info_icon);
                    TextView nameText = (TextView) findViewById(R.id.channel_info_name);
                    TextView ratingText = (TextView) findViewById(R.id.channel_info_rating);
                    TextView releaseDateText = (TextView) findViewById(R.id.channel_info_releasedate);
                    TextView directorText = (TextView) findViewById(R.id.channel_info_director);
                    TextView actorsText = (TextView) findViewById(R.id.channel_info_actors);
                    TextView plotText = (TextView) findViewById(R.id.channel_info_plot);
                    TextView playButton = (TextView) findViewById(R.id.channel_info_bt_play);
                    ImageView favButton = (ImageView) findViewById(R.id.channel_info_bt_fav);
                    ImageView lockButton = (ImageView) findViewById(R.id.channel_info_bt_lock);
                    Button moreButton = (Button) findViewById(R.id.channel_info_bt_more);
                    String backdropUrl = movieInfo.get("backdrop_path");
                    // A missing or empty backdrop URL makes no Glide request and shows the
                    // transparent drawable. The poster below does the same with the default icon,
                    // and a real poster is resized to 225 by 337 with corners rounded by 8.
                    if (!TextUtils.isEmpty(backdropUrl)) {
                        Glide.with(context).load(backdropUrl)
                                .placeholder(R.drawable.trans)
                                .error(R.drawable.trans)
                                .into(backdropImage);
                    } else {
                        backdropImage.setImageResource(R.drawable.trans);
                    }
                    String picUrl = movieInfo.get("pic");
                    if (!TextUtils.isEmpty(picUrl)) {
                        Glide.with(context).load(picUrl)
                                .override(225, 337)
                                .placeholder(R.drawable.default_icon_2)
                                .error(R.drawable.default_icon_2)
                                .transform(new RoundedCorners(8))
                                .into(iconImage);
                    } else {
                        iconImage.setImageResource(R.drawable.default_icon_2);
                    }
                    // The name comes from the shown list, not from the reply. It is the key for
                    // the favorite and lock lookups below, so selectedPosition must still point at
                    // the title that was requested.
                    String vodName = currentChannels.get(selectedPosition).get("name");
                    nameText.setText(vodName);
                    releaseDateText.setText(movieInfo.get("releaseDate"));
                    directorText.setText(movieInfo.get("director"));
                    actorsText.setText(movieInfo.get("cast"));
                    plotText.setText(movieInfo.get("plot"));
                    //设置评分
                    try {
                        // A null, empty or "0" rating shows "0". Any other value is rounded
                        // half-up to one decimal, so "7.25" shows 7.3 and "8" shows 8.0. A value
                        // that is not a number throws, and the catch shows "0".
                        String ratingStr = movieInfo.get("rating");
                        if (ratingStr == null || ratingStr.equals("") || ratingStr.equals("0")) {
                            ratingText.setText("0");
                        } else {
                            BigDecimal ratingBD = new BigDecimal(ratingStr);
                            ratingBD = ratingBD.setScale(1, BigDecimal.ROUND_HALF_UP);
                            ratingText.setText("" + ratingBD.doubleValue());
                        }
                    } catch (Exception e) {
                        ratingText.setText("0");
                    }
                    // Both icons are read from the stores each time the panel opens. The favorite
                    // and lock listeners receive their button so they can swap the icon when the
                    // state changes.
                    if (VodFavDao.getInstance(context).isFavorite(vodName)) {
                        favButton.setImageResource(R.drawable.ic_fav_black);
                    } else {
                        favButton.setImageResource(R.drawable.ic_fav1);
                    }
                    if (ChildLockDao.getInstance(context).isLocked(vodName)) {
                        lockButton.setImageResource(R.drawable.ic_lock_black);
                    } else {
                        lockButton.setImageResource(R.drawable.ic_lock);
                    }
                    playButton.setOnClickListener(new VodActionClickListener(VodPlayerActivity.this));
                    favButton.setOnClickListener(new FavoriteClickListener(VodPlayerActivity.this, favButton));
                    lockButton.setOnClickListener(new VodLockClickListener(VodPlayerActivity.this, vodName, lockButton));
                    moreButton.setOnClickListener(new IntroductionClickListener(VodPlayerActivity.this));
                } else if (what == 5) {
                    // Code 5 only shows a toast; the screen stays as it is.
                    SecurityUtils.showToast(context, R.string.no_account, Toast.LENGTH_LONG);
                } else if (what == 6) {
                    // 分类列表
                    Object obj = message.obj;
                    // A null reply is dropped, and no code 1 follows.
                    if (obj != null) {
                        String content = obj.toString();
                        categoryList = new ArrayList<Map<String, String>>();
                        // Each match adds a map with the trimmed name and the id. For example, a
                        // tag with name " Action " and id "12" gives name "Action" and id "12".
                        Matcher matcher = Pattern.compile("<category name=\"(.*)\" id=\"(.*)\"").matcher(content);
                        while (matcher.find()) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("name", matcher.group(1).trim());
                            map.put("id", matcher.group(2));
                            categoryList.add(map);
                        }
                        // Adapter and listener setup runs as a separate code 1 message after this
                        // parse.
                        handler.sendEmptyMessage(1);
                    }
                } else if (what == 7) {
                    // 分类下的影片列表
                    Object obj = message.obj;
                    // A null reply is dropped, leaving the grid and the progress dialog as they
                    // are.
                    if (obj != null) {
                        String content = obj.toString();
                        // Clears the shared list in place before parsing. Only titles from this
                        // reply are shown, and an empty reply leaves the grid empty.
                        currentChannels.clear();
                        // Five attributes in a fixed order per channel tag. Each match becomes a
                        // map with "name", "url", "pic", "rating" and "id", and the name is
                        // trimmed.
                        Matcher matcher = Pattern.compile("<channel name=\"(.*)\" url=\"(.*)\" pic=\"(.*)\" rating=\"(.*)\" id=\"(.*)\"")
                                .matcher(content);
                        while (matcher.find()) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("name", matcher.group(1).trim());
                            map.put("url", matcher.group(2));
                            map.put("pic", matcher.group(3));
                            map.put("rating", matcher.group(4));
                            map.put("id", matcher.group(5));
                            currentChannels.add(map);
                        }
                        AppUtils.dismissProgressDialog();
                        // The copy is refreshed only after the parse, so it holds the same maps as
                        // the new list.
                        channelBackup.clear();
                        channelBackup.addAll(currentChannels);
                        channelAdapter = new ChannelAdapter(VodPlayerActivity.this, currentChannels);
                        channelGrid.setAdapter(channelAdapter);
                        channelAdapter.refreshGrid(selectedPosition);
                        // For a real category the title becomes, for example, "Action (24)". After
                        // favorites or recent, categoryIndex is negative and the title set by that
                        // view stays.
                        if (categoryIndex >= 0) {
                            channelTypeTitle.setText(categoryList.get(categoryIndex).get("name") + " ("
                                    + currentChannels.size() + ")");
                        }
                    }
                }
                super.handleMessage(message);
            }
        };
        movieInfo = new HashMap<String, String>();
        // Each run compares the device-wide received total with the previous sample and posts code
        // 100 with the rate. onCreate schedules it once a second.
        speedTask = new TimerTask() {

            @Override
            public void run() {

                // Rate in KB per second, computed as the change in KB times 1000 divided by the
                // elapsed milliseconds in long arithmetic. For example, 300 KB over 1500 ms gives
                // 200. If no time has passed, the division throws, the catch keeps speed at 0, and
                // 0.0 KB/s is shown.
                long currentTrafficKb = getTotalRxKb();
                long currentTime = System.currentTimeMillis();
                double speed = 0;

                try {
                    long deltaTraffic = currentTrafficKb - lastTrafficKb;
                    speed = deltaTraffic * 1000L / (currentTime - lastTrafficTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BigDecimal bigDecimal = new BigDecimal(speed);
                speed = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP)
                        .doubleValue();
                // The sample is stored even after a failed division, so the next run measures from
                // this point.
                lastTrafficTime = currentTime;
                lastTrafficKb = currentTrafficKb;
                Message msg = handler.obtainMessage();
                msg.what = 100;
                // Rates of 1024 KB/s and above are shown in megabytes, rounded to one decimal, so
                // 1536 shows "1.5 M/s" and 200 shows "200.0 KB/s".
                if (speed >= 1024) {
                    double speedMbps = speed / 1024.0;
                    speedMbps = new BigDecimal(speedMbps).setScale(1,
                            BigDecimal.ROUND_HALF_UP).doubleValue();
                    msg.obj = String.valueOf(speedMbps) + " M/s";
                } else {
                    msg.obj = String.valueOf(speed) + " KB/s";
                }
                handler.sendMessage(msg);
            }

        };
    }

    /**
     * For the "vod" type, the grid list becomes the favorites DAO's items list itself after a
     * reload, and the copy is refreshed. For other types the current list stays. In both cases the
     * selection goes back to the first cell and a new adapter is attached.
     */
    public static void showFavorites(VodPlayerActivity activity) {
        if ("vod".equals(SecurityUtils.currentType)) {
            VodFavDao d = VodFavDao.getInstance(activity.context);
            d.loadItems();
            currentChannels = d.items;
            channelBackup.clear();
            channelBackup.addAll(currentChannels);
        }
        //重置位置
        activity.selectedPosition = 0;
        activity.channelTypeTitle.setText(activity.getResources().getString(R.string.favoritions));
        activity.channelAdapter = activity.new ChannelAdapter(activity, currentChannels);
        activity.channelGrid.setAdapter(activity.channelAdapter);
    }

    /**
     * For the "vod" type, builds the grid list from the recent_vod table. Each row gives a map
     * with name, pic, url and last_play_progress, and a null progress becomes "0". Other types
     * keep the current list but still get the recent title and a new adapter.
     */
    public static void showRecent(VodPlayerActivity activity) {
        //设置channelAdapter的数据列表
        if ("vod".equals(SecurityUtils.currentType)) {
            Context context = activity.context;
            List<Map<String, String>> channels = new ArrayList<Map<String, String>>();
            IptvDbHelper mOpenHelper = IptvDbHelper.getInstance(context);
            SQLiteDatabase mDatabase = mOpenHelper.getReadableDatabase();
            // Offset 0 with at most 10 rows, newest first by id.
            Cursor cursor = mDatabase.rawQuery("select * from recent_vod order by id desc limit 0," + 10 + " ", null);
            while (cursor.moveToNext()) {
                Map<String, String> map = new HashMap<String, String>();
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String pic = cursor.getString(cursor.getColumnIndex("pic"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
                String last_play_progress = cursor.getString(cursor.getColumnIndex("last_play_progress"));
                if (last_play_progress == null) {
                    last_play_progress = "0";
                }
                map.put("name", name);
                map.put("pic", pic);
                map.put("url", url);
                map.put("last_play_progress", last_play_progress);
                channels.add(map);
            }
            cursor.close();
            currentChannels = channels;
            //备份频道
            channelBackup.clear();
            channelBackup.addAll(currentChannels);
        }
        activity.selectedPosition = 0;
        activity.channelTypeTitle.setText(activity.getResources().getString(R.string.recently));
        activity.channelAdapter = activity.new ChannelAdapter(activity, currentChannels);
        activity.channelGrid.setAdapter(activity.channelAdapter);
    }

    /**
     * Shows the progress dialog, then starts the detail fetch for the given value. The code 3
     * branch closes the dialog.
     */
    public static void startLoadTask(VodPlayerActivity activity, String str) {
        AppUtils.showProgressDialog(activity.context);
        new MovieInfoFetchThread(activity, str).start();
    }

    /**
     * With no connected network this only shows a toast and sends no request. Otherwise a worker
     * thread builds "mac|account|movie|type", encrypts it with LoadLibrary and requests
     * obtainbycat.php under the base address from LoadLibrary.getHead. It then posts code 7 with
     * the reply body, or code 2 on any exception.
     */
    public void loadChannelsByCategory(String channelType) {
        if (isNetworkConnected()) {
            AppUtils.showProgressDialog(context);
            new Thread() {
                @Override
                public void run() {
                    try {
                        String macAddress = SecurityUtils.getMacCode(context,
                                serialNumber);
                        String account = SecurityUtils.buildPassword(context,
                                serialNumber);
                        String obtainKeyStr = macAddress + "|" + account + "|movie|" + channelType;
                        String encryptParams = LoadLibrary
                                .encrypt_pm(obtainKeyStr);
                        // URL-encoded so that the encrypted text travels as a single params value
                        // in the query string.
                        String encodedParams = URLEncoder.encode(encryptParams,
                                "utf-8");
                        String url = String
                                .format(Locale.US, "%s/obtainbycat.php?params=%s",
                                        LoadLibrary.getHead(context), encodedParams);
                        // downloadText blocks this worker thread and throws on failure, which the
                        // catch below turns into code 2.
                        String content = downloadText(url);
                        Message msg = new Message();
                        msg.what = 7;
                        msg.obj = content;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        } else {
            SecurityUtils.showToast(context, R.string.network_connect_error, Toast.LENGTH_LONG);
        }
    }

    /**
     * Blocking GET, so it must run off the main thread. The connect timeout is 5 s, and no read
     * timeout is set. A failure or a reply other than 200 throws, so the caller reports it.
     */
    public String downloadText(String u) {
        try {
            URL localURL = new URL(u);
            HttpURLConnection connection = (HttpURLConnection) localURL
                    .openConnection();
            connection.setConnectTimeout(5 * 1000);
            connection.setRequestMethod("GET");
            InputStream inputStream = null;
            ByteArrayOutputStream baos = null;
            // Only a 200 reply is read. Any other status throws an IOException, which the outer
            // catch wraps in a RuntimeException.
            if (connection.getResponseCode() == 200) {
                inputStream = connection.getInputStream();
                baos = new ByteArrayOutputStream();
                byte[] data = new byte[1024];
                int len = 0;
                while ((len = inputStream.read(data)) != -1) {
                    baos.write(data, 0, len);
                }
                baos.close();
                inputStream.close();
                byte[] byte_data = baos.toByteArray();
                // The body is decoded with the platform's default charset and also kept in the
                // responseText field.
                responseText = new String(byte_data);
            } else {
                System.out.println("Pull channel timeout===");
                throw new IOException("HTTP " + connection.getResponseCode());
            }
        } catch (Exception localException) {
            localException.printStackTrace();
            throw new RuntimeException(localException);
        }
        return responseText;
    }

    // 获取网络流量的函数
    public final long getTotalRxKb() {
        // A result of -1 means the platform does not count traffic for this app's uid, and the
        // method then returns 0. Otherwise it returns the whole device's received total in KB, so
        // 2048000 bytes gives 2000.
        if (TrafficStats.getUidRxBytes(getApplicationInfo().uid) == -1) {
            return 0;
        }
        // 下载 KB
        long rxTotal = TrafficStats.getTotalRxBytes() / 1024;
        return rxTotal;
    }

    /**
     * Back-key path when the search box has focus. It clears the search text, rebuilds the
     * five-column grid from currentChannels and shows the category panel again. It moves focus to
     * the favorites label for -1, the recent label for -2, or otherwise to the category list item
     * at categoryIndex, which is also highlighted.
     */
    public final void resetChannelView() {
        channelGrid.clearFocus();
        channelGrid.setNumColumns(5);
        searchEditText.setText("");	// 重置搜索栏清空数据
        channelAdapter = new ChannelAdapter(VodPlayerActivity.this, currentChannels);
        channelGrid.setAdapter(channelAdapter);
        if (categoryIndex == -1) {
            favCategoryText.requestFocus();
        } else if (categoryIndex == -2) {
            rentCategoryText.requestFocus();
        } else {
            categoryListView.requestFocus();
            categoryListView.setSelection(categoryIndex);
            categoryAdapter.selectCategory(categoryIndex);
        }
        categoryPanel.setVisibility(View.VISIBLE);
    }

    public final boolean isNetworkConnected() {
        // Returns true as soon as any listed network reports CONNECTED, and false when the service
        // or the list is missing.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
            if (allNetworkInfo != null) {
                for (int i = 0; i < allNetworkInfo.length; i++) {
                    if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void openPlayer() {
        // Only the "vod" type opens the player; other types return without doing anything.
        if ("vod".equals(SecurityUtils.currentType) == false) {
            return;
        }
        Intent intent = new Intent(context, Player.class);
        intent.putExtra("channelNumber", selectedChannel);
        // Starts Player with request code 10000, passing the one-based selectedChannel.
        startActivityForResult(intent, 10000);
    }

    public void returnToMain() {
        // MainActivity gets AbnormalExit set to true, and finish removes this screen so back does
        // not return to it.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("AbnormalExit", true);
        startActivity(intent);
        finish();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window is made fullscreen and its title removed before setContentView, because
        // requestWindowFeature only works before content is set.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.vod_player);
        context = this;
        // Volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        categoryListView = (ListView) findViewById(R.id.category_list_listview);
        menuLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_menuList);
        menuListView = (CustomListView) findViewById(R.id.menu_list_listview);
        flowRateText = (TextView) findViewById(R.id.flow_rate);
        categoryPanel = (RelativeLayout) findViewById(R.id.RelativeLayout_Category_left);
        favCategoryText = (TextView) findViewById(R.id.tx_category_fav);
        rentCategoryText = (TextView) findViewById(R.id.tx_category_renent);
        channelTypeTitle = (TextView) findViewById(R.id.channeltype_title);
        channelGrid = (GridView) findViewById(R.id.GridView_ChannelList);
        channelListPanel = (RelativeLayout) findViewById(R.id.Relative_ChannelList);
        categoryTitle = (TextView)findViewById(R.id.tx_category_title);
        synopsisPanel = (RelativeLayout) findViewById(R.id.Relative_Synopsis);
        searchEditText = (EditText) findViewById(R.id.et_search);
        if (NavigationBarUtils.hasNavigationBar(context)) {
            NavigationBarUtils.setImmersiveMode(getWindow(), true);
        }
        preferences = getSharedPreferences("masterIPTV", MODE_PRIVATE);
        // The serial is stored encrypted. It is only decrypted when non-empty, and if decryption
        // throws, the stored text is kept as it is.
        serialNumber = preferences.getString("sharedSN", "").trim();

        if (!serialNumber.equals("")) {
            try {
                serialNumber = SecurityUtils.decryptAes(serialNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Takes the first traffic sample before scheduling, so the first run, which starts at
        // once, measures against a real starting point.
        lastTrafficKb = getTotalRxKb();
        lastTrafficTime = System.currentTimeMillis();
        speedTimer.schedule(speedTask, 0, 1000);
        // The child lock is treated as on unless the preference says otherwise. ChannelAdapter
        // only draws lock badges while this is true.
        this.childLockEnabled = preferences.getBoolean("isOpenChildLock",true);
        // Without a network the screen toasts and leaves through returnToMain; otherwise
        // VodLoadThread is started with the progress dialog showing.
        if (isNetworkConnected()) {
            AppUtils.showProgressDialog(context);
            new VodLoadThread(this).start();
        } else {
            SecurityUtils.showToast(context, R.string.network_connect_error, Toast.LENGTH_LONG);
            returnToMain();
        }
        // Parallel arrays: index i pairs an icon with a title, so both must keep the same length
        // and order.
        menuIcons = new int[]{ R.drawable.favoritos22, R.drawable.menu_clear, R.drawable.auto_icon, R.drawable.locked};
        menuTitles = new String[]{getString(R.string.clear_fav), getString(R.string.clear_record), getString(R.string.auto_start), getString(R.string.child_lock)};
        menuItems = new ArrayList<Map<String,Object>>();
        for (int i = 0; i < menuIcons.length; i++) {
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("image", menuIcons[i]);
            map.put("title", menuTitles[i]);
            menuItems.add(map);
        }
        // Binds each map's "title" to menu_Name and its "image" to menu_img in the menu row
        // layout.
        menuAdapter = new SimpleAdapter(context, menuItems,R.layout.menu_list_item, new String[]{"title", "image" }, new int[]{R.id.menu_Name, R.id.menu_img });
        menuListView.setAdapter(menuAdapter);
        menuListView.setOnItemClickListener(new VodMenuItemClickListener(this));
        if("vod".equals(SecurityUtils.currentType)){
            categoryTitle.setText(R.string.vod);
        }
        //频道分类
        favCategoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFavorites(VodPlayerActivity.this);
                // Set after showFavorites so that resetChannelView later focuses the favorites
                // label.
                categoryIndex = -1;
            }
        });
        // The recent view makes the grid visible, because the details panel may have hidden it,
        // and marks categoryIndex as -2.
        rentCategoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                channelListPanel.setVisibility(View.VISIBLE);
                showRecent(VodPlayerActivity.this);
                categoryIndex = -2;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the rate timer so that no more code 100 messages are posted after the activity
        // ends.
        speedTimer.cancel();
        AppUtils.dismissProgressDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes, in this order, the menu, then the details panel, then the search. Otherwise
        // it goes to MainActivity when default_entrance_setting is 0, or simply finishes. Menu
        // toggles the menu list. Both keys are always consumed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (menuLayout.getVisibility() == View.VISIBLE) {
                    menuLayout.setVisibility(View.INVISIBLE);
                } else if (synopsisPanel.getVisibility() == View.VISIBLE) {
                    synopsisPanel.setVisibility(View.GONE);
                    channelListPanel.setVisibility(View.VISIBLE);
                    channelGrid.requestFocus();
                    channelGrid.setSelection(selectedPosition);
                } else if (searchEditText.isFocused()) {
                    resetChannelView();
                } else if (preferences.getInt("default_entrance_setting", 0) == 0) {
                    startActivity(new Intent(context, MainActivity.class));
                    finish();
                } else {
                    finish();
                }
                return true;
            }
            case KeyEvent.KEYCODE_MENU: {
                if (menuLayout.getVisibility() == View.INVISIBLE) {
                    menuLayout.setVisibility(View.VISIBLE);
                    menuListView.requestFocus();
                } else {
                    menuLayout.setVisibility(View.INVISIBLE);
                }
                return true;
            }
            case KeyEvent.KEYCODE_ENTER:
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                // While the menu is open, left and right are consumed so focus stays in the menu.
                if (menuLayout.getVisibility() == View.VISIBLE) {
                    return true;
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if (menuLayout.getVisibility() == View.VISIBLE) {
                    return true;
                }
                // When the category panel is showing, right hides it, widens the grid from 5 to 7
                // columns and focuses it. The key then still goes to the superclass.
                if (categoryPanel.getVisibility() == View.VISIBLE) {
                    categoryPanel.setVisibility(View.GONE);
                    //将GridView设置为7列
                    channelGrid.setNumColumns(7);
                    //设置当前焦点为GridView
                    channelGrid.requestFocus();
                }
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * pageCode is a zero-based item index. The result is true once it reaches the last page. With
     * totolPage 3 and pageCount 10, end is 20, so pageCode 20 gives true and 19 gives false.
     */
    public boolean isInLastPage(int totolPage, int pageCount, int pageCode) {
        boolean flag = false;
        int end = (totolPage - 1) * pageCount;
        if ((pageCode + 1) > end) {
            flag = true;
        }
        return flag;
    }

    /**
     * True when pageCode equals a page's first index for pages 1 to totolPage. With totolPage 3
     * and pageCount 10, those indexes are 0, 10 and 20. A totolPage below 1 gives false.
     */
    public boolean isPageStart(int totolPage, int pageCount, int pageCode) {
        boolean flag = false;
        int end;
        for (int i = 1; i <= totolPage; i++) {
            end = i * pageCount - pageCount;
            if (pageCode == end) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * True when pageCode equals a page's last index. With totolPage 3 and pageCount 10, those
     * indexes are 9, 19 and 29.
     */
    public boolean isPageEnd(int totolPage, int pageCount, int pageCode) {
        boolean flag = false;
        int end;
        for (int i = 1; i <= totolPage; i++) {
            end = i * pageCount - 1;
            if (pageCode == end) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    public boolean hasMorePages(int currentPage, int totalPages) {
        return currentPage < totalPages;
    }

    public class SettingsDialog extends Dialog {
        public TextView playMode_intent;
        public ArrayAdapter<String> adapter;
        public ToggleButton autoStartBt;
        public ListView lv = null;// 列表組件
        public LayoutInflater inflater = null;// 擴展顯示Layout

        public SettingsDialog(Context context, int theme) {
            // The constructor replaces the activity's context field with the dialog's context, and
            // the toasts and inflater below use that field.
            super(context, theme);
            VodPlayerActivity.this.context = context;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.msettings_dialog);
            playMode_intent = (TextView) findViewById(R.id.play_dialog_title);
            autoStartBt = (ToggleButton) findViewById(R.id.settings_toggleButton);
            autoStartBt.setVisibility(View.VISIBLE);
            // The toggle starts from the "power_boot" preference, which defaults to off.
            if (preferences.getBoolean("power_boot", false)) {
                autoStartBt.setChecked(true);
            } else {
                autoStartBt.setChecked(false);
            }
            autoStartBt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(
                                CompoundButton buttonView, boolean isChecked) {
                            // Each change is committed at once. Turning it off also sets
                            // default_entrance_setting back to 0, so the back key returns to
                            // MainActivity again.
                            if (isChecked) {
                                preferences.edit()
                                        .putBoolean("power_boot", true)
                                        .commit();// commit立即生效
                                System.out.println("mTtrue");
                            } else {
                                preferences.edit()
                                        .putBoolean("power_boot", false)
                                        .commit();// commit立即生效
                                CommonHelper.putInt(preferences,
                                        "default_entrance_setting", 0);
                                System.out.println("mTfalse");
                            }
                        }
                    });
            RelativeLayout mtoggleButton_line = (RelativeLayout) this.findViewById(R.id.settings_toggleButton_line);// 設置按鈕線性layout
            // Tapping the whole row flips the toggle, which triggers the change listener above and
            // saves the preference.
            mtoggleButton_line
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (autoStartBt.isChecked()) {
                                autoStartBt.setChecked(false);
                                System.out.println("msfalse");
                            } else {
                                autoStartBt.setChecked(true);
                                System.out.println("mstrue");
                            }
                        }
                    });
            lv = (ListView) findViewById(R.id.lvListItem);
            playMode_intent
                    .setText(R.string.auto_start);

            inflater = LayoutInflater.from(VodPlayerActivity.this.context);
            inflater.inflate(R.layout.single_selection_list_item, null);
            Context context = VodPlayerActivity.this.context;
            List<String> list = new ArrayList<String>();
            list.add(VodPlayerActivity.this.getResources().getString(R.string.to_choice));
            list.add(VodPlayerActivity.this.getResources().getString(R.string.auto_into_live));
            list.add(VodPlayerActivity.this.getResources().getString(R.string.auto_into_vod));
            list.add(VodPlayerActivity.this.getResources().getString(R.string.auto_into_serials));
            adapter = new ArrayAdapter<String>(context,
                    R.layout.single_selection_list_item, R.id.ctvListItem,
                    list);
            lv.setAdapter(adapter);
            lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            // The stored entrance index, 0 to 3, selects and checks the matching item of the four
            // choices.
            int defaultEntrance = preferences.getInt(
                    "default_entrance_setting", 0);
            lv.setSelection(defaultEntrance);// select focus
            lv.setItemChecked(defaultEntrance, true);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // position starts from zero

                    if (position == 0) {
                        // Each position stores its own index as default_entrance_setting and shows
                        // the same confirmation toast. A position outside 0 to 3 changes nothing.
                        CommonHelper.putInt(preferences,
                                "default_entrance_setting", 0);
                        SecurityUtils.showToast(VodPlayerActivity.this.context,
                                VodPlayerActivity.this.getString(R.string.send_success),
                                Toast.LENGTH_SHORT);

                    } else if (position == 1) {
                        CommonHelper.putInt(preferences,
                                "default_entrance_setting", 1);
                        SecurityUtils.showToast(VodPlayerActivity.this.context,
                                VodPlayerActivity.this.getString(R.string.send_success),
                                Toast.LENGTH_SHORT);

                    } else if (position == 2) {
                        CommonHelper.putInt(preferences,
                                "default_entrance_setting", 2);
                        SecurityUtils.showToast(VodPlayerActivity.this.context,
                                VodPlayerActivity.this.getString(R.string.send_success),
                                Toast.LENGTH_SHORT);

                    } else if (position == 3) {
                        CommonHelper.putInt(preferences,
                                "default_entrance_setting", 3);
                        SecurityUtils.showToast(VodPlayerActivity.this.context,
                                VodPlayerActivity.this.getString(R.string.send_success),
                                Toast.LENGTH_SHORT);

                    }
                }
            });
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            switch (keyCode) {
                // The menu key closes the dialog and is consumed.
                case KeyEvent.KEYCODE_MENU: {
                    dismiss();
                }
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }

        @Override
        public void onStop() {
            super.onStop();
        }
    }

    public class CategoryAdapter extends BaseAdapter {
        /**
         * Row whose text is drawn in yellow. selectCategory sets it and redraws the list.
         */
        public int selectedIndex = 0;
        public LayoutInflater inflater;
        public List<Map<String,String>> items;

        public CategoryAdapter(Context context, List<Map<String,String>> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        public void selectCategory(int index) {
            this.selectedIndex = index;
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (items == null)
                return 0;
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("NewApi")
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoryViewHolder vh = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.category_list_layout_item, null);
                vh = new CategoryViewHolder();
                vh.nameText = (TextView) convertView.findViewById(R.id.category_list_listview_item_name);
                vh.numText = (TextView) convertView.findViewById(R.id.category_list_listview_item_num);
                convertView.setTag(vh);
            } else {
                vh = (CategoryViewHolder) convertView.getTag();
            }
            vh.nameText.setText(items.get(position).get("name"));
            //设置选中的选项的背景色
            if (position == categoryIndex) {
                // The list selector drawable is set while the row matching the activity's
                // categoryIndex is drawn.
                categoryListView.setSelector(R.drawable.typelistselector);
            }
            // Both colors are set on every call because rows are recycled. Without the white
            // branch, a reused row would stay yellow.
            if (selectedIndex == position) {
                vh.numText.setTextColor(Color.YELLOW);
                vh.nameText.setTextColor(Color.YELLOW);
            } else {
                vh.numText.setTextColor(Color.WHITE);
                vh.nameText.setTextColor(Color.WHITE);
            }
            return convertView;
        }

        public class CategoryViewHolder {
            public TextView nameText;
            public TextView numText;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    public class ChannelAdapter extends BaseAdapter {

        public LayoutInflater inflater;
        public List<Map<String,String>> channels;

        public ChannelAdapter(Context context, List<Map<String,String>> channels) {
            this.inflater = LayoutInflater.from(context);
            this.channels = channels;
        }

        /**
         * Redraws the whole grid; the position argument is not used.
         */
        public void refreshGrid(int position) {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (channels == null)
                return 0;
            return channels.size();
        }

        @Override
        public Object getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("NewApi")
        public View getView(int position, View convertView, ViewGroup parent) {
            ChannelViewHolder vh = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.channellist_item, null);
                vh = new ChannelViewHolder();
                vh.nameText = (TextView) convertView.findViewById(R.id.item_name);
                vh.numberText = (TextView) convertView.findViewById(R.id.item_num);
                vh.posterImage = (ImageView) convertView.findViewById(R.id.item_bg);
                vh.lockIcon = (ImageView) convertView.findViewById(R.id.item_bg_lock);
                vh.favIcon = (ImageView) convertView.findViewById(R.id.item_bg_fav);
                vh.ratingText = (TextView) convertView.findViewById(R.id.item_rating);
                convertView.setTag(vh);
            } else {
                vh = (ChannelViewHolder) convertView.getTag();
            }
            Map<String, String> map = channels.get(position);
            //设置童锁icon
            String vodName = map.get("name");
            ChildLockDao d = ChildLockDao.getInstance(context);
            // The lock badge shows only when the child lock is on and the title's name is locked.
            // Otherwise it is cleared, because the row may be recycled from a locked title.
            if (childLockEnabled && d.isLocked(vodName)) {
                vh.lockIcon.setBackgroundResource(R.drawable.locked_small);
            } else {
                vh.lockIcon.setBackgroundResource(android.R.color.transparent);
            }
            // The favorite badge is only set for the "vod" type.
            if ("vod".equals(SecurityUtils.currentType)) {
                //设置收藏icon
                VodFavDao vodFavDao = VodFavDao.getInstance(context);
                if (vodFavDao.isFavorite(vodName) == true) {
                    vh.favIcon.setBackgroundResource(R.drawable.favoritos);
                } else {
                    vh.favIcon.setBackgroundResource(android.R.color.transparent);
                }
            }
            //设置评分
            try {
                // Same rating rule as the details panel: null, empty or "0" shows "0", other
                // numbers round half-up to one decimal, and text that is not a number shows "0".
                String ratingStr = map.get("rating");
                if (ratingStr == null || ratingStr.equals("") || ratingStr.equals("0")) {
                    vh.ratingText.setText("0");
                } else {
                    BigDecimal ratingBD = new BigDecimal(ratingStr);
                    ratingBD = ratingBD.setScale(1, BigDecimal.ROUND_HALF_UP);
                    vh.ratingText.setText(ratingBD.doubleValue() + "");
                }
            } catch (Exception e) {
                vh.ratingText.setText("0");
            }
            //图片url
            String picUrl = map.get("pic");
            // One-based label, so position 0 shows "1.".
            vh.numberText.setText((position + 1) + ".");
            vh.nameText.setText(vodName);
            // Posters load at 225 by 337 without using or filling Picasso's memory cache. A
            // missing URL shows the default icon with no request.
            if (!TextUtils.isEmpty(picUrl)) {
                Picasso.with(context).load(picUrl)
                        .resize(225, 337)
                        .placeholder(R.drawable.default_icon_2)
                        .error(R.drawable.default_icon_2)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(vh.posterImage);
            } else {
                vh.posterImage.setImageResource(R.drawable.default_icon_2);
            }
            // When the selected cell is drawn, the grid selector drawable is set.
            if (position == selectedPosition) {
                channelGrid.setSelector(R.drawable.typelistselectorgridview);
            }
            return convertView;
        }

        public class ChannelViewHolder {
            public TextView nameText;
            public TextView numberText;
            public ImageView posterImage;
            public ImageView lockIcon;
            public ImageView favIcon;
            public TextView ratingText;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }
}
