/*
 * Drives LivePlayerActivity through the main screen's Live tile and checks playback, zapping,
 * number entry, categories, favourites, recent channels, the child lock, the menu, stream errors,
 * leaving and restoring, against a local IptvServer. start starts the server and the activity; the
 * controllers are kept in started so that leave can tear down every activity a test left alive.
 * The helpers send keys straight to onKeyDown, fill in and confirm the latest dialog, and poll
 * with TestSupport.waitFor for results that arrive later. Settings are written to the masterIPTV
 * preferences and rows go straight into IptvDbHelper's tables.
 */
package com.ixridex.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixridex.master.activity.LivePlayerActivity;
import com.ixridex.master.activity.MainActivity;

import org.junit.After;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.database.dao.ChildLockDao;
import app.database.dao.LiveFavDao;
import app.database.dao.RecentLiveDao;
import app.db.IptvDbHelper;
import iptvserver.IptvServer;

/** Live TV (LivePlayerActivity), started from the main screen's Live tile, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class LiveTvTest {
    /**
     * Every activity that start has made, so leave can destroy the ones a test did not destroy
     * itself.
     */
    private final List<ActivityController<LivePlayerActivity>> started = new ArrayList<>();
    private IptvServer server;

    /** Clicks the Live tile on the main screen and starts what it starts. */
    private LivePlayerActivity start() throws Exception {
        server = TestSupport.startServer(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fra_live).performClick();
        // The intent MainActivity asked to start is taken from its shadow and run with a full
        // lifecycle through setup.
        ActivityController<LivePlayerActivity> controller =
                Robolectric.buildActivity(LivePlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        started.add(controller);
        return controller.get();
    }

    /** start, then waits until a channel plays. */
    private LivePlayerActivity open() throws Exception {
        LivePlayerActivity a = start();
        // Any .m3u8 source is enough here; the test checks which channel it is.
        assertTrue(plays(a, ".m3u8"));
        return a;
    }

    @After
    public void leave() {
        // Stops the player, so that a stream retrying after an error posts nothing into the next test.
        for (ActivityController<LivePlayerActivity> controller : started) {
            // Activities that a test has already destroyed are skipped.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("masterIPTV", 0);
    }

    private static void sql(String sql, Object... args) {
        // Writes past the DAOs, so a test can put rows in place before the activity reads them.
        IptvDbHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(sql, args);
    }

    private static void key(LivePlayerActivity a, int code) {
        // Only a down event is sent, directly to onKeyDown, so focus and view dispatch are skipped
        // and the activity's own key handling is what runs.
        a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    private static boolean plays(LivePlayerActivity a, String path) {
        // Returns what waitFor returns for the condition that the current player plays and its
        // source ends with path; ".m3u8" matches any channel, "/live/ch1.m3u8" only the first.
        return TestSupport.waitFor(() -> a.videoPlayer.mediaPlayer != null && a.videoPlayer.mediaPlayer.isPlaying()
                && a.videoPlayer.getVideoSource().endsWith(path));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(LivePlayerActivity a, int id) {
        return a.getString(id);
    }

    /** Types text into the field of the latest dialog and presses its OK. */
    private static Dialog enter(int field, String text) {
        // Acts on whatever dialog was shown last, so it must run right after the step that opens
        // the field's dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.findViewById(R.id.positiveButton).performClick();
        return dialog;
    }

    /** Long-clicks a row of the channel list and takes one choice of the chooser. */
    private static void choose(LivePlayerActivity a, int row, int choice) {
        // The listener is called directly with a null view and the row as both position and id.
        a.channelListView.getOnItemLongClickListener().onItemLongClick(a.channelListView, null, row, row);
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The choice is clicked first, then OK confirms it.
        chooser.findViewById(choice).performClick();
        chooser.findViewById(R.id.positiveButton).performClick();
    }

    /** Menu, child lock, the code, then the lock switch; leaves the child-lock dialog open. */
    private static Dialog lockSettings(LivePlayerActivity a, String code) {
        key(a, KeyEvent.KEYCODE_MENU);
        // Row 4 of the menu opens the code prompt for the child lock.
        a.menuListView.performItemClick(null, 4, 4);
        enter(R.id.codeET, code);
        // After the right code this is the child-lock dialog; after a wrong one the code prompt
        // stays the latest dialog.
        return ShadowDialog.getLatestDialog();
    }

    private static List<String> names(List<Map<String, String>> channels) {
        List<String> names = new ArrayList<>();
        for (Map<String, String> channel : channels) {
            names.add(channel.get("name"));
        }
        return names;
    }

    private static void openSports(LivePlayerActivity a) {
        // OK opens the channel list and LEFT the category list; row 1 is Sports, confirmed by the
        // name of its first channel.
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        a.categoryListView.performItemClick(null, 1, 1);
        assertTrue(TestSupport.waitFor(() -> "Sport One".equals(a.allChannels.get(0).get("name"))));
    }

    @Test
    public void openingFetchesCategoriesAndChannelsAndPlaysTheFirstChannel() throws Exception {
        LivePlayerActivity a = open();
        assertTrue(plays(a, "/live/ch1.m3u8"));
        // Only the ends of the '|'-joined request fields are matched, so the fields before them
        // may vary.
        assertTrue(server.requests.stream().anyMatch(r -> r.endsWith("|live|cath265")));
        assertTrue(server.requests.stream().anyMatch(r -> r.endsWith("|live|11")));
        assertEquals(2, a.categoryListView.getCount());
        assertEquals("News", a.categoryNameText.getText().toString());
        assertEquals(View.VISIBLE, a.videoPlayer.getVisibility());
        assertEquals(View.GONE, a.loadingView.getVisibility());
        assertEquals("1", a.infoBarNumText.getText().toString());
        assertEquals("News One", a.infoBarChannelText.getText().toString());
        // A channel with no description shows none.
        assertEquals("", a.infoBarInfoText.getText().toString());
        RecentLiveDao recent = new RecentLiveDao(a);
        recent.loadItems();
        // Playing a channel at the start already records it as recent.
        assertEquals(List.of("News One"), names(recent.items));
    }

    @Test
    public void okListsChannelsAClickPlaysOneAndUpDownZapWrapping() throws Exception {
        LivePlayerActivity a = open();
        // OK during playback opens the list of the current category's channels.
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, a.channelListLayout.getVisibility());
        assertEquals(2, a.channelListView.getCount());
        a.channelListView.performItemClick(null, 1, 1);
        assertTrue(plays(a, "/live/ch2.m3u8"));
        assertEquals("News Two", a.infoBarChannelText.getText().toString());
        // BACK closes the list and keeps playing.
        key(a, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, a.channelListLayout.getVisibility());
        // From channel 2, UP plays channel 1 and DOWN plays channel 2 again; the number on the
        // info bar follows.
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(plays(a, "/live/ch1.m3u8"));
        assertEquals("1", a.infoBarNumText.getText().toString());
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(plays(a, "/live/ch2.m3u8"));
        assertEquals("2", a.infoBarNumText.getText().toString());
    }

    @Test
    public void digitsPlayThatChannelAfterTwoSeconds() throws Exception {
        LivePlayerActivity a = open();
        key(a, KeyEvent.KEYCODE_2);
        assertEquals("2", a.channelNumberText.getText().toString());
        // At 1900 ms the digit has not played yet; 100 ms more reaches the two-second mark.
        TestSupport.idleFor(1900);
        assertTrue(a.videoPlayer.getVideoSource().endsWith("/live/ch1.m3u8"));
        TestSupport.idleFor(100);
        assertTrue(plays(a, "/live/ch2.m3u8"));
        assertEquals("News Two", a.infoBarChannelText.getText().toString());
        assertEquals(View.INVISIBLE, a.channelNumberLayout.getVisibility());
        // News has only two channels, so 9 is reported by a toast and the playing channel stays.
        key(a, KeyEvent.KEYCODE_9);
        TestSupport.idleFor(2000);
        assertEquals(text(a, R.string.no_this_channel), toast());
        assertTrue(a.videoPlayer.getVideoSource().endsWith("/live/ch2.m3u8"));
    }

    @Test
    public void leftOpensCategoriesWhoseChannelsLoadAndFavouritesAndRecentList() throws Exception {
        LivePlayerActivity a = open();
        openSports(a);
        assertEquals(View.VISIBLE, a.categoryLayout.getVisibility());
        assertEquals("Sports", a.categoryNameText.getText().toString());
        assertEquals(List.of("Sport One", "Sport Broken"), names(a.allChannels));
        assertEquals(2, a.channelListView.getCount());
        // The favourite is written straight into fav_live with the channel's url, then the
        // favourites entry lists it.
        sql("insert into fav_live(name,pic,url)values(?,?,?)", "Sport One", "", a.allChannels.get(0).get("url"));
        a.favCategoryText.performClick();
        assertEquals(text(a, R.string.favoritions), a.categoryNameText.getText().toString());
        assertEquals(1, a.channelListView.getCount());
        assertEquals("Sport One", ((Map<?, ?>) a.channelListView.getItemAtPosition(0)).get("name"));
        // Choosing Sports added nothing to the recent list, which still holds only News One.
        a.recentCategoryText.performClick();
        assertEquals(text(a, R.string.recently), a.categoryNameText.getText().toString());
        assertEquals(1, a.channelListView.getCount());
        assertEquals("News One", ((Map<?, ?>) a.channelListView.getItemAtPosition(0)).get("name"));
    }

    @Test
    public void longClickTogglesFavouriteAndLockAfterTheCode() throws Exception {
        LivePlayerActivity a = open();
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        LiveFavDao favourites = LiveFavDao.getInstance(a);
        // The same choice adds the favourite and then removes it.
        choose(a, 1, R.id.add_fav);
        assertTrue(favourites.isFavorite("News Two"));
        choose(a, 1, R.id.add_fav);
        assertFalse(favourites.isFavorite("News Two"));
        // With the child lock switched off, the lock choice only toasts.
        choose(a, 1, R.id.add_lock);
        assertEquals(text(a, R.string.lock_no_open), toast());

        // The code 0000 opens the child-lock settings, whose switch turns the lock on.
        lockSettings(a, "0000").findViewById(R.id.lock_toggleButton_line).performClick();
        assertTrue(a.childLockEnabled);
        ChildLockDao locks = ChildLockDao.getInstance(a);
        choose(a, 1, R.id.add_lock);
        // A wrong code toasts and keeps the prompt open for another try.
        Dialog code = enter(R.id.codeET, "1111");
        assertEquals(text(a, R.string.Password_error), toast());
        assertTrue(code.isShowing());
        enter(R.id.codeET, "0000");
        assertEquals(text(a, R.string.add_lock_success), toast());
        assertTrue(locks.isLocked("News Two"));
        // Choosing the lock on a locked channel removes it after the code.
        choose(a, 1, R.id.add_lock);
        enter(R.id.codeET, "0000");
        assertEquals(text(a, R.string.delete_lock_success), toast());
        assertFalse(locks.isLocked("News Two"));
    }

    @Test
    public void aLockedChannelAsksForTheCodeBeforeItPlays() throws Exception {
        prefs().edit().putBoolean("isOpenChildLock", true).commit();
        sql("insert into child_lock(channelName)values(?)", "News Two");
        LivePlayerActivity a = open();
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // Clicking the locked News Two asks for the code before switching.
        a.channelListView.performItemClick(null, 1, 1);
        Dialog code = enter(R.id.codeET, "1234");
        assertEquals(text(a, R.string.Password_error), toast());
        assertTrue(code.isShowing());
        // After the wrong code, channel 1 is still the source.
        assertTrue(a.videoPlayer.getVideoSource().endsWith("/live/ch1.m3u8"));
        enter(R.id.codeET, "0000");
        assertFalse(code.isShowing());
        assertTrue(plays(a, "/live/ch2.m3u8"));
    }

    @Test
    public void menuPausesClearsSetsAutoStartAndChildLock() throws Exception {
        LivePlayerActivity a = open();
        key(a, KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, a.menuLayout.getVisibility());
        // Row 0 switches between pause and start, and its title names the action it will take
        // next.
        a.menuListView.performItemClick(null, 0, 0);
        assertFalse(a.videoPlayer.mediaPlayer.isPlaying());
        assertEquals(text(a, R.string.start), a.menuItems.get(0).get("title"));
        a.menuListView.performItemClick(null, 0, 0);
        assertTrue(a.videoPlayer.mediaPlayer.isPlaying());
        assertEquals(text(a, R.string.pause), a.menuItems.get(0).get("title"));

        // Rows 1 and 2 clear the favourites and the recent channels.
        sql("insert into fav_live(name,pic,url)values(?,?,?)", "News Two", "", "");
        a.menuListView.performItemClick(null, 1, 1);
        assertEquals(text(a, R.string.del_sucss), toast());
        assertFalse(LiveFavDao.getInstance(a).isFavorite("News Two"));
        a.menuListView.performItemClick(null, 2, 2);
        RecentLiveDao recent = new RecentLiveDao(a);
        recent.loadItems();
        assertTrue(recent.items.isEmpty());

        a.menuListView.performItemClick(null, 3, 3);
        Dialog settings = ShadowDialog.getLatestDialog();
        // The switch sets power_boot and list row 1 sets default_entrance_setting to 1; both are
        // read back from the preferences at once.
        settings.findViewById(R.id.settings_toggleButton_line).performClick();
        ((ListView) settings.findViewById(R.id.lvListItem)).performItemClick(null, 1, 1);
        assertTrue(prefs().getBoolean("power_boot", false));
        assertEquals(1, prefs().getInt("default_entrance_setting", 0));
        settings.dismiss();

        a.menuListView.performItemClick(null, 4, 4);
        // A wrong code toasts; the right one closes the prompt and opens the child-lock dialog.
        Dialog code = enter(R.id.codeET, "1111");
        assertEquals(text(a, R.string.Password_error), toast());
        enter(R.id.codeET, "0000");
        assertFalse(code.isShowing());
        Dialog lock = ShadowDialog.getLatestDialog();
        lock.findViewById(R.id.lock_toggleButton_line).performClick();
        assertTrue(prefs().getBoolean("isOpenChildLock", false));
        // A change needs the old code and the new one twice; success saves the new code as
        // user_code.
        lock.findViewById(R.id.change_Password).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.codeET_old)).setText("0000");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.codeET_new)).setText("1234");
        enter(R.id.codeET_new_two, "1234");
        assertEquals(text(a, R.string.change_Password_complete), toast());
        assertEquals("1234", prefs().getString("user_code", null));
        lock.dismiss();

        // The prompt's "forgot" link resets the code with the master code.
        a.menuListView.performItemClick(null, 4, 4);
        ShadowDialog.getLatestDialog().findViewById(R.id.codeTV).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.codeET_old)).setText("7816");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.codeET_new)).setText("4321");
        enter(R.id.codeET_new_two, "4321");
        assertEquals("4321", prefs().getString("user_code", null));
    }

    @Test
    public void aFailingStreamToastsAndRetriesAndBackAsksBeforeLeaving() throws Exception {
        LivePlayerActivity a = open();
        openSports(a);
        a.channelListView.performItemClick(null, 1, 1);
        // Sport Broken fails; the error toast comes first, then its path is requested at least
        // twice, which shows the retry.
        assertTrue(TestSupport.waitFor(() -> text(a, R.string.error_media).equals(toast())));
        assertTrue(TestSupport.waitFor(() -> server.requests.stream().filter(r -> r.equals("/gone/ch4.m3u8")).count() >= 2));

        // Two BACKs close both the channel list and the category list.
        key(a, KeyEvent.KEYCODE_BACK);
        key(a, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, a.categoryLayout.getVisibility());
        assertEquals(View.GONE, a.channelListLayout.getVisibility());
        // The first BACK shows the recent channels and the hint; BACK again asks.
        key(a, KeyEvent.KEYCODE_BACK);
        assertEquals(text(a, R.string.x_exit), toast());
        assertEquals(View.VISIBLE, a.channelListLayout.getVisibility());
        // No exit dialog is shown after the first BACK from playback.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        key(a, KeyEvent.KEYCODE_BACK);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(a, R.string.exit_sure), shadowOf(exit).getMessage().toString());
        // Confirming finishes the activity and starts MainActivity.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued work so the finish goes through.
        TestSupport.idle();
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingWhileAChannelLoadsStopsTheRateTimer() throws Exception {
        LivePlayerActivity a = open();
        openSports(a);
        a.channelListView.performItemClick(null, 1, 1);
        assertTrue(TestSupport.waitFor(() -> text(a, R.string.error_media).equals(toast())));
        // Destroyed while the failing channel is still loading.
        started.get(0).pause().stop().destroy();
        // The rate text is blanked, then 1.5 s of real time and the looper's queue pass; a timer
        // still running would have written to it.
        a.flowRateText.setText("");
        Thread.sleep(1500);
        TestSupport.idle();
        assertEquals("", a.flowRateText.getText().toString());
    }

    @Test
    public void aCategoryThatCannotBeFetchedReportsTheErrorAndLeaves() throws Exception {
        LivePlayerActivity a = open();
        // With the server stopped, the next category fetch fails.
        server.stop();
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        a.categoryListView.performItemClick(null, 1, 1);
        assertTrue(TestSupport.waitFor(() -> text(a, R.string.server_connect_error).equals(toast())));
        // The failure toasts and finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void leavingSavesCategoryAndChannelAndTheNextStartRestoresThem() throws Exception {
        LivePlayerActivity a = open();
        openSports(a);
        a.channelListView.performItemClick(null, 0, 0);
        assertTrue(plays(a, "/live/ch3.m3u8"));
        started.get(0).pause().stop().destroy();
        // The saved category is row 1 (Sports) and the saved channel number 1, the first channel
        // in it.
        assertEquals(1, prefs().getInt("LastPlayCategoryFocus", 0));
        assertEquals(1, prefs().getInt("LastPlayChannelNum", 0));

        // A fresh server and activity; the saved values make it start in Sports on ch3.
        LivePlayerActivity again = open();
        assertTrue(plays(again, "/live/ch3.m3u8"));
        assertEquals("Sports", again.categoryNameText.getText().toString());
    }

    // Rules the jobs rest on.

    @Test
    public void channelUrlKeysAdvanceAndWrapPerByteInEitherHexCase() throws Exception {
        LivePlayerActivity a = open();
        Map<String, String> channel = new HashMap<>();
        channel.put("name", "Crafted");
        // Keys 0xF5 and 0xFE step by 17 and 18 and wrap past 0xFF; the odd last digit is ignored.
        channel.put("url", "F5FE9D8A72602D0D07050B716468755A424D47BFB690A7829FA8A8A0B7C78092C622682D63087");
        // The crafted channel replaces the list, and playChannel(false) turns its url into
        // LivePlayerActivity.playUrl, compared here with the full address.
        a.channels = new ArrayList<>(List.of(channel));
        a.channelNumber = 1;
        a.playChannel(false);
        assertEquals("http://127.0.0.1:18080/live/ch2.m3u8", LivePlayerActivity.playUrl);
        assertTrue(plays(a, "/live/ch2.m3u8"));
    }

    @Test
    public void digitsTypedTogetherMakeOneNumberOfAtMostFourDigits() throws Exception {
        LivePlayerActivity a = open();
        for (int code : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4,
                KeyEvent.KEYCODE_5}) {
            key(a, code);
        }
        // Digits join from left to right and only the last four are kept: 1, 2, 3, 4, 5 gives
        // 2345.
        assertEquals("2345", a.channelNumberText.getText().toString());
        TestSupport.idleFor(2000);
        // 2345 is no channel.
        assertEquals(text(a, R.string.no_this_channel), toast());
        key(a, KeyEvent.KEYCODE_2);
        // After the timeout, the next digit starts a new number.
        assertEquals("2", a.channelNumberText.getText().toString());
    }

    @Test
    public void zappingOntoALockedChannelAsksForTheCode() throws Exception {
        prefs().edit().putBoolean("isOpenChildLock", true).commit();
        sql("insert into child_lock(channelName)values(?)", "News Two");
        LivePlayerActivity a = open();
        // UP from channel 1 goes round to channel 2, the locked one.
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        Dialog code = enter(R.id.codeET, "9999");
        assertTrue(code.isShowing());
        assertTrue(a.videoPlayer.getVideoSource().endsWith("/live/ch1.m3u8"));
        enter(R.id.codeET, "0000");
        assertFalse(code.isShowing());
        assertTrue(plays(a, "/live/ch2.m3u8"));
    }

    @Test
    public void eachDigitPutsOffPlayingTheNumberByTwoSeconds() throws Exception {
        LivePlayerActivity a = open();
        // Each digit restarts the two-second wait: at 1500 + 1900 ms channel 1 still plays, and
        // 100 ms later channel 2 does; the leading 0 makes no difference.
        key(a, KeyEvent.KEYCODE_0);
        TestSupport.idleFor(1500);
        key(a, KeyEvent.KEYCODE_2);
        TestSupport.idleFor(1900);
        assertEquals(View.VISIBLE, a.channelNumberLayout.getVisibility());
        assertTrue(a.videoPlayer.getVideoSource().endsWith("/live/ch1.m3u8"));
        TestSupport.idleFor(100);
        assertTrue(plays(a, "/live/ch2.m3u8"));
    }

    @Test
    public void aLockedSavedChannelAsksForTheCodeAtTheStart() throws Exception {
        // The saved channel number 2 is News Two, which is locked, so the start shows the code
        // prompt first.
        prefs().edit().putBoolean("isOpenChildLock", true).putInt("LastPlayChannelNum", 2).commit();
        sql("insert into child_lock(channelName)values(?)", "News Two");
        LivePlayerActivity a = start();
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.codeET) != null));
        // No player is made until the code is given.
        assertEquals(null, a.videoPlayer.mediaPlayer);
        enter(R.id.codeET, "0000");
        assertTrue(plays(a, "/live/ch2.m3u8"));
    }

    @Test
    public void changingTheCodeChecksEachFieldInTurn() throws Exception {
        LivePlayerActivity a = open();
        Dialog lock = lockSettings(a, "0000");
        // Each row holds the old code, the new code, the new code again and the expected toast;
        // every row breaks exactly one rule, and the dialog stays open each time.
        String[][] cases = {
                {"", "1234", "1234", text(a, R.string.Password_null)},
                {"1111", "1234", "1234", text(a, R.string.old_password_error)},
                {"0000", "0000", "0000", text(a, R.string.old_new_same_error)},
                {"0000", "1234", "4321", text(a, R.string.two_new_different)},
        };
        for (String[] c : cases) {
            lock.findViewById(R.id.change_Password).performClick();
            Dialog change = ShadowDialog.getLatestDialog();
            ((EditText) change.findViewById(R.id.codeET_old)).setText(c[0]);
            ((EditText) change.findViewById(R.id.codeET_new)).setText(c[1]);
            enter(R.id.codeET_new_two, c[2]);
            assertEquals(c[3], toast());
            assertTrue(change.isShowing());
            change.dismiss();
        }
        // With 0000 as the default, this passes whether the code was never saved or is still 0000.
        assertEquals("0000", prefs().getString("user_code", "0000"));
    }

    @Test
    public void leavingInFavouritesRestartsFromTheFavouriteList() throws Exception {
        LivePlayerActivity a = open();
        openSports(a);
        // Sport One becomes a favourite and is then played from the favourites list.
        choose(a, 0, R.id.add_fav);
        a.favCategoryText.performClick();
        a.channelListView.performItemClick(null, 0, 0);
        assertTrue(plays(a, "/live/ch3.m3u8"));
        started.get(0).pause().stop().destroy();

        LivePlayerActivity again = open();
        assertTrue(plays(again, "/live/ch3.m3u8"));
        // The restart reopens the favourites list rather than Sports.
        assertEquals(text(again, R.string.favoritions), again.categoryNameText.getText().toString());
        assertEquals(List.of("Sport One"), names(again.channels));
    }
}
