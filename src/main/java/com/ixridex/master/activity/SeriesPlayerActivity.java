/*
 * Runs the series section of an IPTV client: a category list, a poster grid of series, a synopsis
 * panel with seasons and episodes, and a launch into the Player activity. Background threads fetch
 * XML and post it to messageHandler, which parses it and updates the views on the UI thread.
 * Message 6 carries the category XML and leads to message 1, which loads the first category
 * through loadSeries. loadSeries then posts 7 with the series list, or 2 if the download fails,
 * and message 3 carries one series' details and episodes. The static lists channelList,
 * favoriteList, episodeList, partList and seasonList hold the shared state that the adapters and
 * the listener classes read.
 */
package com.ixridex.master.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;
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
import android.widget.ToggleButton;
import android.widget.Toast;

import app.util.CommonHelper;
import app.core.AppUtils;
import app.db.IptvDbHelper;
import app.database.dao.ChildLockDao;
import app.database.dao.SerialFavDao;
import app.player.listener.CategoryFetchThread;
import app.player.listener.SeriesCategoryClickListener;
import app.player.listener.SeriesFavoriteClickListener;
import app.player.listener.SeriesInfoThread;
import app.player.listener.SeriesIntroClickListener;
import app.player.listener.SeriesItemClickListener;
import app.player.listener.SeriesKeyListener;
import app.player.listener.SeriesSeasonClickListener;
import app.player.listener.SeriesLockClickListener;
import app.player.listener.SeriesLongClickListener;
import app.player.listener.SeriesMenuItemClickListener;
import app.player.listener.SeriesSearchWatcher;
import app.player.listener.SeriesSelectListener;
import app.util2.NavigationBarUtils;
import app.util2.SecurityUtils;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.ixridex.master.LoadLibrary;
import com.ixridex.master.R;
import com.ixridex.master.view.CustomListView;
import com.ixridex.master.view.horizontal.HListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Fields are public because the listener objects in app.player.listener are built with this
 * activity and given no other state. The list and map fields marked static outlive any one
 * instance of the activity within the process.
 */
public class SeriesPlayerActivity extends Activity {
    public TextView   favoriteTab, recentTab, channelTypeTitle, channelNameView, titleView;
    /**
     * Rebuilt as a new list by each parseSeriesCategory call, with one map per category element
     * holding "name" and "id"; case 1 and the category title read from it.
     */
    public List<Map<String, String>>        categoryList;
    public GridView                 channelGrid,synopsisSeriesGrid,synopsisPartGrid;
    public ListView                 categoryListView;
    public RelativeLayout           channelListLayout, categoryPanel,layoutMain,synopsisLayout,menuLayout,episodeInfoLayout;
    public String                   requestParams;
    public Context                  context;
    public SharedPreferences        preferences = null;
    public CategoryAdapter           categoryAdapter = null;
    public ChannelAdapter            channelAdapter = null;
    public EpisodeAdapter            episodeAdapter = null;
    public SeasonAdapter             seasonAdapter = null;
    /**
     * Backs the poster grid. After parseSeriesIntro each map holds name, series_id, cat_id, pic
     * and rating. showFavorites and showRecent point it at other lists, and case 1 replaces it
     * with an empty list.
     */
    public static List<Map<String, String>>  channelList = new ArrayList<Map<String, String>>();
    /**
     * Copy of channelList taken after each load in case 7, showFavorites and showRecent; it is
     * cleared and refilled in place rather than reassigned.
     */
    public static List<Map<String, String>>  favoriteList = new ArrayList<Map<String, String>>();
    /**
     * Replaced by parseSeries; each entry maps name, url and pic for one episode element of the
     * series XML.
     */
    public static List<Map<String, String>>  episodeList;//剧集
    /**
     * Grid position of the series in focus. Case 3 reads the series name from channelList at this
     * index and derives the 1-based channelNumber from it. showFavorites and showRecent reset it
     * to 0.
     */
    public int                     selectedIndex = 0;
    public String                  serialNumber;
    /**
     * categoryIndex is an index into categoryList, or -1 while favorites are shown and -2 while
     * recent items are shown; restoreCurrentList, onResume and case 7 branch on these values.
     */
    public int                     categoryIndex, channelNumber,pageIndex,itemPosition,seriesPosition,partPosition,savedPosition;
    /**
     * Replaced by each parseSeries call; holds the single series' name, rating, backdrop_path,
     * releaseDate, pic, director, cast, genre and plot strings.
     */
    public static Map<String, String>        seriesInfo = new HashMap<String, String>();
    /**
     * partList gets one map per episode whose name carries a season/episode tag, built in case 3;
     * seriesList is reset there as an empty list.
     */
    public static List<Map<String, String>> partList,seriesList;
    /**
     * Season tags such as "S01" in TreeSet order, shown by seasonAdapter in the synopsis panel.
     */
    public static List<String>               seasonList;
    public EditText                         searchEdit,codeInput,passwordInput,newPasswordInput,confirmPasswordInput;
    /**
     * Rows for the MENU overlay, one map per entry with "image" and "title" keys; menuIcons and
     * menuTitles are parallel arrays used to fill it.
     */
    public List<Map<String, Object>>        menuItems;
    public SimpleAdapter                    menuAdapter;
    public CustomListView                   menuListView;
    public int[]                            menuIcons;
    public String[]                         menuTitles;
    public String                           seriesPic,seriesId,seriesName,partName,enteredCode;
    public Set<String>      seasonNames;
    public Map<String, String> partInfo;
    public RadioButton firstRadioButton,secondRadioButton;
    public TextView synopsisNameView;
    public ImageView synopsisIcon;
    public Map<String, String> currentEpisode;
    public String fetchedText;
    public ToggleButton toggleButton;
    public String requestUrl;
    public boolean fromSynopsis = false;// set when going back from the synopsis view to the grid
    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that builds the activity. That is what lets worker threads hand their downloaded text to
     * code that touches views.
     */
    public Handler messageHandler;
    /**
     * Baseline received-traffic value in KB and the time it was read; onCreate seeds both so the
     * first interval is measured from activity creation.
     */
    public long lastRxKb = 0;
    public long lastTimeMillis = 0;
    /**
     * Read from the "isOpenChildLock" preference with a default of true; ChannelAdapter draws the
     * lock badge only while this is set.
     */
    public boolean childLockEnabled = false;
    public String defaultPassword = "0000";
    public String rootPassword = "7816";

