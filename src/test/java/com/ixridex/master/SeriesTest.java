/*
 * Robolectric tests that drive the series screen end to end against a local IptvServer, on a
 * landscape television-sized configuration. Every test first calls openSeries, which starts the
 * server, clicks MainActivity's series tile and builds SeriesPlayerActivity from the captured
 * intent. The helpers then click adapter rows, pick dialogs out of everything Robolectric has
 * shown, type child-lock codes and read the app database directly. Static lists on
 * SeriesPlayerActivity (channelList, seasonList, seriesList) are read as the screen's current
 * state. Playback tests take the intent the series screen started for a result, build a Player
 * from it and advance the clock with TestSupport.idleFor to reach episode ends.
 */
package com.ixridex.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixridex.master.activity.MainActivity;
import com.ixridex.master.activity.Player;
import com.ixridex.master.activity.SeriesPlayerActivity;
import com.ixridex.master.view.horizontal.HListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.database.dao.ChildLockDao;
import app.database.dao.SerialFavDao;
import app.db.IptvDbHelper;
import iptvserver.IptvServer;

/** Series: categories, poster grid, details with season tabs and episodes, and the hand-off to Player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class SeriesTest {
    /**
     * Set by openSeries for the current test. Tests compare requests.size() before and after an
     * action to prove that nothing was fetched, and one test stops the server to force a load
     * failure.
     */
    private IptvServer server;

    /** Starts Series as MainActivity's fra_serials tile does and waits for the first category's series. */
    private SeriesPlayerActivity openSeries() throws Exception {
        // A fresh server for each test, so request counts start over and the catalogue data is the
        // same every time.
        server = TestSupport.startServer(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fra_serials).performClick();
        // The tile click only records the start intent in Robolectric, so the series activity has
        // to be built by hand from that same intent to get its extras.
        Intent intent = shadowOf(main).getNextStartedActivity();
        SeriesPlayerActivity a = Robolectric.buildActivity(SeriesPlayerActivity.class, intent).setup().get();
        // The title takes the "Name (count)" form only after the category's series have arrived,
        // for example "Drama (1)", so a closing parenthesis marks the end of the first load.
        assertTrue(TestSupport.waitFor(() -> text(a, R.id.channeltype_title).endsWith(")")));
        return a;
    }

    /**
     * Casts to TextView, so an id whose view is not a TextView fails with a ClassCastException
     * rather than an assertion message.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Idles first so the adapter has laid out its children. Children are indexed from the first
     * visible position: position 7 with first visible 5 is child 2. The second idle lets any
     * posted work from the click run before the caller asserts.
     */
    private static void clickItem(AdapterView<?> view, int position) {
        TestSupport.idle();
        view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position, position);
        TestSupport.idle();
    }

    /**
     * Reads the static channelList, which follows the search filter, so the result is the list the
     * grid shows right now and not the whole category.
     */
    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (Map<String, String> item : SeriesPlayerActivity.channelList) {
            names.add(item.get("name"));
        }
        return names;
    }

    /**
     * Details arrive asynchronously from the server, so the wait on synopsisLayout turning visible
     * is what says they were parsed and shown.
     */
    private static void openDetails(SeriesPlayerActivity a, int position) {
        clickItem(a.channelGrid, position);
        assertTrue(TestSupport.waitFor(() -> a.synopsisLayout.getVisibility() == View.VISIBLE));
    }

    /**
     * The season tabs are an HListView whose tab views sit in itemContainer in season order.
     */
    private static HListView seasons(SeriesPlayerActivity a) {
        return a.findViewById(R.id.channel_info_season);
    }

    /**
     * Clicks the tab view itself, because HListView is not an AdapterView and clickItem cannot
     * reach it.
     */
    private static void clickSeason(SeriesPlayerActivity a, int position) {
        seasons(a).itemContainer.getChildAt(position).performClick();
        TestSupport.idle();
    }

    /**
     * Asks the adapter for a new row view with a null convertView, so the text comes from adapter
     * data even when the grid has not laid out that row.
     */
    private static String label(AdapterView<?> grid, int position, int id) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(id)).getText().toString();
    }

    /** Clicks an episode and builds the Player that the series screen starts. */
    private static ActivityController<Player> playEpisode(SeriesPlayerActivity a, int position) {
        clickItem(a.synopsisSeriesGrid, position);
        // The series screen starts Player for a result. The shadow hands the recorded intent over
        // once, so a second call would not see the same start again.
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        ActivityController<Player> controller = Robolectric.buildActivity(Player.class, intent).setup();
        // Waiting for playback makes sure the stream request went out and the duration is known
        // before the caller advances time.
        assertTrue(TestSupport.waitFor(() -> controller.get().videoView.isPlaying()));
        return controller;
    }

    /** The newest showing dialog that holds the view (MainActivity's update notice may show meanwhile). */
    private static Dialog dialogWith(int id) {
        // Walks backwards so the most recent dialog wins when an older one with the same view id
        // is still showing.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        // Failing loudly here stops a test from pressing buttons on a dialog that never appeared.
        throw new AssertionError("no dialog shows " + id);
    }

    /**
     * Searches every dialog shown so far, showing or not. getMessage returns a CharSequence, so
     * String.valueOf turns it into a string for equals and copes with a null message.
     */
    private static boolean alertShown(String message) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())));
    }

    /**
     * Returns the code dialog so callers can check that a wrong code leaves it open.
     */
    private static Dialog enterCode(String code) {
        Dialog dialog = dialogWith(R.id.codeET);
        ((EditText) dialog.findViewById(R.id.codeET)).setText(code);
        dialog.findViewById(R.id.positiveButton).performClick();
        TestSupport.idle();
        return dialog;
    }

    /**
     * Uses the same IptvDbHelper instance as the app, so rows written here are what the DAOs and
     * the screen read.
     */
    private static SQLiteDatabase db(Activity a) {
        return IptvDbHelper.getInstance(a).getWritableDatabase();
    }

    /**
     * The table name is concatenated into the SQL and only the test's own constants are passed.
     * try-with-resources closes the cursor even when the count fails.
     */
    private static int rows(Activity a, String table) {
        try (android.database.Cursor c = db(a).rawQuery("select * from " + table, null)) {
            return c.getCount();
        }
    }

    /**
     * A down event followed by an up event, so handlers that act on either one fire, then an idle
     * so their effects can be asserted.
     */
    private static void key(View view, int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        TestSupport.idle();
    }

    /**
     * Asserts that itemPosition follows the selection, so each key test starts from a known cell.
     */
    private static void select(SeriesPlayerActivity a, int position) {
        a.channelGrid.setSelection(position);
        TestSupport.idle();
        assertEquals(position, a.itemPosition);
    }

    @Test
    public void opensWithCategoriesAndTheFirstCategorysSeries() throws Exception {
        SeriesPlayerActivity a = openSeries();
        ListView categories = a.categoryListView;
        // The server's catalogue has two categories, and the first one, Drama, holds a single
        // series.
        assertEquals(2, categories.getAdapter().getCount());
        assertEquals("Drama", label(categories, 0, R.id.category_list_listview_item_name));
        assertEquals("Kids", label(categories, 1, R.id.category_list_listview_item_name));
        assertEquals("Drama (1)", text(a, R.id.channeltype_title));
        assertEquals(Arrays.asList("Show A"), names());
        assertEquals("Show A", label(a.channelGrid, 0, R.id.item_name));
        // The rating shown is the value from the series list, so no details request is needed for
        // the grid labels.
        assertEquals("7.9", label(a.channelGrid, 0, R.id.item_rating));
    }

    @Test
    public void categoryClickLoadsItsSeriesAndALockedSeriesAsksTheCodeBeforeItsDetails() throws Exception {
        SeriesPlayerActivity a = openSeries();
        // The lock row goes in before the Kids category loads, so Show B is already locked when
        // the test clicks it.
        db(a).execSQL("insert into child_lock(channelName) values(?)", new Object[]{"Show B"});
        clickItem(a.categoryListView, 1);
        assertTrue(TestSupport.waitFor(() -> text(a, R.id.channeltype_title).equals("Kids (1)")));
        assertEquals(Arrays.asList("Show B"), names());

        // Counted before the click, to prove that a locked series sends no details request until
        // the code is accepted.
        int sent = server.requests.size();
        clickItem(a.channelGrid, 0);
        // Half a second gives any deferred load time to run, so the unchanged count and the hidden
        // layout mean the lock held.
        TestSupport.idleFor(500);
        assertEquals(View.GONE, a.synopsisLayout.getVisibility());
        assertEquals(sent, server.requests.size());
        // "0000" is the code the lock starts with in these tests, as the code-change test also
        // relies on.
        enterCode("0000");
        assertTrue(TestSupport.waitFor(() -> a.synopsisLayout.getVisibility() == View.VISIBLE));
        assertEquals("Show B", text(a, R.id.channel_info_name));
        assertEquals("6.1", text(a, R.id.channel_info_rating));
        assertEquals("Lu Nash", text(a, R.id.channel_info_director));
        assertEquals("Two robots learn to paint.", text(a, R.id.channel_info_plot));
        HListView seasons = seasons(a);
        // Show B's details carry two seasons, and each gets one tab.
        assertEquals(2, seasons.itemContainer.getChildCount());
        assertEquals("Season 1", ((TextView) seasons.itemContainer.getChildAt(0).findViewById(R.id.series_item)).getText().toString());
        assertEquals("Season 2", ((TextView) seasons.itemContainer.getChildAt(1).findViewById(R.id.series_item)).getText().toString());
    }

    @Test
    public void seasonTabShowsItsEpisodesInOrderAndTheSelectedOnesNameAndCount() throws Exception {
        SeriesPlayerActivity a = openSeries();
        clickItem(a.categoryListView, 1);
        assertTrue(TestSupport.waitFor(() -> text(a, R.id.channeltype_title).equals("Kids (1)")));
        openDetails(a, 0);
        clickSeason(a, 0);
        GridView episodes = a.synopsisSeriesGrid;
        assertEquals(3, episodes.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // Episode cells show only the episode number, taken from the SxxEyy tag, in order.
            assertEquals(String.valueOf(i + 1), label(episodes, i, R.id.series_item));
        }
        episodes.setSelection(2);
        TestSupport.idle();
        assertEquals("Show B S01E03", text(a, R.id.Synopsis_name2));
        // "Total: 3/3" is the selected position plus one over the episode count: selecting index 2
        // of 3 episodes gives 3/3, and index 0 of 2 gives 1/2.
        assertEquals("Total: 3/3", text(a, R.id.Synopsis_series_name));

        clickSeason(a, 1);
        // A season tab replaces the episode adapter's contents; the grid object stays the same.
        assertEquals(2, episodes.getAdapter().getCount());
        episodes.setSelection(0);
        TestSupport.idle();
        assertEquals("Show B S02E01", text(a, R.id.Synopsis_name2));
        assertEquals("Total: 1/2", text(a, R.id.Synopsis_series_name));
    }

    @Test
    public void episodeClickPlaysItThenTheNextOneAndEndsWithPlayOverAll() throws Exception {
        SeriesPlayerActivity a = openSeries();
        openDetails(a, 0);
        clickSeason(a, 1);
        clickItem(a.synopsisSeriesGrid, 0);
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Player.class.getName(), intent.getComponent().getClassName());
        // channelNumber is the series' number in the list and partPosition is the season index (1
        // here for Season 2); seriesPosition is the episode within that season.
        assertEquals(1, intent.getIntExtra("channelNumber", 0));
        assertEquals(0, intent.getIntExtra("seriesPosition", -1));
        assertEquals(1, intent.getIntExtra("partPosition", -1));

        Player p = Robolectric.buildActivity(Player.class, intent).setup().get();
        assertTrue(TestSupport.waitFor(() -> p.videoView.isPlaying()));
        assertEquals("Show A  Show A S02E01", p.titleView.getText().toString());
        // The stream lasts 120000 ms, so idling for 121000 ms carries playback past the end of the
        // episode.
        assertEquals(120000, p.videoView.getDuration());
        int sent = server.requests.size();
        TestSupport.idleFor(121000);
        assertTrue(TestSupport.waitFor(() -> p.videoView.isPlaying()));
        assertEquals("Show A  Show A S02E02", p.titleView.getText().toString());
        // The end of S02E01 makes Player load the next episode's stream, which shows up as a new
        // e4.m3u8 request.
        assertTrue(server.requests.subList(sent, server.requests.size()).contains("/series/e4.m3u8"));
        assertFalse(alertShown(p.getString(R.string.play_over_all)));
        TestSupport.idleFor(121000);
        // Season 2 has two episodes, so the second episode end has no next one and Player shows
        // the play_over_all alert.
        assertTrue(alertShown(p.getString(R.string.play_over_all)));
    }

    @Test
    public void playedSeriesShowsUnderRecentAndOffersItsResumePoint() throws Exception {
        SeriesPlayerActivity a = openSeries();
        openDetails(a, 0);
        clickSeason(a, 1);
        ActivityController<Player> first = playEpisode(a, 1);
        // Playing 30 s before destroying Player is what gets stored as the resume point.
        TestSupport.idleFor(30000);
        first.pause().stop().destroy();

        a.recentTab.performClick();
        TestSupport.idle();
        assertEquals(a.getString(R.string.recently), text(a, R.id.channeltype_title));
        // The recent tab lists the series just played, under the recently title.
        assertEquals(Arrays.asList("Show A"), names());
        assertEquals("Show A", label(a.channelGrid, 0, R.id.item_name));

        openDetails(a, 0);
        clickSeason(a, 1);
        Player p = playEpisode(a, 0).get();
        Dialog resume = dialogWith(R.id.message);
        String message = ((TextView) resume.findViewById(R.id.message)).getText().toString();
        // The resume offer names the stored position (00:00:30) and the episode it belongs to
        // (Episode 2), even though episode 1 was clicked.
        assertTrue(message, message.startsWith("Resume from 00:00:30"));
        assertTrue(message, message.endsWith("Episode 2"));
        // In this dialog the negative button is the one that resumes: playback goes on from at
        // least 30000 ms at episode index 1.
        resume.findViewById(R.id.negativeButton).performClick();
        assertTrue(TestSupport.waitFor(() -> p.videoView.isPlaying() && p.videoView.getCurrentPosition() >= 30000));
        assertEquals(1, p.seriesIndex);
        assertEquals("Show A  Show A S02E02", p.titleView.getText().toString());
    }

    @Test
    public void favAndLockButtonsAndTheLongClickChooserToggleFavouritesAndChildLock() throws Exception {
        SeriesPlayerActivity a = openSeries();
        openDetails(a, 0);
        View fav = a.findViewById(R.id.channel_info_bt_fav);
        fav.performClick();
        // The same button toggles: the first click adds the favourite, the second removes it, each
        // with its own toast.
        assertEquals(a.getString(R.string.add_fav_success), ShadowToast.getTextOfLatestToast());
        assertTrue(SerialFavDao.getInstance(a).isFavorite("Show A"));
        fav.performClick();
        assertEquals(a.getString(R.string.del_fav_success), ShadowToast.getTextOfLatestToast());
        assertFalse(SerialFavDao.getInstance(a).isFavorite("Show A"));

        // Locking a series first asks for the code, and only then writes the child_lock row.
        a.findViewById(R.id.channel_info_bt_lock).performClick();
        enterCode("0000");
        assertEquals(a.getString(R.string.add_lock_success), ShadowToast.getTextOfLatestToast());
        assertTrue(ChildLockDao.getInstance(a).isLocked("Show A"));

        // Back from the details returns to the series grid.
        key(a.getWindow().getDecorView(), KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, a.channelListLayout.getVisibility());
        // The long-click chooser adds the favourite again, since the button removed it above.
        longClickChoose(a, R.id.add_fav);
        assertTrue(SerialFavDao.getInstance(a).isFavorite("Show A"));
        // The chooser's lock choice on a series that is already locked asks for the code and then
        // removes the lock.
        longClickChoose(a, R.id.add_lock);
        enterCode("0000");
        assertEquals(a.getString(R.string.delete_lock_success), ShadowToast.getTextOfLatestToast());
        assertFalse(ChildLockDao.getInstance(a).isLocked("Show A"));
    }

    private static void longClickChoose(SeriesPlayerActivity a, int choice) {
        TestSupport.idle();
        // Calls the long-click listener directly on the first cell, position 0, rather than
        // simulating a long press.
        a.channelGrid.getOnItemLongClickListener().onItemLongClick(a.channelGrid, a.channelGrid.getChildAt(0), 0, 0);
        Dialog chooser = dialogWith(choice);
        ((RadioButton) chooser.findViewById(choice)).setChecked(true);
        chooser.findViewById(R.id.positiveButton).performClick();
        TestSupport.idle();
    }

    @Test
    public void searchFiltersTheGridAndLeftAtARowStartBringsTheCategoriesBack() throws Exception {
        SeriesPlayerActivity a = openSeries();
        a.searchEdit.setText("zz");
        assertEquals(0, a.channelGrid.getAdapter().getCount());
        // Matching ignores case, so "sHoW a" finds Show A, while "zz" empties the grid.
        a.searchEdit.setText("sHoW a");
        assertEquals(1, a.channelGrid.getAdapter().getCount());
        assertEquals("Show A", label(a.channelGrid, 0, R.id.item_name));

        // Moving right into the grid hides the category panel and widens the grid from 5 to 7
        // columns.
        key(a.getWindow().getDecorView(), KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.GONE, a.categoryPanel.getVisibility());
        assertEquals(7, a.channelGrid.getNumColumns());
        assertTrue(a.channelGrid.hasFocus());
        // Left at the start of a row reverses that: panel back, 5 columns, search cleared, focus
        // on the categories.
        key(a.getWindow().getDecorView(), KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(View.VISIBLE, a.categoryPanel.getVisibility());
        assertEquals(5, a.channelGrid.getNumColumns());
        assertEquals("", a.searchEdit.getText().toString());
        assertTrue(a.categoryListView.hasFocus());
    }

    @Test
    public void menuClearsFavouritesAndRecentSetsAutoStartAndTurnsTheChildLockOff() throws Exception {
        SeriesPlayerActivity a = openSeries();
        // Rows are written straight into the tables, so the menu actions have favourites and
        // recent entries to clear.
        db(a).execSQL("insert into fav_serials2(name,series_id,pic,url,cat_name) values(?,?,?,?,?)", new Object[]{"Show A", "501", "", null, null});
        db(a).execSQL("insert into recent_serials2(name,series_id,pic,url,cat_name) values(?,?,?,?,?)", new Object[]{"Show A", "501", "", null, null});
        db(a).execSQL("insert into recent_serials3(name,series_id,pic,last_play_part,last_play_episode,last_play_progress) values(?,?,?,?,?,?)",
                new Object[]{"Show A", "501", "", "0", "1", "40000"});
        key(a.getWindow().getDecorView(), KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, a.menuLayout.getVisibility());

        // Menu item 0 empties fav_serials2 and switches the grid to the favourites view.
        clickItem(a.menuListView, 0);
        assertEquals(a.getString(R.string.del_sucss), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(a, "fav_serials2"));
        assertEquals(a.getString(R.string.favoritions), text(a, R.id.channeltype_title));
        // Menu item 1 clears both recent tables, the list and the one holding resume points.
        clickItem(a.menuListView, 1);
        assertEquals(0, rows(a, "recent_serials2"));
        assertEquals(0, rows(a, "recent_serials3"));
        assertEquals(a.getString(R.string.recently), text(a, R.id.channeltype_title));

        clickItem(a.menuListView, 2);
        Dialog settings = dialogWith(R.id.lvListItem);
        // Row 3 of the settings list is stored as default_entrance_setting 3, and the toggle line
        // sets power_boot.
        clickItem((ListView) settings.findViewById(R.id.lvListItem), 3);
        settings.findViewById(R.id.settings_toggleButton_line).performClick();
        assertEquals(3, a.preferences.getInt("default_entrance_setting", 0));
        assertTrue(a.preferences.getBoolean("power_boot", false));

        assertTrue(a.childLockEnabled);
        // Menu item 3 asks for the code before it opens the lock settings, where the toggle turns
        // the lock off in memory and in preferences.
        clickItem(a.menuListView, 3);
        enterCode("0000");
        dialogWith(R.id.lock_toggleButton_line).findViewById(R.id.lock_toggleButton_line).performClick();
        assertFalse(a.childLockEnabled);
        assertFalse(a.preferences.getBoolean("isOpenChildLock", true));
        // With the child lock off a locked series opens without the code, and its lock button only says so.
        db(a).execSQL("insert into child_lock(channelName) values(?)", new Object[]{"Show A"});
        clickItem(a.categoryListView, 0);
        assertTrue(TestSupport.waitFor(() -> text(a, R.id.channeltype_title).equals("Drama (1)")));
        openDetails(a, 0);
        a.findViewById(R.id.channel_info_bt_lock).performClick();
        assertEquals(a.getString(R.string.lock_no_open), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void episodeTagsParseWithoutSpacesAndSortAsNumbers() throws Exception {
        SeriesPlayerActivity a = openSeries();
        // Message 3 carries the details as tag text. The tags have no spaces between attributes,
        // the rating is empty, one episode has no SxxEyy tag and one has a space inside it.
        Message msg = a.messageHandler.obtainMessage(3, "<info name=\"Show A\" rating=\"\" rating_5based=\"\" backdrop_path=\"\""
                + " releaseDate=\"\" pic=\"\" director=\"\" cast=\"\" genre=\"\" plot=\"\"></info>\n"
                + "<episodes name=\"Show A S10E01\" url=\"u1\" pic=\"\"></episodes>\n"
                + "<episodes name=\"Show A S02E10\" url=\"u2\" pic=\"\"></episodes>\n"
                + "<episodes name=\"Show A Trailer\" url=\"u3\" pic=\"\"></episodes>\n"
                + "<episodes name=\"Show A S02 E09\" url=\"u4\" pic=\"\"></episodes>\n"
                + "<episodes name=\"Show A S02E0105\" url=\"u5\" pic=\"\"></episodes>\n");
        a.messageHandler.sendMessage(msg);
        TestSupport.idle();
        // An empty rating is shown as "0".
        assertEquals("0", text(a, R.id.channel_info_rating));
        // The "Trailer" entry gives no season; seasons sort by number, so S02 comes before S10 and
        // its tab reads "Season 10".
        assertEquals(Arrays.asList("S02", "S10"), SeriesPlayerActivity.seasonList);
        assertEquals("Season 10", ((TextView) seasons(a).itemContainer.getChildAt(1).findViewById(R.id.series_item)).getText().toString());
        clickSeason(a, 0);
        List<String> urls = new ArrayList<>();
        for (Map<String, String> episode : SeriesPlayerActivity.seriesList) {
            urls.add(episode.get("seriesUrl"));
        }
        // Season 2 episodes sort as numbers: "S02 E09" (the space is accepted) gives 9, then 10,
        // then 105 from E0105, so the URLs come out u4, u2, u5.
        assertEquals(Arrays.asList("u4", "u2", "u5"), urls);
        assertEquals("9", label(a.synopsisSeriesGrid, 0, R.id.series_item));
        assertEquals("10", label(a.synopsisSeriesGrid, 1, R.id.series_item));
        assertEquals("105", label(a.synopsisSeriesGrid, 2, R.id.series_item));
    }

    @Test
    public void gridKeysStepOnAtRowEndsAndWrapFromTheLastRowAndItem() throws Exception {
        SeriesPlayerActivity a = openSeries();
        StringBuilder list = new StringBuilder("<list>");
        for (int i = 1; i <= 12; i++) {
            list.append("<series name=\"Show ").append(i).append("\" series_id=\"").append(600 + i)
                    .append("\" cat_id=\"31\" pic=\"\" rating=\"5\"/>");
        }
        // Message 7 carries a series list; twelve entries replace the grid and the title count
        // becomes 12.
        a.messageHandler.sendMessage(a.messageHandler.obtainMessage(7, list.append("</list>").toString()));
        TestSupport.idle();
        assertEquals("Drama (12)", text(a, R.id.channeltype_title));
        a.searchEdit.setText("SHOW 1");
        // The search matches a substring regardless of case, so "SHOW 1" keeps Show 1, 10, 11 and
        // 12 in list order.
        assertEquals(Arrays.asList("Show 1", "Show 10", "Show 11", "Show 12"), names());
        a.searchEdit.setText("");
        assertEquals(12, a.channelGrid.getAdapter().getCount());

        a.channelGrid.requestFocus();
        select(a, 4);
        // With 5 columns position 4 ends the first row, and right steps on to 5 at the start of
        // the next row.
        key(a.channelGrid, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(5, a.channelGrid.getSelectedItemPosition());
        select(a, 11);
        // Position 11 is on the last row (10 and 11), so down wraps to the same column in the
        // first row: 11 mod 5 is 1.
        key(a.channelGrid, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, a.channelGrid.getSelectedItemPosition());
        select(a, 11);
        // Right on the last item wraps to position 0.
        key(a.channelGrid, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(0, a.channelGrid.getSelectedItemPosition());
    }

    @Test
    public void wrongCodeKeepsALockedSeriesClosed() throws Exception {
        SeriesPlayerActivity a = openSeries();
        db(a).execSQL("insert into child_lock(channelName) values(?)", new Object[]{"Show A"});
        int sent = server.requests.size();
        clickItem(a.channelGrid, 0);
        // A wrong code shows Password_error and leaves the dialog open for another try.
        Dialog code = enterCode("1234");
        assertEquals(a.getString(R.string.Password_error), ShadowToast.getTextOfLatestToast());
        assertTrue(code.isShowing());
        TestSupport.idleFor(500);
        assertEquals(View.GONE, a.synopsisLayout.getVisibility());
        // No details request goes out and the details stay hidden while the code is wrong.
        assertEquals(sent, server.requests.size());
    }

    @Test
    public void childLockCodeChangeNeedsTheOldCodeAndThenTheNewCodeOpensTheLockSettings() throws Exception {
        SeriesPlayerActivity a = openSeries();
        key(a.getWindow().getDecorView(), KeyEvent.KEYCODE_MENU);
        clickItem(a.menuListView, 3);
        enterCode("0000");
        dialogWith(R.id.change_Password).findViewById(R.id.change_Password).performClick();
        Dialog change = dialogWith(R.id.codeET_old);
        ((EditText) change.findViewById(R.id.codeET_old)).setText("1111");
        ((EditText) change.findViewById(R.id.codeET_new)).setText("2468");
        ((EditText) change.findViewById(R.id.codeET_new_two)).setText("2468");
        change.findViewById(R.id.positiveButton).performClick();
        assertEquals(a.getString(R.string.old_password_error), ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.codeET_old)).setText("0000");
        change.findViewById(R.id.positiveButton).performClick();
        assertEquals(a.getString(R.string.change_Password_complete), ShadowToast.getTextOfLatestToast());
        assertFalse(change.isShowing());

        clickItem(a.menuListView, 3);
        // Afterwards the old code "0000" is refused and only "2468" opens the lock settings.
        Dialog code = enterCode("0000");
        assertEquals(a.getString(R.string.Password_error), ShadowToast.getTextOfLatestToast());
        assertTrue(code.isShowing());
        ((EditText) code.findViewById(R.id.codeET)).setText("2468");
        code.findViewById(R.id.positiveButton).performClick();
        assertFalse(code.isShowing());
        assertTrue(dialogWith(R.id.lock_toggleButton_line).isShowing());
    }

    @Test
    public void backInTheSearchBoxRestoresTheListAndStays() throws Exception {
        SeriesPlayerActivity a = openSeries();
        a.searchEdit.requestFocus();
        a.searchEdit.setText("zz");
        // Back while the search box has focus clears the search rather than leaving the screen.
        key(a.getWindow().getDecorView(), KeyEvent.KEYCODE_BACK);
        assertFalse(a.isFinishing());
        assertEquals("", a.searchEdit.getText().toString());
        // The full Drama list, one series, is back and focus moves to the categories.
        assertEquals(1, a.channelGrid.getAdapter().getCount());
        assertTrue(a.categoryListView.hasFocus());
    }

    @Test
    public void aCategoryThatFailsToLoadLeavesForTheMainScreen() throws Exception {
        SeriesPlayerActivity a = openSeries();
        // Stopping the server makes the next category request fail.
        server.stop();
        clickItem(a.categoryListView, 1);
        assertTrue(TestSupport.waitFor(a::isFinishing));
        assertEquals(a.getString(R.string.server_connect_error), ShadowToast.getTextOfLatestToast());
        // The failed load finishes the series screen after the connection-error toast and starts
        // an activity whose intent has AbnormalExit set to true.
        assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra("AbnormalExit", false));
    }
}
