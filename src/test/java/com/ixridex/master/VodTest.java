/*
 * Robolectric tests that drive the movies screen as a user would, on a landscape TV-sized layout.
 * openMovies starts IptvServer and MainActivity, clicks the Movies tile and builds
 * VodPlayerActivity from the intent that click started. The helpers read grid cells through the
 * adapter, press keys and dialog buttons, and write straight into the app's database and
 * masterIPTV preferences to set up state. Each test then checks views, toasts, preferences and the
 * request strings the server recorded. Loading runs off the main thread, so any check that follows
 * a load goes through TestSupport.waitFor.
 */
package com.ixridex.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixridex.master.activity.MainActivity;
import com.ixridex.master.activity.Player;
import com.ixridex.master.activity.VodPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.db.IptvDbHelper;
import iptvserver.IptvServer;

/** Movies (VOD): the screen MainActivity's Movies tile opens, and Player on a movie. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class VodTest {
    /**
     * Set by openMovies. Tests read its recorded requests to see what the screen asked for, or
     * stop it to make a load fail.
     */
    private IptvServer server;

    /** Starts the server, MainActivity, clicks its Movies tile and builds the screen it starts. */
    private VodPlayerActivity openMovies() throws Exception {
        server = TestSupport.startServer(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fra_vod).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        VodPlayerActivity vod = Robolectric.buildActivity(VodPlayerActivity.class, intent).setup().get();
        // The title ends with ")" only once the first category's count is shown, as in "Action
        // (2)". So this waits until the categories and posters have loaded.
        assertTrue(TestSupport.waitFor(() -> String.valueOf(vod.channelTypeTitle.getText()).endsWith(")")));
        return vod;
    }

    /**
     * Collects poster names in adapter order, so the result follows the current category, list or
     * search filter.
     */
    private static List<String> gridNames(VodPlayerActivity vod) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < vod.channelGrid.getAdapter().getCount(); i++) {
            names.add(((TextView) cell(vod, i).findViewById(R.id.item_name)).getText().toString());
        }
        return names;
    }

    private static View cell(VodPlayerActivity vod, int position) {
        // A null convertView makes the adapter bind a new cell, so the text and badges come from
        // the current data rather than from a reused view.
        return vod.channelGrid.getAdapter().getView(position, null, vod.channelGrid);
    }

    private static String text(VodPlayerActivity vod, int id) {
        return ((TextView) vod.findViewById(id)).getText().toString();
    }

    /** Clicks a poster and waits for its details. */
    private static void showDetails(VodPlayerActivity vod, int position) {
        vod.channelGrid.performItemClick(cell(vod, position), position, position);
        // currentChannels is static and holds the list behind the grid, so its name at this
        // position is the one the details panel must show. Waiting on both the visibility and the
        // name avoids matching details that were already on screen.
        String name = VodPlayerActivity.currentChannels.get(position).get("name");
        assertTrue(TestSupport.waitFor(() -> vod.synopsisPanel.getVisibility() == View.VISIBLE
                && text(vod, R.id.channel_info_name).equals(name)));
    }

    /** Types the code into the latest code prompt and presses its OK. */
    private static void enterCode(String code) {
        // Takes the most recent dialog, so call it right after the action that opened the prompt.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.codeET)).setText(code);
        dialog.findViewById(R.id.positiveButton).performClick();
        // Idling lets the OK handler's effects, such as toasts and reloads, show before the next
        // check.
        TestSupport.idle();
    }

    private static void key(VodPlayerActivity vod, int keyCode) {
        vod.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        TestSupport.idle();
    }

    /** Long-presses a poster as the grid hands it on: to its item long-click listener. */
    private static void longClick(VodPlayerActivity vod, int position) {
        // Calls the grid's listener directly, with the position also passed as the id.
        vod.channelGrid.getOnItemLongClickListener().onItemLongClick(vod.channelGrid, cell(vod, position), position, position);
        TestSupport.idle();
    }

    /**
     * Returns the resource the badge background was created from. For example, a favourite's cell
     * gives favoritos and any other cell gives the transparent colour.
     */
    private static int badge(VodPlayerActivity vod, int position, int id) {
        return shadowOf(cell(vod, position).findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Runs SQL on the app's database, binding args to the ? placeholders. This sets up favourites,
     * recents or locks without going through the screen.
     */
    private static void sql(String statement, Object... args) {
        IptvDbHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(statement, args);
    }

    private static SharedPreferences prefs() {
        // The preference file whose isOpenChildLock, power_boot and default_entrance_setting keys
        // the tests below set and read.
        return RuntimeEnvironment.getApplication().getSharedPreferences("masterIPTV", Context.MODE_PRIVATE);
    }

    @Test
    public void opensWithCategoriesAndTheFirstCategorysPosters() throws Exception {
        VodPlayerActivity vod = openMovies();
        ListView categories = vod.categoryListView;
        // There are two category rows, and row 1 is Comedy. The title shows the first category
        // with its poster count.
        assertEquals(2, categories.getAdapter().getCount());
        assertEquals("Comedy", ((Map<?, ?>) categories.getAdapter().getItem(1)).get("name"));
        assertEquals("Action (2)", vod.channelTypeTitle.getText().toString());
        assertEquals(List.of("Movie One", "Movie Two"), gridNames(vod));
        // Recorded requests are matched by suffix only. The category list ends with |movie|cat.
        assertTrue(server.requests.stream().anyMatch(r -> r.endsWith("|movie|cat")));
    }

    @Test
    public void clickingACategoryLoadsItsMovies() throws Exception {
        VodPlayerActivity vod = openMovies();
        // Clicks row 1 (Comedy) with no view, passing the id as the position.
        vod.categoryListView.performItemClick(null, 1, 1);
        assertTrue(TestSupport.waitFor(() -> vod.channelTypeTitle.getText().toString().equals("Comedy (1)")));
        assertEquals(List.of("Movie Three"), gridNames(vod));
        // Comedy's load is recognised by the suffix |movie|22.
        assertTrue(server.requests.stream().anyMatch(r -> r.endsWith("|movie|22")));
    }

    @Test
    public void clickingAPosterShowsItsDetails() throws Exception {
        VodPlayerActivity vod = openMovies();
        showDetails(vod, 0);
        // Showing details hides the poster list panel.
        assertEquals(View.GONE, vod.channelListPanel.getVisibility());
        assertEquals("7.3", text(vod, R.id.channel_info_rating));
        assertEquals("2020-05-01", text(vod, R.id.channel_info_releasedate));
        assertEquals("Cy Dunn", text(vod, R.id.channel_info_director));
        assertEquals("Ann Lee, Bo Park", text(vod, R.id.channel_info_actors));
        assertEquals("A courier crosses the city at night.", text(vod, R.id.channel_info_plot));
        // Movie One's details come from a separate request, ending with |movieinfo|1001.
        assertTrue(server.requests.stream().anyMatch(r -> r.endsWith("|movieinfo|1001")));
    }

    @Test
    public void ratingsShowOneDecimalRoundedHalfUpAndZeroAsZero() throws Exception {
        VodPlayerActivity vod = openMovies();
        // Grid cells show the rating with one decimal, such as 7.3 and 6.5. Movie Three's rating
        // appears as a bare 0, both in its cell and in its details.
        assertEquals("7.3", ((TextView) cell(vod, 0).findViewById(R.id.item_rating)).getText().toString());
        assertEquals("6.5", ((TextView) cell(vod, 1).findViewById(R.id.item_rating)).getText().toString());
        vod.categoryListView.performItemClick(null, 1, 1);
        assertTrue(TestSupport.waitFor(() -> vod.channelTypeTitle.getText().toString().equals("Comedy (1)")));
        assertEquals("0", ((TextView) cell(vod, 0).findViewById(R.id.item_rating)).getText().toString());
        showDetails(vod, 0);
        assertEquals("0", text(vod, R.id.channel_info_rating));
    }

    @Test
    public void aLockedMovieAsksForTheCodeBeforeItsDetails() throws Exception {
        VodPlayerActivity vod = openMovies();
        // Locks are stored by movie name in child_lock. The row is inserted after loading, so only
        // the click sees it.
        sql("insert into child_lock(channelName) values(?)", "Movie Two");
        // The request count taken here lets the check below prove that a wrong code sends nothing.
        int sent = server.requests.size();
        vod.channelGrid.performItemClick(cell(vod, 1), 1, 1);
        TestSupport.idle();
        enterCode("1234");
        assertEquals(str(R.string.Password_error), toast());
        // Half a second of looper time gives any delayed load a chance to run before the count is
        // compared.
        TestSupport.idleFor(500);
        assertEquals(sent, server.requests.size());
        assertEquals(View.GONE, vod.synopsisPanel.getVisibility());
        // The latest prompt takes a second code. This one passes, and Movie Two's details, with
        // director Ed Fox, load.
        enterCode("0000");
        assertTrue(TestSupport.waitFor(() -> text(vod, R.id.channel_info_director).equals("Ed Fox")));
        assertEquals("Movie Two", text(vod, R.id.channel_info_name));
    }

    @Test
    public void playOpensPlayerOnTheMovieAndRecentKeepsItsPosition() throws Exception {
        VodPlayerActivity vod = openMovies();
        showDetails(vod, 1);
        vod.findViewById(R.id.channel_info_bt_play).performClick();
        // Play starts Player for a result. Poster position 1 is sent as channelNumber 2.
        Intent intent = shadowOf(vod).getNextStartedActivityForResult().intent;
        assertEquals(2, intent.getIntExtra("channelNumber", 0));
        ActivityController<Player> controller = Robolectric.buildActivity(Player.class, intent).setup();
        Player player = controller.get();
        // Player plays once the stream loads, and the stream is fetched as /vod/m1002.m3u8.
        assertTrue(TestSupport.waitFor(() -> player.videoView.isPlaying()));
        assertEquals("Movie Two", player.currentName);
        assertTrue(server.requests.contains("/vod/m1002.m3u8"));
        // Four seconds of looper time let playback advance before Player is torn down, so the
        // stored position reflects that time.
        TestSupport.idleFor(4000);
        controller.pause().stop().destroy();
        // No wait follows, so the recent list is expected to fill on the click itself.
        vod.findViewById(R.id.tx_category_renent).performClick();
        assertEquals(str(R.string.recently), vod.channelTypeTitle.getText().toString());
        assertEquals(List.of("Movie Two"), gridNames(vod));
        // Each map keeps last_play_progress as a string. It must be at least the 4000 idled and
        // below 60000.
        int position = Integer.parseInt(VodPlayerActivity.currentChannels.get(0).get("last_play_progress"));
        assertTrue("position " + position, position >= 4000 && position < 60000);
    }

    @Test
    public void detailButtonsToggleFavouriteAndLockAndShowThePlot() throws Exception {
        VodPlayerActivity vod = openMovies();
        showDetails(vod, 0);
        ImageView fav = vod.findViewById(R.id.channel_info_bt_fav);
        // Each click flips the favourite state. It shows a toast, and the icon switches between
        // ic_fav_black and ic_fav1.
        fav.performClick();
        assertEquals(str(R.string.add_fav_success), toast());
        assertEquals(R.drawable.ic_fav_black, shadowOf(fav.getDrawable()).getCreatedFromResId());
        fav.performClick();
        assertEquals(str(R.string.del_fav_success), toast());
        assertEquals(R.drawable.ic_fav1, shadowOf(fav.getDrawable()).getCreatedFromResId());

        ImageView lock = vod.findViewById(R.id.channel_info_bt_lock);
        // While the child lock is on, both locking and unlocking go through the code prompt. The
        // icon switches between ic_lock_black and ic_lock.
        lock.performClick();
        enterCode("0000");
        assertEquals(str(R.string.add_lock_success), toast());
        assertEquals(R.drawable.ic_lock_black, shadowOf(lock.getDrawable()).getCreatedFromResId());
        lock.performClick();
        enterCode("0000");
        assertEquals(str(R.string.delete_lock_success), toast());
        assertEquals(R.drawable.ic_lock, shadowOf(lock.getDrawable()).getCreatedFromResId());

        // More shows the plot text as the message of an alert dialog.
        vod.findViewById(R.id.channel_info_bt_more).performClick();
        assertEquals("A courier crosses the city at night.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void lockButtonWithTheChildLockOffOnlySaysSo() throws Exception {
        // Switches the child lock off before the screen opens.
        prefs().edit().putBoolean("isOpenChildLock", false).commit();
        VodPlayerActivity vod = openMovies();
        showDetails(vod, 0);
        Dialog before = ShadowDialog.getLatestDialog();
        vod.findViewById(R.id.channel_info_bt_lock).performClick();
        assertEquals(str(R.string.lock_no_open), toast());
        // The latest dialog is unchanged, which shows that no code prompt appeared.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void longClickChooserTogglesFavouriteAndLockAndTheBadgesFollow() throws Exception {
        VodPlayerActivity vod = openMovies();
        // The chooser offers add_fav and add_lock, and positiveButton confirms the choice.
        longClick(vod, 1);
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.add_fav).performClick();
        chooser.findViewById(R.id.positiveButton).performClick();
        TestSupport.idle();
        // Only the long-pressed poster gets the favourite badge. Poster 0 stays transparent.
        assertEquals(R.drawable.favoritos, badge(vod, 1, R.id.item_bg_fav));
        assertEquals(android.R.color.transparent, badge(vod, 0, R.id.item_bg_fav));

        longClick(vod, 1);
        chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.add_lock).performClick();
        chooser.findViewById(R.id.positiveButton).performClick();
        TestSupport.idle();
        // Adding a lock from the chooser still asks for the code, then shows the locked_small
        // badge.
        enterCode("0000");
        assertEquals(str(R.string.add_lock_success), toast());
        assertEquals(R.drawable.locked_small, badge(vod, 1, R.id.item_bg_lock));

        longClick(vod, 1);
        chooser = ShadowDialog.getLatestDialog();
        // Choosing favourite again on a poster that is already a favourite removes it and clears
        // the badge.
        chooser.findViewById(R.id.add_fav).performClick();
        chooser.findViewById(R.id.positiveButton).performClick();
        TestSupport.idle();
        assertEquals(android.R.color.transparent, badge(vod, 1, R.id.item_bg_fav));
    }

    @Test
    public void searchFiltersTheGridByNameAndAnEmptyBoxRestoresIt() throws Exception {
        VodPlayerActivity vod = openMovies();
        // Filtering happens as the text changes. It matches part of the name without regard to
        // case, and only within the current category. So "tWo" finds Movie Two, and "three" finds
        // nothing because Movie Three is in Comedy.
        vod.searchEditText.setText("tWo");
        assertEquals(List.of("Movie Two"), gridNames(vod));
        vod.searchEditText.setText("three");
        assertEquals(List.of(), gridNames(vod));
        vod.searchEditText.setText("");
        assertEquals(List.of("Movie One", "Movie Two"), gridNames(vod));
    }

    @Test
    public void favouritesAndRecentListTheirTables() throws Exception {
        VodPlayerActivity vod = openMovies();
        // Fav B is inserted last but listed first, so favourites appear newest first.
        sql("insert into fav_vod(name,pic,url) values(?,?,?)", "Fav A", "", "dQ==");
        sql("insert into fav_vod(name,pic,url) values(?,?,?)", "Fav B", "", "dQ==");
        // A null progress shows up in the list's map as "0".
        sql("insert into recent_vod(name,pic,url,last_play_progress) values(?,?,?,?)", "Seen", "", "dQ==", null);
        vod.findViewById(R.id.tx_category_fav).performClick();
        assertEquals(str(R.string.favoritions), vod.channelTypeTitle.getText().toString());
        assertEquals(List.of("Fav B", "Fav A"), gridNames(vod));
        vod.findViewById(R.id.tx_category_renent).performClick();
        assertEquals(List.of("Seen"), gridNames(vod));
        assertEquals("0", VodPlayerActivity.currentChannels.get(0).get("last_play_progress"));
    }

    @Test
    public void menuClearsFavouritesAndRecentAndSetsAutoStartAndChildLock() throws Exception {
        VodPlayerActivity vod = openMovies();
        sql("insert into fav_vod(name,pic,url) values(?,?,?)", "Fav A", "", "dQ==");
        sql("insert into recent_vod(name,pic,url,last_play_progress) values(?,?,?,?)", "Seen", "", "dQ==", "5");
        // MENU opens the menu panel. Its rows are, in order: clear favourites, clear recent,
        // settings and child lock.
        key(vod, KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, vod.menuLayout.getVisibility());
        ListView menu = vod.menuListView;
        // Clearing shows a del_sucss toast, then switches to the list just emptied, with its
        // title.
        menu.performItemClick(null, 0, 0);
        assertEquals(str(R.string.del_sucss), toast());
        assertEquals(str(R.string.favoritions), vod.channelTypeTitle.getText().toString());
        assertEquals(0, vod.channelGrid.getAdapter().getCount());
        menu.performItemClick(null, 1, 1);
        assertEquals(str(R.string.recently), vod.channelTypeTitle.getText().toString());
        assertEquals(0, vod.channelGrid.getAdapter().getCount());

        menu.performItemClick(null, 2, 2);
        Dialog settings = ShadowDialog.getLatestDialog();
        // Clicking the toggle's row sets power_boot at once. Entrance row 2 stores 2 as
        // default_entrance_setting.
        settings.findViewById(R.id.settings_toggleButton_line).performClick();
        assertTrue(prefs().getBoolean("power_boot", false));
        ListView entrances = settings.findViewById(R.id.lvListItem);
        entrances.performItemClick(null, 2, 2);
        assertEquals(2, prefs().getInt("default_entrance_setting", 0));
        settings.dismiss();

        menu.performItemClick(null, 3, 3);
        // The child lock row asks for the code first, then opens a dialog whose toggle starts
        // checked.
        enterCode("0000");
        ToggleButton lockToggle = ShadowDialog.getLatestDialog().findViewById(R.id.lock_toggleButton);
        assertTrue(lockToggle.isChecked());
        // Turning the lock off writes isOpenChildLock false and updates the screen's
        // childLockEnabled field at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.lock_toggleButton_line).performClick();
        assertFalse(prefs().getBoolean("isOpenChildLock", true));
        assertFalse(vod.childLockEnabled);
    }

    @Test
    public void backClosesTheMenuThenTheDetailsThenLeavesToTheMainScreen() throws Exception {
        // Back closes one layer per press: the menu, then the details, then the poster list, with
        // focus back on the grid, then the categories. After that the screen finishes and starts
        // MainActivity.
        VodPlayerActivity vod = openMovies();
        showDetails(vod, 0);
        key(vod, KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, vod.menuLayout.getVisibility());
        // With the details open, Back closes only the menu and leaves the details visible.
        key(vod, KeyEvent.KEYCODE_BACK);
        assertEquals(View.INVISIBLE, vod.menuLayout.getVisibility());
        assertEquals(View.VISIBLE, vod.synopsisPanel.getVisibility());
        key(vod, KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, vod.menuLayout.getVisibility());
        key(vod, KeyEvent.KEYCODE_BACK);
        assertEquals(View.INVISIBLE, vod.menuLayout.getVisibility());
        key(vod, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, vod.synopsisPanel.getVisibility());
        assertEquals(View.VISIBLE, vod.channelListPanel.getVisibility());
        assertTrue(vod.channelGrid.hasFocus());
        key(vod, KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, vod.categoryPanel.getVisibility());
        assertFalse(vod.isFinishing());
        key(vod, KeyEvent.KEYCODE_BACK);
        assertTrue(vod.isFinishing());
        Intent next = shadowOf(vod).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void backLeavesWithoutTheMainScreenWhenAnEntranceIsSet() throws Exception {
        VodPlayerActivity vod = openMovies();
        // The entrance is stored after the screen opens, so it takes effect when Back is pressed.
        prefs().edit().putInt("default_entrance_setting", 2).commit();
        key(vod, KeyEvent.KEYCODE_BACK);
        assertTrue(vod.isFinishing());
        // With entrance 2 stored, finishing starts no activity.
        assertNull(shadowOf(vod).getNextStartedActivity());
    }

    @Test
    public void startingOfflineReturnsToTheMainScreen() throws Exception {
        TestSupport.startServer(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fra_vod).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Every network is marked disconnected after MainActivity has started the intent but
        // before the movies screen is built, so the screen meets the offline state as it starts.
        for (NetworkInfo info : ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        VodPlayerActivity vod = Robolectric.buildActivity(VodPlayerActivity.class, intent).setup().get();
        assertEquals(str(R.string.network_connect_error), toast());
        assertTrue(vod.isFinishing());
        // The activity it starts carries AbnormalExit set to true.
        assertTrue(shadowOf(vod).getNextStartedActivity().getBooleanExtra("AbnormalExit", false));
    }

    @Test
    public void theSpeedLabelShowsTheDownloadRate() throws Exception {
        VodPlayerActivity vod = openMovies();
        // The label shows a rate with one decimal and a KB/s or M/s unit, such as 12.5 KB/s.
        assertTrue(TestSupport.waitFor(() -> vod.flowRateText.getText().toString().matches("\\d+\\.\\d (KB|M)/s")));
    }

    @Test
    public void aCategoryThatFailsToLoadLeavesForTheMainScreen() throws Exception {
        VodPlayerActivity vod = openMovies();
        // With the server stopped, the next category load fails. The screen then shows a
        // server_connect_error toast, finishes, and starts an activity with AbnormalExit set to
        // true.
        server.stop();
        vod.categoryListView.performItemClick(null, 1, 1);
        assertTrue(TestSupport.waitFor(vod::isFinishing));
        assertEquals(str(R.string.server_connect_error), toast());
        assertTrue(shadowOf(vod).getNextStartedActivity().getBooleanExtra("AbnormalExit", false));
    }
}