    /**
     * Builds the message handler whose msg.what codes drive the screen: 6 parses categories, 1
     * shows them, 7 shows a category's series, 3 opens one series' synopsis, 2 reports a
     * connection failure and 5 reports a missing account.
     */
    public SeriesPlayerActivity() {
        this.messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        // the speed label is never set up, so this message cannot be shown
                        msg.obj.toString();
                        throw null;
                    // Case 1 follows case 6, which has just filled categoryList. It installs empty
                    // grid and category adapters, so the grid is blank until loadSeries posts 7.
                    case 1:
                        if ("Expired".equalsIgnoreCase(null)) {
                            SecurityUtils.showToast(SeriesPlayerActivity.this.context, SeriesPlayerActivity.this.getString(R.string.Account_expired), 1);
                            SeriesPlayerActivity.this.returnToMain();
                            return;
                        }
                        // A fresh static list is created, so any adapter still holding the old
                        // list keeps its old contents.
                        SeriesPlayerActivity.channelList = new ArrayList<>();
                        // Five columns while the category panel is visible; pressing DPAD_RIGHT
                        // hides the panel and widens the grid to seven columns.
                        SeriesPlayerActivity.this.channelGrid.setNumColumns(5);
                        SeriesPlayerActivity.this.channelAdapter = new SeriesPlayerActivity.ChannelAdapter(SeriesPlayerActivity.this, channelList);
                        SeriesPlayerActivity.this.channelGrid.setAdapter(SeriesPlayerActivity.this.channelAdapter);
                        SeriesPlayerActivity.this.categoryAdapter = new SeriesPlayerActivity.CategoryAdapter(SeriesPlayerActivity.this, SeriesPlayerActivity.this.categoryList);
                        SeriesPlayerActivity.this.categoryListView.setAdapter(SeriesPlayerActivity.this.categoryAdapter);
                        SeriesPlayerActivity.this.categoryListView.requestFocus();
                        // Each listener receives this activity and works on its public fields;
                        // they are attached here, after the adapters, so they see adapters that
                        // are already set.
                        SeriesPlayerActivity.this.categoryListView.setOnItemClickListener(new SeriesCategoryClickListener(SeriesPlayerActivity.this));
                        SeriesPlayerActivity.this.channelGrid.setOnItemClickListener(new SeriesItemClickListener(SeriesPlayerActivity.this));
                        SeriesPlayerActivity.this.channelGrid.setOnItemLongClickListener(new SeriesLongClickListener(SeriesPlayerActivity.this));
                        SeriesPlayerActivity.this.channelGrid.setOnItemSelectedListener(new SeriesSelectListener(SeriesPlayerActivity.this));
                        SeriesPlayerActivity.this.channelGrid.setOnKeyListener(new SeriesKeyListener(SeriesPlayerActivity.this));
                        SeriesPlayerActivity.this.searchEdit.addTextChangedListener(new SeriesSearchWatcher(SeriesPlayerActivity.this));
                        // With no categories nothing else will close the progress dialog, so it is
                        // dismissed here. Otherwise the dialog stays up until loadSeries leads to
                        // case 7 or case 2.
                        if (SeriesPlayerActivity.this.categoryList.size() > 0) {
                            SeriesPlayerActivity.this.channelTypeTitle.setText(SeriesPlayerActivity.this.categoryList.get(0).get("name"));
                            SeriesPlayerActivity.this.loadSeries(SeriesPlayerActivity.this.categoryList.get(0).get("id"));//load serials after load category
                        } else {
                            AppUtils.dismissProgressDialog();
                        }
                        break;
                    // Posted by loadSeries when the download or its handling throws; the activity
                    // leaves for MainActivity through returnToMain.
                    case 2:
                        AppUtils.dismissProgressDialog();
                        SecurityUtils.showToast(SeriesPlayerActivity.this.context, R.string.server_connect_error, Toast.LENGTH_LONG);
                        SeriesPlayerActivity.this.returnToMain();
                        break;
                    // msg.obj holds the XML for one series. parseSeries fills seriesInfo and
                    // episodeList before any view reads them, then the grid is swapped for the
                    // synopsis panel.
                    case 3:
                        AppUtils.dismissProgressDialog();
                        SeriesPlayerActivity.this.parseSeries(msg.obj.toString());
                        // The player receives a 1-based number: a focused grid position of 0 is
                        // sent as 1.
                        SeriesPlayerActivity.this.channelNumber = SeriesPlayerActivity.this.selectedIndex + 1;
                        SeriesPlayerActivity.this.categoryPanel.clearFocus();
                        SeriesPlayerActivity.this.layoutMain.setVisibility(View.GONE);
                        SeriesPlayerActivity.this.synopsisLayout.setVisibility(View.VISIBLE);
                        SeriesPlayerActivity.this.findViewById(R.id.synopsis_series_main).setVisibility(View.GONE);
                        SeriesPlayerActivity.this.findViewById(R.id.synopsis_series_main2).setVisibility(View.VISIBLE);
                        ImageView _IMG_bg = (ImageView) SeriesPlayerActivity.this.findViewById(R.id.channel_info_bg);
                        TextView _name = (TextView) SeriesPlayerActivity.this.findViewById(R.id.channel_info_name);
                        TextView _rating = (TextView) SeriesPlayerActivity.this.findViewById(R.id.channel_info_rating);
                        TextView _releaseDate = (TextView) SeriesPlayerActivity.this.findViewById(R.id.channel_info_releasedate);
                        TextView _director = (TextView) SeriesPlayerActivity.this.findViewById(R.id.channel_info_director);
                        TextView _cast = (TextView) SeriesPlayerActivity.this.findViewById(R.id.channel_info_actors);
                        TextView _plot = (TextView) SeriesPlayerActivity.this.findViewById(R.id.channel_info_plot);
                        HListView _season = (HListView) SeriesPlayerActivity.this.findViewById(R.id.channel_info_season);
                        ImageView _favorite = (ImageView) SeriesPlayerActivity.this.findViewById(R.id.channel_info_bt_fav);
                        ImageView _childlock = (ImageView) SeriesPlayerActivity.this.findViewById(R.id.channel_info_bt_lock);
                        Button _more = (Button) SeriesPlayerActivity.this.findViewById(R.id.channel_info_bt_more);
                        // Focus goes to the "more" button so a remote-control user lands on a
                        // control inside the synopsis panel.
                        _more.requestFocus();
                        // check background link
                        String bkground;
                        // An empty or missing backdrop URL shows the transparent drawable instead
                        // of starting a Picasso load; the same drawable is the placeholder and
                        // error image.
                        bkground = SeriesPlayerActivity.seriesInfo.get("backdrop_path");
                        if (!TextUtils.isEmpty(bkground)) {
                            Picasso.with(SeriesPlayerActivity.this.context).load(bkground).placeholder(R.drawable.trans).error(R.drawable.trans).into(_IMG_bg);
                        } else {
                            _IMG_bg.setImageResource(R.drawable.trans);

                        }
                        // The title comes from the grid's list, not from seriesInfo, so
                        // selectedIndex must still be a valid index into channelList when message
                        // 3 arrives. The favorite and lock lookups below are also keyed by this
                        // name.
                        String name =SeriesPlayerActivity.channelList.get(SeriesPlayerActivity.this.selectedIndex).get("name");
                        _name.setText(name);// Name
                        _releaseDate.setText(SeriesPlayerActivity.seriesInfo.get("releaseDate"));//date
                        _director.setText(SeriesPlayerActivity.seriesInfo.get("director"));//director
                        _cast.setText(SeriesPlayerActivity.seriesInfo.get("cast"));//actor
                        _plot.setText(SeriesPlayerActivity.seriesInfo.get("plot"));//plot

                        //rating
                        try {
                            // Ratings are rounded to one decimal, half up: "7.45" shows as 7.5. A
                            // null, empty or "0" value shows "0", and text that BigDecimal cannot
                            // parse throws and is caught, which also shows "0".
                            String rating = SeriesPlayerActivity.seriesInfo.get("rating");
                            if (rating != null && !rating.equals("") && !rating.equals("0")) {
                                double ratingRandom = (new BigDecimal(rating).setScale(1, BigDecimal.ROUND_HALF_UP)).doubleValue();
                                _rating.setText((new StringBuilder()).append(ratingRandom).toString());
                            } else {
                                _rating.setText("0");
                            }
                        } catch (Exception e) {
                            _rating.setText("0");
                        }

                        // Favorite and child-lock state are both looked up by display name, so two
                        // series with the same name share one state.
                        boolean isFavorite = SerialFavDao.getInstance(SeriesPlayerActivity.this.context).isFavorite(name);
                        if (isFavorite) {
                            _favorite.setImageResource(R.drawable.ic_fav_black);
                        } else {
                            _favorite.setImageResource(R.drawable.ic_fav1);
                        }
                        boolean isLocked = ChildLockDao.getInstance(SeriesPlayerActivity.this.context).isLocked(name);
                        if (isLocked){
                            _childlock.setImageResource(R.drawable.ic_lock_black);//locked
                        } else {
                            _childlock.setImageResource(R.drawable.ic_lock);
                        }
                        //listeners
                        _favorite.setOnClickListener(new SeriesFavoriteClickListener(SeriesPlayerActivity.this, _favorite));
                        _childlock.setOnClickListener(new SeriesLockClickListener(SeriesPlayerActivity.this, name, _childlock));
                        _more.setOnClickListener(new SeriesIntroClickListener(SeriesPlayerActivity.this));
                        //load data
                        partList = new ArrayList<>();
                        seriesList = new ArrayList<>();
                        // The TreeSet removes duplicate season tags and sorts them as strings;
                        // zero-padded two-digit tags keep that order numeric, e.g. S01, S02, S10.
                        SeriesPlayerActivity.this.seasonNames = new TreeSet<>();
                        for (int i = 0; i < SeriesPlayerActivity.episodeList.size(); ++i) {
                            SeriesPlayerActivity.this.partInfo = new HashMap<>();
                            // All whitespace is removed before matching, so "My Show S01 E05"
                            // becomes "MyShowS01E05" and still matches the tag pattern.
                            String seriesName = SeriesPlayerActivity.episodeList.get(i).get("name").replaceAll("\\s+", "");
                            // season and episode tag, e.g. S01E21
                            Pattern seasonPattern = Pattern.compile("(S[0-9]{2})(E[0-9]{2,4})");
                            Matcher seasonMatcher = seasonPattern.matcher(seriesName);
                            // find() takes the first tag in the name: "ShowS02E113" gives partName
                            // "S02" and seriesNum "E113". Episodes whose names carry no tag are
                            // left out of partList altogether.
                            if (seasonMatcher.find()) {
                                String seasonName = seasonMatcher.group(1);
                                SeriesPlayerActivity.this.partInfo.put("partName", seasonName);
                                SeriesPlayerActivity.this.partInfo.put("seriesNum", seasonMatcher.group(2));
                                SeriesPlayerActivity.this.seasonNames.add(seasonName);

                                //put info into hashmap
                                SeriesPlayerActivity.this.partInfo.put("seriesName", SeriesPlayerActivity.episodeList.get(i).get("name"));
                                SeriesPlayerActivity.this.partInfo.put("seriesUrl", SeriesPlayerActivity.episodeList.get(i).get("url"));
                                SeriesPlayerActivity.this.partInfo.put("seriesPic", SeriesPlayerActivity.episodeList.get(i).get("pic"));
                                partList.add(SeriesPlayerActivity.this.partInfo);
                            }
                        }

                        // The season list is copied from the TreeSet, so the adapter shows seasons
                        // in sorted order whatever order the episodes arrived in.
                        SeriesPlayerActivity.seasonList = new ArrayList<>(SeriesPlayerActivity.this.seasonNames);
                        SeriesPlayerActivity.this.seasonAdapter = new SeriesPlayerActivity.SeasonAdapter(SeriesPlayerActivity.this, SeriesPlayerActivity.seasonList);
                        _season.setAdapter(SeriesPlayerActivity.this.seasonAdapter);
                        _season.setFocusable(true);
                        // -1 matches no row, so no season is drawn in yellow until one is picked.
                        SeriesPlayerActivity.this.seasonAdapter.setSelectedPosition(-1);//position
                        _season.setOnItemClickListener(new SeriesSeasonClickListener(SeriesPlayerActivity.this));
                        break;
                    // Case 5 shows the no-account toast and then falls through to the break shared
                    // with case 4 and default, which do nothing.
                    case 5:
                        SecurityUtils.showToast(SeriesPlayerActivity.this.context, R.string.no_account, Toast.LENGTH_LONG);
                    case 4:
                    default:
                        break;
                    // A null payload is ignored. Otherwise the categories are parsed and message 1
                    // is queued, so the category views are built on a later pass of the looper.
                    case 6:
                        if (msg.obj != null) {
                            SeriesPlayerActivity.this.parseSeriesCategory(msg.obj.toString());
                            SeriesPlayerActivity.this.messageHandler.sendEmptyMessage(1);
                        }
                        break;
                    // Posted by loadSeries with the downloaded series list. parseSeriesIntro
                    // refills channelList in place, and favoriteList then takes a copy of it.
                    case 7:
                        if (msg.obj != null) {
                            SeriesPlayerActivity.this.parseSeriesIntro(msg.obj.toString());
                            AppUtils.dismissProgressDialog();
                            SeriesPlayerActivity.favoriteList.clear();
                            SeriesPlayerActivity.favoriteList.addAll(SeriesPlayerActivity.channelList);
                            // If a synopsis was open when the list arrived, the view switches back
                            // to the grid so the new list is visible.
                            if (SeriesPlayerActivity.this.synopsisLayout.getVisibility() == View.VISIBLE) {
                                SeriesPlayerActivity.this.synopsisLayout.setVisibility(View.GONE);
                                SeriesPlayerActivity.this.channelListLayout.setVisibility(View.VISIBLE);
                            }
                            SeriesPlayerActivity.this.channelAdapter = new SeriesPlayerActivity.ChannelAdapter(SeriesPlayerActivity.this, SeriesPlayerActivity.channelList);
                            SeriesPlayerActivity.this.channelGrid.setAdapter(SeriesPlayerActivity.this.channelAdapter);
                            // Favorites (-1) and recent items (-2) have no entry in categoryList,
                            // so the title only changes for a real category, e.g. "Drama (42)" for
                            // 42 series.
                            if (SeriesPlayerActivity.this.categoryIndex >= 0) {
                                SeriesPlayerActivity.this.channelTypeTitle.setText((SeriesPlayerActivity.this.categoryList.get(SeriesPlayerActivity.this.categoryIndex).get("name") + " (" + SeriesPlayerActivity.channelList.size() + ")"));
                            }
                        }
                }

                super.handleMessage(msg);
            }
        };
        new TimerTask() {
            @Override
            public void run() {
                long nowRxKb = getTrafficKb();
                long nowTimeMillis = System.currentTimeMillis();
                double speed = 0.0D;
                try {
                    speed = (nowRxKb - lastRxKb) * 1000L / (nowTimeMillis - lastTimeMillis);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                speed = (new BigDecimal(speed)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                lastTimeMillis = nowTimeMillis;
                lastRxKb = nowRxKb;
                Message msg = messageHandler.obtainMessage();
                msg.what = 100;
                if (speed >= 1024.0D) {
                    String megabytes = String.valueOf((new BigDecimal(speed / 1024.0D)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
                    msg.obj = megabytes + " M/s";
                } else {
                    msg.obj = String.valueOf(speed) + " KB/s";
                }
                messageHandler.sendMessage(msg);
            }
        };

    }

    /**
     * Settings dialog for start-up behaviour: a toggle stored as "power_boot" and a single-choice
     * list stored as "default_entrance_setting". The constructor overwrites the activity's context
     * field with the context it receives, and later calls through that field use it.
     */
    public class SettingsDialog extends Dialog {
        public TextView titleView;
        public ArrayAdapter<String> choiceAdapter;
        public ToggleButton powerToggle;
        public ListView choiceList = null;
        public LayoutInflater inflater = null;

        public SettingsDialog(Context context, int settings_dialog) {
            super(context, settings_dialog);
            SeriesPlayerActivity.this.context = context;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.msettings_dialog);
            this.titleView = (TextView) this.findViewById(R.id.play_dialog_title);
            this.powerToggle = (ToggleButton) this.findViewById(R.id.settings_toggleButton);
            this.powerToggle.setVisibility(View.VISIBLE);
            // The toggle starts from the saved "power_boot" value, which defaults to false.
            boolean mToggle2 = SeriesPlayerActivity.this.preferences.getBoolean("power_boot", false);
            if (mToggle2) {
                SettingsDialog.this.powerToggle.setChecked(true);
            } else {
                SettingsDialog.this.powerToggle.setChecked(false);
            }

            // Each change is written with commit(), which saves synchronously. Turning the toggle
            // off also resets the entrance setting to 0, the first entry of the list below.
            SettingsDialog.this.powerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {

                        SeriesPlayerActivity.this.preferences.edit().putBoolean("power_boot", true).commit();
                        System.out.println("mTtrue");

                    } else {

                        SeriesPlayerActivity.this.preferences.edit().putBoolean("power_boot", false).commit();
                        CommonHelper.putInt(SeriesPlayerActivity.this.preferences, "default_entrance_setting", 0);
                        System.out.println("mTfalse");

                    }

                }

            });
            // The whole row acts as the switch: flipping powerToggle here fires the change
            // listener above, which is what saves the new value.
            RelativeLayout mSettings_toggle = (RelativeLayout) this.findViewById(R.id.settings_toggleButton_line);
            mSettings_toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    boolean bool_mTtrue = SettingsDialog.this.powerToggle.isChecked();
                    if (bool_mTtrue) {
                        SettingsDialog.this.powerToggle.setChecked(false);
                        System.out.println("msfalse");

                    } else {
                        SettingsDialog.this.powerToggle.setChecked(true);
                        System.out.println("mstrue");
                    }
                }
            });
            this.choiceList = (ListView) this.findViewById(R.id.lvListItem);
            this.titleView.setText(R.string.auto_start);
            this.inflater = LayoutInflater.from(SeriesPlayerActivity.this.context);

            this.inflater.inflate(R.layout.single_selection_list_item, null);
            Context _context = SeriesPlayerActivity.this.context;

            // The row order sets the stored integers: 0 the choice prompt, 1 live, 2 VOD, 3
            // series. The click handler saves the clicked position, and onKeyDown reads the same
            // key when leaving.
            ArrayList<String> values = new ArrayList<String>();
            values.add(SeriesPlayerActivity.this.getResources().getString(R.string.to_choice));
            values.add(SeriesPlayerActivity.this.getResources().getString(R.string.auto_into_live));
            values.add(SeriesPlayerActivity.this.getResources().getString(R.string.auto_into_vod));
            values.add(SeriesPlayerActivity.this.getResources().getString(R.string.auto_into_serials));

            this.choiceAdapter = new ArrayAdapter<>(_context, R.layout.single_selection_list_item, R.id.ctvListItem, values);
            this.choiceList.setAdapter(this.choiceAdapter);
            // Single choice, so only one row shows as checked.
            this.choiceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // The saved value is scrolled to and checked when the dialog opens; with nothing
            // saved, row 0 is checked.
            int itemChecked = SeriesPlayerActivity.this.preferences.getInt("default_entrance_setting", 0);
            this.choiceList.setSelection(itemChecked);
            this.choiceList.setItemChecked(itemChecked, true);
            this.choiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each branch stores the clicked position and confirms with a toast; tapping
                    // the third row, for example, stores 2.
                    if (position == 0) {
                        CommonHelper.putInt(SeriesPlayerActivity.this.preferences, "default_entrance_setting", 0);
                        SecurityUtils.showToast(SeriesPlayerActivity.this.context, SeriesPlayerActivity.this.getString(R.string.send_success), Toast.LENGTH_SHORT);
                    } else if (position == 1) {
                        CommonHelper.putInt(SeriesPlayerActivity.this.preferences, "default_entrance_setting", 1);
                        SecurityUtils.showToast(SeriesPlayerActivity.this.context, SeriesPlayerActivity.this.getString(R.string.send_success), Toast.LENGTH_SHORT);
                    } else if (position == 2) {
                        CommonHelper.putInt(SeriesPlayerActivity.this.preferences, "default_entrance_setting", 2);
                        SecurityUtils.showToast(SeriesPlayerActivity.this.context, SeriesPlayerActivity.this.getString(R.string.send_success), Toast.LENGTH_SHORT);
                    } else if (position == 3) {
                        CommonHelper.putInt(SeriesPlayerActivity.this.preferences, "default_entrance_setting", 3);
                        SecurityUtils.showToast(SeriesPlayerActivity.this.context, SeriesPlayerActivity.this.getString(R.string.send_success), Toast.LENGTH_SHORT);
                    }

                }

            });

        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // MENU closes the dialog; every other key goes to the default Dialog handling.
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    this.dismiss();
                    return true;
                default:
                    return super.onKeyDown(keyCode, event);
            }
        }

        @Override
        public void onStop() {
            super.onStop();
        }
    }

    //////////////////////////////////////////////////////////////////////////
    //////////////////    CLASS CATEGORY ADAPTER  ////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    public class CategoryAdapter extends BaseAdapter {
        /**
         * The adapter keeps the list it was given, not a copy; selectedPosition is the row drawn
         * in yellow, starting at the first row.
         */
        public List<Map<String, String>> categories;
        public LayoutInflater inflater;
        public int selectedPosition = 0;

        public CategoryAdapter(Context ctx, List<Map<String, String>> _categories) {
            this.inflater = LayoutInflater.from(ctx);
            this.categories = _categories;
        }

        /**
         * Calls notifyDataSetChanged so the list rebinds and the yellow highlight moves to the new
         * row.
         */
        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list is treated as empty, so the ListView shows no rows instead of failing.
            if (this.categories == null) {
                return 0;
            } else {
                return this.categories.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return this.categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint({"NewApi"})
        public View getView(int position, View convertView, ViewGroup parent) {
            SeriesPlayerActivity.CategoryAdapter.CategoryViewHolder holder;
            // Recycled row views carry their holder in the view tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.category_list_layout_item, (ViewGroup) null);
                holder = new SeriesPlayerActivity.CategoryAdapter.CategoryViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.category_list_listview_item_name);
                holder.numView = (TextView) convertView.findViewById(R.id.category_list_listview_item_num);
                convertView.setTag(holder);
            } else {
                holder = (SeriesPlayerActivity.CategoryAdapter.CategoryViewHolder) convertView.getTag();
            }

            Map<String, String> item = this.categories.get(position);
            holder.nameView.setText(item.get("name"));

            // Binding the row at the activity's categoryIndex also swaps the ListView's selector
            // drawable, so selector changes happen as a side effect of drawing rows.
            if (position == SeriesPlayerActivity.this.categoryIndex) {
                SeriesPlayerActivity.this.categoryListView.setSelector(R.drawable.typelistselector);//switch selector
            }

            // Only the selected row turns yellow; every other row is reset to white, which matters
            // because recycled views keep the colours from their last use.
            if (this.selectedPosition == position) {
                holder.numView.setTextColor(Color.YELLOW);
                holder.nameView.setTextColor(Color.YELLOW);
            } else {
                holder.numView.setTextColor(Color.WHITE);
                holder.nameView.setTextColor(Color.WHITE);
            }

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

        }

        public class CategoryViewHolder {
            public TextView numView;
            public TextView nameView;
        }
    }

    //////////////////////////////////////////////////////////////////////////
    //////////////////    CLASS CHANNEL ADAPTER  ////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    public class ChannelAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public List<Map<String, String>> channels;

        /**
         * The adapter keeps a reference to the list passed in, so adapters created in different
         * places can share the static channelList.
         */
        public ChannelAdapter(Context ctx, List<Map<String, String>> _channels) {
            this.inflater = LayoutInflater.from(ctx);
            this.channels = _channels;
        }

        @Override
        public int getCount() {
            if (this.channels == null) {
                return 0;
            } else {
                return this.channels.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return this.channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint({"NewApi"})
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder fields are looked up once per inflated view and reused when the grid recycles
            // that view.
            ChannelViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.channellist_item, (ViewGroup) null);
                holder = new SeriesPlayerActivity.ChannelAdapter.ChannelViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
                holder.numView = (TextView) convertView.findViewById(R.id.item_num);
                holder.posterView = (ImageView) convertView.findViewById(R.id.item_bg);
                holder.lockView = (ImageView) convertView.findViewById(R.id.item_bg_lock);
                holder.favView = (ImageView) convertView.findViewById(R.id.item_bg_fav);
                holder.ratingView = (TextView) convertView.findViewById(R.id.item_rating);
                convertView.setTag(holder);
            } else {
                holder = (SeriesPlayerActivity.ChannelAdapter.ChannelViewHolder)convertView.getTag();
            }

            //Show icon lock
            Map<String, String> item = this.channels.get(position);
            String chName = item.get("name");
            ChildLockDao categoryChildDao = ChildLockDao.getInstance(SeriesPlayerActivity.this.context);

            // The lock badge needs both the global child-lock switch and a per-name lock record;
            // the DAO is queried each time a cell is bound.
            if (SeriesPlayerActivity.this.childLockEnabled && categoryChildDao.isLocked(chName)) {
                holder.lockView.setBackgroundResource(R.drawable.locked_small);
            } else {
                holder.lockView.setBackgroundResource(android.R.color.transparent);
            }

            // Favorite state is looked up by name on every bind, so a change shows the next time
            // the cell is redrawn.
            if (SerialFavDao.getInstance(SeriesPlayerActivity.this.context).isFavorite(chName)) {
                //Fav icon
                holder.favView.setBackgroundResource(R.drawable.favoritos);
            } else {
                holder.favView.setBackgroundResource(android.R.color.transparent);
            }

            //rating
            try {
                // Same rule as the synopsis: "8.25" shows 8.3, while null, empty, "0" or
                // unparsable values show "0". Rows from showRecent carry no rating key and so show
                // "0".
                String rating = item.get("rating");
                if (rating != null && !rating.equals("") && !rating.equals("0")) {
                    double ratingRandom = (new BigDecimal(rating)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                    holder.ratingView.setText((new StringBuilder()).append(ratingRandom).toString());
                } else {
                    holder.ratingView.setText("0");
                }
            } catch (Exception e) {
                holder.ratingView.setText("0");
            }


            //poster image url
            String pic = item.get("pic");
            // Cell numbers are 1-based: position 0 is labelled "1.".
            holder.numView.setText("" + (position + 1) + ".");
            holder.nameView.setText(chName);
            if (!TextUtils.isEmpty(pic)) {
                // Posters are scaled to 225x337, and Picasso's memory cache is neither read nor
                // written for them. default_icon_2 is shown while loading and on error.
                Picasso.with(SeriesPlayerActivity.this.context).load(pic).resize(225, 337).placeholder(R.drawable.default_icon_2).error(R.drawable.default_icon_2).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(holder.posterView);
            } else {
                // A missing or empty poster URL uses default_icon, a different drawable from the
                // loading and error image.
                holder.posterView.setImageResource(R.drawable.default_icon);
            }

            // Binding the focused cell swaps the grid's selector drawable, the same side effect
            // CategoryAdapter uses.
            if (position == SeriesPlayerActivity.this.selectedIndex) {
                SeriesPlayerActivity.this.channelGrid.setSelector(R.drawable.typelistselectorgridview);
            }
            return convertView;


        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        public class ChannelViewHolder {
            public TextView nameView;
            public ImageView posterView;
            public TextView numView;
            public ImageView lockView;
            public ImageView favView;
            public TextView ratingView;
        }
    }


    //////////////////////////////////////////////////////////////////////////
    //////////////////    CLASS SEASON ADAPTER  ////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    public class SeasonAdapter extends BaseAdapter {
        /**
         * Index of the season drawn in yellow; case 3 sets it to -1 so no season starts
         * highlighted.
         */
        public int selectedPosition = 0;
        public LayoutInflater inflater;
        public List<String> seasons;
        public SeasonAdapter(Context ctx, List<String> _seasons) {
            this.inflater = LayoutInflater.from(ctx);
            this.seasons = _seasons;
        }

        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null season list counts as empty.
            if (seasons == null) {
                return 0;
            } else {
                return this.seasons.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return this.seasons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint({"NewApi"})
        public View getView(int position, View convertView, ViewGroup parent) {
            SeasonViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.series_part_item, (ViewGroup) null);
                holder = new SeasonViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.series_item);
                convertView.setTag(holder);
            } else {
                holder = (SeasonViewHolder) convertView.getTag();
            }
            // The label is the season2 string followed by the tag with "S0" and then "S" removed:
            // "S01" becomes "1" and "S12" becomes "12".
            holder.nameView.setText(SeriesPlayerActivity.this.getResources().getString(R.string.season2)+this.seasons.get(position).replaceAll("S0","").replaceAll("S",""));
            if (selectedPosition == position) {
                holder.nameView.setTextColor(Color.YELLOW);
            }else{
                holder.nameView.setTextColor(Color.WHITE);
            }
            return convertView;
        }

       @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
        public class SeasonViewHolder {
            public TextView nameView;
        }
    }


    //////////////////////////////////////////////////////////////////////////
    //////////////////    CLASS EPISODE ADAPTER  ////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    public class EpisodeAdapter extends BaseAdapter {
        /**
         * Holds maps built like partList entries; each cell shows only the map's "seriesNum".
         */
        public LayoutInflater inflater;
        public List<Map<String, String>> episodes;

        public EpisodeAdapter(Context ctx, List<Map<String, String>> _episodes) {
            this.inflater = LayoutInflater.from(ctx);
            this.episodes = _episodes;
        }

        /**
         * The position argument is ignored; the call only asks the grid to rebind every cell.
         */
        public void refresh(int position) {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (episodes == null) {
                return 0;
            } else {
                return this.episodes.size();
            }
        }


        @Override
        public Object getItem(int position) {
            // Returns the seriesNum string rather than the whole map, and getView relies on that
            // by casting the result to String.
            return this.episodes.get(position).get("seriesNum");
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint({"NewApi"})
        public View getView(int position, View convertView, ViewGroup parent) {
            EpisodeViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.series_item, (ViewGroup) null);
                holder = new EpisodeViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.series_item);
                convertView.setTag(holder);
            } else {
                holder = (EpisodeViewHolder) convertView.getTag();
            }
            // The "E" prefix and one leading zero are removed: "E05" shows as "5" and "E12" as
            // "12".
            String name = ((String) this.getItem(position)).replaceAll("E0","").replaceAll("E","");
            holder.nameView.setText(name);

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
        public class EpisodeViewHolder {
            public TextView nameView;
        }
    }


    //////////////    FUNCTIONS ///////////////
    public static void loadSeriesInBackground(SeriesPlayerActivity seriesPlayerActivity, String id) {
        AppUtils.showProgressDialog(seriesPlayerActivity.context);
        (new SeriesInfoThread(seriesPlayerActivity, id)).start();
    }

    /**
     * Parses with regular expressions, not an XML parser, so an info or episodes element is
     * matched only when its attributes appear in exactly this order and format. If several info
     * elements match, the last one's values are kept.
     */
    private void parseSeries(String xml) {
        episodeList = new ArrayList<>();
        seriesInfo =  new HashMap<>();
        Pattern seriesPat = Pattern.compile("<info name=\"(.*?)\" rating=\"(.*?)\" rating_5based=\"(.*?)\" backdrop_path=\"(.*?)\" releaseDate=\"(.*?)\" pic=\"(.*?)\" director=\"(.*?)\" cast=\"(.*?)\" genre=\"(.*?)\" plot=\"(.*?)\"></info>");
        Matcher seriesMatch = seriesPat.matcher(xml);
        while (seriesMatch.find()) {
            seriesInfo.put("name", seriesMatch.group(1));
            seriesInfo.put("rating", seriesMatch.group(2));
            // The key is stored under this exact spelling; readers must use the same string.
            seriesInfo.put("rating_5base0s", seriesMatch.group(3));
            seriesInfo.put("backdrop_path", seriesMatch.group(4));
            seriesInfo.put("releaseDate", seriesMatch.group(5));
            seriesInfo.put("pic", seriesMatch.group(6));
            seriesInfo.put("director", seriesMatch.group(7));
            seriesInfo.put("cast", seriesMatch.group(8));
            seriesInfo.put("genre", seriesMatch.group(9));
            seriesInfo.put("plot", seriesMatch.group(10));
        }
        // Each matching episodes element becomes one map in document order; with no matches
        // episodeList stays empty.
        Pattern episodePat = Pattern.compile("<episodes name=\"(.*?)\" url=\"(.*?)\" pic=\"(.*?)\"></episodes>");
        Matcher episodeMatch = episodePat.matcher(xml);
        while (episodeMatch.find()) {
            // currentEpisode is left pointing at the last episode parsed.
            currentEpisode = new HashMap<>();
            currentEpisode.put("name", episodeMatch.group(1));
            currentEpisode.put("url", episodeMatch.group(2));
            currentEpisode.put("pic", episodeMatch.group(3));
            episodeList.add(currentEpisode);
        }
    }

    /**
     * Uses a pull parser and reads category attributes by position, name at index 0 and id at
     * index 1, so the attribute order in the server's XML matters, not the attribute names.
     */
    private void parseSeriesCategory(String xml) {
        categoryList = new ArrayList<Map<String, String>>();
        ByteArrayInputStream inStream = new ByteArrayInputStream(xml.getBytes());
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inStream, "UTF-8");

            // On a parse error the loop stops and categoryList keeps the entries read so far.
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                if (eventType == XmlPullParser.START_TAG && parser.getName().equals("category")) {
                    Map<String, String> itemCategory = new HashMap<String, String>();
                    // Surrounding whitespace is trimmed from category names, but not from ids.
                    itemCategory.put("name", parser.getAttributeValue(0).trim());
                    itemCategory.put("id", parser.getAttributeValue(1));
                    categoryList.add(itemCategory);
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Empties channelList in place before parsing, so every holder of that list object sees it
     * change. Attributes are read by position: name, series_id, cat_id, pic, rating.
     */
    private void parseSeriesIntro(String xml) {
        SeriesPlayerActivity.channelList.clear();
        ByteArrayInputStream inStream = new ByteArrayInputStream(xml.getBytes());
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inStream, "UTF-8");

            // A parse or IO error ends the loop, leaving channelList with the series read before
            // the error.
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                if (eventType == XmlPullParser.START_TAG && parser.getName().equals("series")) {
                    Map<String, String> itemChannel = new HashMap<String, String>();
                    itemChannel.put("name", parser.getAttributeValue(0));
                    itemChannel.put("series_id", parser.getAttributeValue(1));
                    itemChannel.put("cat_id", parser.getAttributeValue(2));
                    itemChannel.put("pic", parser.getAttributeValue(3));
                    itemChannel.put("rating", parser.getAttributeValue(4));
                    SeriesPlayerActivity.channelList.add(itemChannel);

                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * The app's own uid counter is only a check: -1 yields 0, and any other value returns the
     * device-wide received bytes in KB, e.g. 2,097,152 bytes gives 2048.
     */
    public final long getTrafficKb() {
        int uid = this.getApplicationInfo().uid;
        long value = TrafficStats.getUidRxBytes(uid);
        return value == -1L ? 0L : TrafficStats.getTotalRxBytes() / 1024L;
    }

    /**
     * Returns the grid to its normal state after a search: clears the search text, rebinds
     * channelList in five columns, shows the category panel again and puts focus on the source
     * that was active.
     */
    public final void restoreCurrentList() {
        this.channelGrid.clearFocus();
        this.channelGrid.setNumColumns(5);
        this.searchEdit.setText("");
        this.channelAdapter = new SeriesPlayerActivity.ChannelAdapter(this, channelList);
        this.channelGrid.setAdapter(this.channelAdapter);
        // -1 focuses the favorites tab and -2 the recent tab; any other value is treated as a
        // category index and also re-highlighted in the category list.
        if (this.categoryIndex == -1) {
            this.favoriteTab.requestFocus();
        } else if (this.categoryIndex == -2) {
            this.recentTab.requestFocus();
        } else {
            this.categoryListView.requestFocus();
            this.categoryListView.setSelection(this.categoryIndex);
            this.categoryAdapter.setSelectedPosition(this.categoryIndex);
        }

        this.categoryPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the series list of one category on a worker thread and posts the result to the
     * handler as 7, or 2 on failure. Without a network it only shows a toast and starts no dialog
     * or request.
     */
    public void loadSeries(String catId) {
        if (this.isNetworkConnected()) {
            AppUtils.showProgressDialog(this.context);
            (new Thread() {
                @Override
                public void run() {

                    try {
                        String e = SecurityUtils.getMacCode(SeriesPlayerActivity.this.context, SeriesPlayerActivity.this.serialNumber);
                        String passwordContent = SecurityUtils.buildPassword(SeriesPlayerActivity.this.context, SeriesPlayerActivity.this.serialNumber);
                        // The device id, password and category go into one pipe-separated string,
                        // which the native LoadLibrary encrypts; the result is URL-encoded so it
                        // can travel as the params query value.
                        String IPTVParam = LoadLibrary.encrypt_pm(e + "|" + passwordContent + "|series|" + catId);
                        String encodedParam = URLEncoder.encode(IPTVParam, "utf-8");
                        String url = String.format(Locale.US, "%s/obtainbycat.php?params=%s", LoadLibrary.getHead(SeriesPlayerActivity.this.context), encodedParam);
                        // download whole text
                        String allChannelsStr = SeriesPlayerActivity.this.downloadText(url);
                        // Bare ampersands are turned into entities so the pull parser in
                        // parseSeriesIntro accepts them. A failed download returns null, so this
                        // call throws and the catch below posts message 2.
                        allChannelsStr = allChannelsStr.replaceAll("&", "&amp;");
                        Message message = new Message();
                        message.what = 7;
                        message.obj = allChannelsStr;
                        SeriesPlayerActivity.this.messageHandler.sendMessage(message);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Message msg = new Message();
                        msg.what = 2;
                        SeriesPlayerActivity.this.messageHandler.sendMessage(msg);
                    }

                }
            }).start();
        } else {
            SecurityUtils.showToast(this.context, R.string.network_connect_error, Toast.LENGTH_LONG);
        }

    }

    /**
     * Blocking GET; it must not run on the main thread. Only the connect phase has a timeout (5
     * s), and only a 200 response sets fetchedText; a failure returns null.
     */
    public String downloadText(String url) {
        // Cleared first so a failed request returns null rather than the text from an earlier
        // call.
        this.fetchedText = null;
        try {
            URL pURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) pURL.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");

            // Any status other than 200 only logs a line; fetchedText stays null.
            if (conn.getResponseCode() == 200) {
                InputStream inStream = conn.getInputStream();
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];

                int read;
                // The body is copied in 1 KB chunks until read() returns -1, then decoded with the
                // platform default charset.
                while ((read = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, read);
                }

                outStream.close();
                inStream.close();
                byte[] data = outStream.toByteArray();
                this.fetchedText = new String(data);
            } else {
                System.out.println("Pull channel timeout===");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.fetchedText;
    }
    /**
     * Returns true as soon as any reported network is in the CONNECTED state; a missing
     * ConnectivityManager or network list counts as offline.
     */
    public final boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] items = cm.getAllNetworkInfo();
            if (items != null) {
                for (int i = 0; i < items.length; ++i) {
                    if (items[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sorts in place by episode number, ascending. Each map must carry a seriesNum of one letter
     * followed by digits, as case 3 stores. The letter is dropped and the rest parsed as an int,
     * so "E105" sorts after "E21" even though string order would put it first.
     */
    public final void sortBySeriesNum(List<Map<String, String>> tmpList) {
        Collections.sort(tmpList, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> map1, Map<String, String> map2) {
                String series1 = map1.get("seriesNum").substring(1);
                String series2 = map2.get("seriesNum").substring(1);
                int number1 = Integer.parseInt(series1);
                int number2 = Integer.parseInt(series2);
                return number1 > number2 ? 1 : (number1 == number2 ? 0 : -1);
            }
        });
    }

    /**
     * Reloads favorites from SerialFavDao and points channelList at the DAO's items list itself,
     * then keeps a copy in favoriteList. Callers set categoryIndex to -1 afterwards.
     */
    public final void showFavorites() {
        SerialFavDao favoriteDao = SerialFavDao.getInstance(this.context);
        favoriteDao.loadItems();
        channelList = favoriteDao.items;
        favoriteList.clear();
        favoriteList.addAll(channelList);// back up serials
        this.selectedIndex = 0;
        this.channelTypeTitle.setText(this.getResources().getString(R.string.favoritions));
        this.channelAdapter = new SeriesPlayerActivity.ChannelAdapter(this, channelList);
        this.channelGrid.setAdapter(this.channelAdapter);

    }

    /**
     * Starts Player for a result with request code 10000. channelNumber is the 1-based grid
     * position set in case 3, and the season and episode positions come from the fields the
     * listeners set.
     */
    public void openPlayer() {
        Intent intent = new Intent(this.context, Player.class);
        intent.putExtra("channelNumber", this.channelNumber);
        intent.putExtra("seriesPosition", this.seriesPosition);//series list
        intent.putExtra("partPosition", this.partPosition);//episode NUMBER
        intent.putExtra("partName", this.partName);
        this.startActivityForResult(intent, 10000);
    }

    public final void showRecent() {
        Cursor cursor = null;
        List<Map<String, String>> datalist = new ArrayList<>();
        // "limit 0,10" means offset 0 and count 10, so with id descending the ten most recently
        // stored rows come first.
        cursor = IptvDbHelper.getInstance(this.context).getReadableDatabase().rawQuery("select * from recent_serials2 order by id desc limit 0,10 ", null);
        // Each row becomes a map with series_id, name, pic, url and cat_name. No rating is read,
        // so the grid shows "0" for these entries.
        while (cursor.moveToNext()) {
            Map<String, String> map = new HashMap<>();
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String url = cursor.getString(cursor.getColumnIndex("series_id"));
            String pic = cursor.getString(cursor.getColumnIndex("pic"));
            String url2 = cursor.getString(cursor.getColumnIndex("url"));
            String cat = cursor.getString(cursor.getColumnIndex("cat_name"));
            map.put("series_id", url);
            map.put("name", name);
            map.put("pic", pic);
            map.put("url", url2);
            map.put("cat_name", cat);
            datalist.add(map);
        }
        cursor.close();
        // The new list replaces channelList, a copy goes into favoriteList, and focus is reset to
        // the first cell.
        channelList = datalist;
        favoriteList.clear();
        favoriteList.addAll(channelList);
        this.selectedIndex = 0;
        this.channelTypeTitle.setText(this.getResources().getString(R.string.recently));
        this.channelAdapter = new SeriesPlayerActivity.ChannelAdapter(this, channelList);
        this.channelGrid.setAdapter(this.channelAdapter);

    }

    /**
     * Opens MainActivity with the AbnormalExit flag and finishes this activity, so Back does not
     * return here.
     */
    public void returnToMain() {
        Intent intent = new Intent(this.context, MainActivity.class);
        intent.putExtra("AbnormalExit", true);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * FEATURE_NO_TITLE must be requested before setContentView, or Android throws. STREAM_MUSIC
     * makes the volume keys change media volume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.series_player);
        // The activity itself becomes the shared context used by adapters, toasts, Picasso and the
        // DAOs.
        this.context = this;
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.layoutMain = (RelativeLayout) this.findViewById(R.id.layout_main);
        this.categoryListView = (ListView) this.findViewById(R.id.category_list_listview);
        this.menuLayout = (RelativeLayout) this.findViewById(R.id.RelativeLayout_menuList);
        this.menuListView = (CustomListView) this.findViewById(R.id.menu_list_listview);
        this.categoryPanel = (RelativeLayout) this.findViewById(R.id.RelativeLayout_Category_left);
        this.favoriteTab = (TextView) this.findViewById(R.id.tx_category_fav);
        this.recentTab = (TextView) this.findViewById(R.id.tx_category_renent);
        this.synopsisSeriesGrid = (GridView) this.findViewById(R.id.Synopsis_series);
        this.synopsisPartGrid = (GridView) this.findViewById(R.id.Synopsis_part);
        this.synopsisLayout = (RelativeLayout) this.findViewById(R.id.Relative_Synopsis_series);
        this.synopsisIcon = (ImageView) this.findViewById(R.id.Synopsis_icon2);
        this.synopsisNameView = (TextView) this.findViewById(R.id.Synopsis_name2);
        this.titleView = (TextView) this.findViewById(R.id.tx_category_title);
        this.channelTypeTitle = (TextView) this.findViewById(R.id.channeltype_title);
        this.channelGrid = (GridView) this.findViewById(R.id.GridView_ChannelList);
        this.channelListLayout = (RelativeLayout) this.findViewById(R.id.Relative_ChannelList);
        this.channelNameView = (TextView) this.findViewById(R.id.channelname_sel);
        this.episodeInfoLayout = (RelativeLayout) this.findViewById(R.id.Relative_Synopsis_EpisodeInfo);
        this.searchEdit = (EditText) this.findViewById(R.id.et_search);
        // Immersive mode is turned on only on devices that report a navigation bar.
        boolean show = NavigationBarUtils.hasNavigationBar(this.context);
        if (show) {
            NavigationBarUtils.setImmersiveMode(this.getWindow(), true);
        }

        this.preferences = this.getSharedPreferences("masterIPTV", MODE_PRIVATE);
        // The serial is stored encrypted under "sharedSN" and decrypted only when non-empty; if
        // decryption throws, the stored text stays in serialNumber.
        this.serialNumber = this.preferences.getString("sharedSN", "").trim();
        if (!this.serialNumber.equals("")) {
            try {
                this.serialNumber = SecurityUtils.decryptAes(this.serialNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The traffic baseline is seeded here so the first speed sample covers the time since
        // creation.
        this.lastRxKb = this.getTrafficKb();
        this.lastTimeMillis = System.currentTimeMillis();
        this.childLockEnabled = this.preferences.getBoolean("isOpenChildLock", true);
        // With a network, the progress dialog is shown and the category fetch starts; without one,
        // a toast appears and the activity leaves for MainActivity.
        if (this.isNetworkConnected()) {
            AppUtils.showProgressDialog(this.context);
            (new CategoryFetchThread(this)).start();
        } else {
            SecurityUtils.showToast(this.context, R.string.network_connect_error, Toast.LENGTH_LONG);
            this.returnToMain();
        }

        // menuIcons and menuTitles are parallel arrays of equal length, so index i of one pairs
        // with index i of the other. The loop relies on this and reads both arrays by the icon
        // array's length.
        this.menuIcons = new int[]{R.drawable.favoritos22, R.drawable.menu_clear, R.drawable.auto_icon, R.drawable.locked};
        this.menuTitles = new String[]{this.getString(R.string.clear_fav), this.getString(R.string.clear_record), this.getString(R.string.auto_start), this.getString(R.string.child_lock)};
        this.menuItems = new ArrayList<>();

        for(int i = 0; i < this.menuIcons.length; ++i) {
            HashMap<String, Object> catName = new HashMap<>();
            catName.put("image", this.menuIcons[i]);
            catName.put("title", this.menuTitles[i]);
            this.menuItems.add(catName);
        }

        // SimpleAdapter copies "title" into menu_Name and "image" into menu_img for each row.
        this.menuAdapter = new SimpleAdapter(this.context, this.menuItems, R.layout.menu_list_item, new String[]{"title", "image"}, new int[]{R.id.menu_Name, R.id.menu_img});
        this.menuListView.setAdapter(this.menuAdapter);
        this.menuListView.setOnItemClickListener(new SeriesMenuItemClickListener(this));

        this.titleView.setText(R.string.serials);

        // showFavorites runs first and categoryIndex is set to -1 afterwards; onResume and
        // restoreCurrentList later read this value.
        this.favoriteTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SeriesPlayerActivity.this.showFavorites();
                SeriesPlayerActivity.this.categoryIndex = -1;

            }
        });
        // The synopsis panel is hidden before the recent list loads so the grid is what becomes
        // visible.
        this.recentTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SeriesPlayerActivity.this.synopsisLayout.setVisibility(View.GONE);
                SeriesPlayerActivity.this.channelListLayout.setVisibility(View.VISIBLE);
                SeriesPlayerActivity.this.showRecent();
                SeriesPlayerActivity.this.categoryIndex = -2;

            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back unwinds one layer at a time: menu overlay, then synopsis, then episode info, then
        // the main grid. Any layer found open is closed and the key is consumed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (this.menuLayout.getVisibility() == View.VISIBLE) {
                    this.menuLayout.setVisibility(View.INVISIBLE);
                    return true;

                } else {//NOT DISPLAYING MENU
                    if (this.synopsisLayout.getVisibility() == View.VISIBLE) {
                        // Marks that the grid was reached from the synopsis, and focus returns to
                        // the cell that was selected.
                        this.fromSynopsis = true;
                        this.synopsisLayout.setVisibility(View.GONE);
                        this.channelListLayout.setVisibility(View.VISIBLE);
                        this.layoutMain.setVisibility(View.VISIBLE);//main layout
                        this.channelGrid.requestFocus();
                        this.channelGrid.setSelection(this.selectedIndex);
                        return true;

                    } else if (this.episodeInfoLayout.getVisibility() == View.VISIBLE) {
                        this.episodeInfoLayout.setVisibility(View.GONE);
                        this.synopsisLayout.setVisibility(View.VISIBLE);
                        return true;

                    } else {//main
                        // With the search box unfocused, Back leaves the activity. Entrance
                        // setting 0 opens MainActivity first; any other setting only finishes.
                        if (!this.searchEdit.isFocused()) {
                            if (this.preferences.getInt("default_entrance_setting", 0) == 0) {
                                this.startActivity(new Intent(this.context, MainActivity.class));
                                this.finish();
                            } else {
                                this.finish();
                            }

                            return true;
                        } else {
                            // With the search box focused, Back restores the full list instead of
                            // leaving, and the key is still consumed.
                            this.restoreCurrentList();
                        }
                    }
                }
                return true;
            // Enter and D-pad center are consumed at activity level, so they never reach the
            // default Activity key handling.
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return true;
            case KeyEvent.KEYCODE_MENU:
                // MENU shows the overlay only when it is INVISIBLE and otherwise hides it; focus
                // moves into the menu list when it opens.
                if (this.menuLayout.getVisibility() == View.INVISIBLE) {
                    this.menuLayout.setVisibility(View.VISIBLE);
                    this.menuListView.requestFocus();
                } else {
                    this.menuLayout.setVisibility(View.INVISIBLE);
                }

                return true;
            // While the menu is open, right is blocked. Otherwise the category panel is hidden and
            // the grid widens to seven columns; restoreCurrentList brings the panel back.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (this.menuLayout.getVisibility() == View.VISIBLE) {
                    return true;
                }

                if (this.categoryPanel.getVisibility() == View.VISIBLE) {
                    this.categoryPanel.setVisibility(View.GONE);
                    this.channelGrid.setNumColumns(7);
                    this.channelGrid.requestFocus();
                }
                break;
            // Left is only blocked while the menu is open; otherwise it falls out of the switch to
            // the default handling.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (this.menuLayout.getVisibility() == View.VISIBLE) {
                    return true;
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
        // Favorites and recent items are reloaded from storage on every resume, so the grid shows
        // changes made while the activity was not in front. Real categories are not reloaded.
        if (this.categoryIndex == -1) {
            this.showFavorites();
        } else if (this.categoryIndex == -2) {
            this.showRecent();
        }

    }

    //////////////////////////////////////////////////////////
    ////////////////////   UTILITIES  ////////////////////////
    //////////////////////////////////////////////////////////
    public boolean isOnPage(int pageIndex, int pageSize, int currentIndex) {
        return currentIndex + 1 > (pageIndex - 1) * pageSize;
    }

    /**
     * True when position is the first index of one of the first pageNum pages: pageNum 3 and
     * pageSize 10 give 0, 10 and 20. A pageNum of 0 or less always gives false.
     */
    public boolean isPageStart(int pageNum, int pageSize, int position) {
        for (int i = 1; i <= pageNum; ++i) {
            if (position == i * pageSize - pageSize) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when position is the last index of one of the first pageNum pages: pageNum 3 and
     * pageSize 10 give 9, 19 and 29.
     */
    public boolean isPageEnd(int pageNum, int pageSize, int position) {
        for (int i = 1; i <= pageNum; ++i) {
            if (position == i * pageSize - 1) {
                return true;
            }
        }

        return false;
    }

    public boolean isIndexBelow(int threshold, int position) {
        return position < threshold;
    }

}
