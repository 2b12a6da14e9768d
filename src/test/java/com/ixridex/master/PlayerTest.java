/*
 * Robolectric tests of the Player screen, reached the way a user reaches it: MainActivity's movies
 * or series tile, then the grid in VodPlayerActivity or SeriesPlayerActivity, then the play or
 * episode click whose for-result intent is replayed into a new Player. Each test starts the test
 * server and builds that chain. They check the play clock, seek keys, next and previous items
 * under the child lock, resume prompts fed from recent_vod and recent_serials3 rows, the track and
 * aspect dialogs, the menu's settings and code dialogs, and what happens when the media ends.
 * Positions advance with looper time, so TestSupport.idleFor moves playback forward and assertNear
 * allows under a second of drift.
 */
package com.ixridex.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixridex.master.activity.MainActivity;
import com.ixridex.master.activity.Player;
import com.ixridex.master.activity.SeriesPlayerActivity;
import com.ixridex.master.activity.VodPlayerActivity;
import com.ixridex.master.view.horizontal.HListView;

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

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;

import app.core.AppUtils;
import app.db.IptvDbHelper;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** The player's own jobs, with Player started as the movie and series screens start it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class PlayerTest {
    /**
     * Set by start, holding only the latest Player, so a test destroys it before building the next
     * one.
     */
    private ActivityController<Player> controller;

    @After
    public void resetHooks() {
        // RxJavaHooks are process-wide; a TestScheduler left installed would stop the timers of
        // later tests.
        RxJavaHooks.reset();
    }

    /** Movies tile, the poster named in the first category (Action): its details. */
    private VodPlayerActivity openMovie(String name) throws Exception {
        TestSupport.startServer(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fra_vod).performClick();
        VodPlayerActivity vod = Robolectric.buildActivity(VodPlayerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // currentChannels fills asynchronously; the click waits until the named movie has a
        // position in it.
        assertTrue(TestSupport.waitFor(() -> indexOf(name) >= 0));
        vod.channelGrid.performItemClick(null, indexOf(name), 0);
        // The synopsis panel becoming visible shows the details were loaded, so the play button
        // acts.
        assertTrue(TestSupport.waitFor(() -> vod.synopsisPanel.getVisibility() == View.VISIBLE));
        return vod;
    }

    /** Play on the details: the Player that VodPlayerActivity starts. */
    private Player play(VodPlayerActivity vod) {
        vod.findViewById(R.id.channel_info_bt_play).performClick();
        // Play starts Player for a result; that intent is replayed into a fresh Player built here.
        return start(shadowOf(vod).getNextStartedActivityForResult().intent);
    }

    private Player startMovie(String name) throws Exception {
        return play(openMovie(name));
    }

    /**
     * Linear search of VodPlayerActivity's static list by name; -1 when it is absent or not loaded
     * yet, which keeps waitFor polling.
     */
    private static int indexOf(String name) {
        for (int i = 0; i < VodPlayerActivity.currentChannels.size(); i++) {
            if (name.equals(VodPlayerActivity.currentChannels.get(i).get("name"))) {
                return i;
            }
        }
        return -1;
    }

    /** Series tile, "Show A", its first season, the episode at that position: the Player started. */
    private Player startEpisode(int episode) throws Exception {
        TestSupport.startServer(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fra_serials).performClick();
        SeriesPlayerActivity series = Robolectric.buildActivity(SeriesPlayerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Each level loads asynchronously: the series grid, then the season row, are waited on
        // before being clicked.
        assertTrue(TestSupport.waitFor(() -> series.channelGrid.getCount() > 0));
        series.channelGrid.performItemClick(null, 0, 0);
        HListView seasons = series.findViewById(R.id.channel_info_season);
        assertTrue(TestSupport.waitFor(() -> seasons.itemContainer.getChildCount() > 0));
        seasons.itemContainer.getChildAt(0).performClick();
        // The episode number serves as both the position and the id of the click.
        series.synopsisSeriesGrid.performItemClick(null, episode, episode);
        return start(shadowOf(series).getNextStartedActivityForResult().intent);
    }

    private Player start(Intent intent) {
        controller = Robolectric.buildActivity(Player.class, intent).setup();
        return controller.get();
    }

    private static Player playing(Player player) {
        // Waits until the video really plays; returning the same player lets the call wrap
        // startMovie.
        assertTrue(TestSupport.waitFor(() -> player.videoView.isPlaying()));
        return player;
    }

    private static void key(Player player, int code) {
        // A full press, down then up, followed by idle so handlers posted by the key have run.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        TestSupport.idle();
    }

    /** One press of a held key; returns the seek bar's progress after it. */
    private static int holdStep(Player player, int code, int repeat) {
        // The repeat argument marks a held key: 0 is the first press, 1 and up are auto-repeats.
        player.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, repeat));
        TestSupport.idle();
        return player.seekBar.getProgress();
    }

    private static void release(Player player, int code) {
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        TestSupport.idle();
    }

    private static void assertNear(long expected, long actual) {
        // Allows under 1000 ms, because positions move with idle time and with seek rounding.
        assertTrue("expected about " + expected + " but was " + actual, Math.abs(expected - actual) < 1000);
    }

    private static SQLiteDatabase db() {
        return IptvDbHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    private static int rows(String table) {
        // Counts every row of the named table; the cursor is closed by try-with-resources.
        try (Cursor cursor = db().rawQuery("select * from " + table, null)) {
            return cursor.getCount();
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        TestSupport.idle();
    }

    private static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        TestSupport.idle();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void okShowsControlBarAndStartPausePausesAndResumes() throws Exception {
        Player player = playing(startMovie("Movie One"));
        // Five seconds of play, so the seek bar's progress has moved off zero before OK.
        TestSupport.idleFor(5000);
        key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, player.mediaControlLayout.getVisibility());
        // Movie One lasts three minutes: the bar's max is 180000 ms and the total reads 03:00.
        assertEquals(180000, player.seekBar.getMax());
        assertEquals("03:00", player.totalTimeView.getText().toString());
        assertNear(5000, player.seekBar.getProgress());
        assertEquals(AppUtils.formatTime(player.seekBar.getProgress()), player.currentTimeView.getText().toString());

        player.startPauseButton.performClick();
        int pausedAt = player.videoView.getCurrentPosition();
        TestSupport.idleFor(3000);
        assertFalse(player.videoView.isPlaying());
        // After three paused seconds the position has not moved.
        assertEquals(pausedAt, player.videoView.getCurrentPosition());

        player.startPauseButton.performClick();
        TestSupport.idleFor(3000);
        assertTrue(player.videoView.isPlaying());
        // Playback resumes from where it paused: about pausedAt + 3000 after three seconds.
        assertNear(pausedAt + 3000, player.videoView.getCurrentPosition());
        assertNear(player.videoView.getCurrentPosition(), player.seekBar.getProgress());
        assertEquals(AppUtils.formatTime(player.seekBar.getProgress()), player.currentTimeView.getText().toString());
    }

    @Test
    public void leftAndRightSeekAndTheSeekBarStepsBy20ThenBy60Seconds() throws Exception {
        Player player = playing(startMovie("Movie One"));
        TestSupport.idleFor(10000);
        int before = player.videoView.getCurrentPosition();
        key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        // One right tap seeks 60 s forward from about 10 s in.
        assertNear(before + 60000, player.videoView.getCurrentPosition());
        assertEquals(View.VISIBLE, player.mediaControlLayout.getVisibility());
        assertTrue(player.seekBar.isFocused());
        // Left goes back 20 s, so 10 s + 60 s − 20 s lands near before + 40000.
        key(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertNear(before + 40000, player.videoView.getCurrentPosition());

        // Held on the seek bar: 20 s a step until 60 s past where it began, then 60 s.
        int start = player.seekBar.getProgress();
        // Repeats 0, 1 and 2 add 20000 each and reach start + 60000; repeat 3 is past that mark,
        // so it adds 60000 and reaches start + 120000.
        assertEquals(start + 20000, holdStep(player, KeyEvent.KEYCODE_DPAD_RIGHT, 0));
        assertEquals(start + 40000, holdStep(player, KeyEvent.KEYCODE_DPAD_RIGHT, 1));
        assertEquals(start + 60000, holdStep(player, KeyEvent.KEYCODE_DPAD_RIGHT, 2));
        assertEquals(start + 120000, holdStep(player, KeyEvent.KEYCODE_DPAD_RIGHT, 3));
        release(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Releasing the key seeks to the bar's value.
        assertNear(start + 120000, player.videoView.getCurrentPosition());
        TestSupport.idleFor(2000);
        assertTrue(player.videoView.isPlaying());
        // Playback then goes on: two seconds later it is near start + 122000.
        assertNear(start + 122000, player.videoView.getCurrentPosition());
    }

    @Test
    public void seekBarStepsBackTheSameWayAndStopAtTheEnd() throws Exception {
        Player player = playing(startMovie("Movie One"));
        // 100 s in, a right tap moves the position to about 160 s, leaving room for 120 s of
        // stepping back.
        TestSupport.idleFor(100000);
        key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        int start = player.seekBar.getProgress();
        assertEquals(start - 20000, holdStep(player, KeyEvent.KEYCODE_DPAD_LEFT, 0));
        assertEquals(start - 40000, holdStep(player, KeyEvent.KEYCODE_DPAD_LEFT, 1));
        assertEquals(start - 60000, holdStep(player, KeyEvent.KEYCODE_DPAD_LEFT, 2));
        assertEquals(start - 120000, holdStep(player, KeyEvent.KEYCODE_DPAD_LEFT, 3));
        release(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertNear(start - 120000, player.videoView.getCurrentPosition());

        // Steps forward again from about 40 s: start + 120000 is about 160000.
        start = player.seekBar.getProgress();
        holdStep(player, KeyEvent.KEYCODE_DPAD_RIGHT, 0);
        holdStep(player, KeyEvent.KEYCODE_DPAD_RIGHT, 1);
        holdStep(player, KeyEvent.KEYCODE_DPAD_RIGHT, 2);
        assertEquals(start + 120000, holdStep(player, KeyEvent.KEYCODE_DPAD_RIGHT, 3));
        // Repeat 4 would add 60000 to about 220000, beyond the 180000 length, so the bar stops at
        // its max.
        assertEquals(180000, holdStep(player, KeyEvent.KEYCODE_DPAD_RIGHT, 4));
    }

    @Test
    public void upAndDownPlayNextAndPreviousAndALockedMovieAsksTheCode() throws Exception {
        Player player = playing(startMovie("Movie One"));
        // Up plays the next item in the list, down the previous one.
        key(player, KeyEvent.KEYCODE_DPAD_UP);
        playing(player);
        assertEquals("Movie Two", player.titleView.getText().toString());
        assertTrue(player.currentUrl.endsWith("/vod/m1002.m3u8"));
        key(player, KeyEvent.KEYCODE_DPAD_DOWN);
        playing(player);
        assertEquals("Movie One", player.titleView.getText().toString());

        // Locking Movie Two makes the next Up ask for the code before anything plays.
        db().execSQL("insert into child_lock(channelName) values(?)", new Object[]{"Movie Two"});
        key(player, KeyEvent.KEYCODE_DPAD_UP);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Movie One", player.titleView.getText().toString());
        ((EditText) prompt.findViewById(R.id.codeET)).setText("1234");
        click(prompt, R.id.positiveButton);
        assertTrue(prompt.isShowing());
        assertEquals("Movie One", player.titleView.getText().toString());
        ((EditText) prompt.findViewById(R.id.codeET)).setText("0000");
        click(prompt, R.id.positiveButton);
        assertFalse(prompt.isShowing());
        playing(player);
        assertEquals("Movie Two", player.titleView.getText().toString());
    }

    @Test
    public void aMoviePlayedBeforeOffersToResumeWhereItWasLeft() throws Exception {
        Player player = playing(startMovie("Movie One"));
        // After 12 s, Back and its positive button leave the player, and the progress is kept for
        // the next start.
        TestSupport.idleFor(12000);
        key(player, KeyEvent.KEYCODE_BACK);
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(player.isFinishing());
        // The first Player is destroyed before the second is built, since controller keeps only
        // one.
        controller.pause().stop().destroy();

        Player again = playing(startMovie("Movie One"));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The saved 12000 ms shows as 00:00:12, in hours:minutes:seconds.
        assertEquals("Resume from 00:00:12", text(prompt, R.id.message));
        // In this prompt the negative button is the OK that resumes; the positive one starts over,
        // as the next test shows.
        assertEquals("OK", text(prompt, R.id.negativeButton));
        click(prompt, R.id.negativeButton);
        assertFalse(prompt.isShowing());
        assertNear(12000, again.videoView.getCurrentPosition());
        assertTrue(again.videoView.isPlaying());
    }

    @Test
    public void theResumePromptCancelsToTheStartClosesAfter10sAndNeedsOver3s() throws Exception {
        TestScheduler clock = new TestScheduler();
        // The computation scheduler becomes a TestScheduler, so the prompt's timeout moves only
        // with advanceTimeBy.
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        String saved = "insert into recent_vod(name,pic,url,last_play_progress) values('Movie One','','',?)";
        // Progress is seeded as the text "30000", shown as 00:00:30.
        db().execSQL(saved, new Object[]{"30000"});
        Player player = playing(startMovie("Movie One"));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Resume from 00:00:30", text(prompt, R.id.message));
        click(prompt, R.id.positiveButton);
        assertFalse(prompt.isShowing());
        assertNear(0, player.videoView.getCurrentPosition());
        controller.pause().stop().destroy();

        // recent_vod is emptied and reseeded so each round starts from one known row.
        db().execSQL("delete from recent_vod");
        db().execSQL(saved, new Object[]{"30000"});
        playing(startMovie("Movie One"));
        Dialog second = ShadowDialog.getLatestDialog();
        // After 9 s on the test clock the prompt is still open; one more second closes it.
        clock.advanceTimeBy(9, TimeUnit.SECONDS);
        TestSupport.idle();
        assertTrue(second.isShowing());
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        TestSupport.idle();
        assertFalse(second.isShowing());
        controller.pause().stop().destroy();

        db().execSQL("delete from recent_vod");
        // 2999 ms is just under three seconds and gets no prompt, so timeoutDialog stays null.
        db().execSQL(saved, new Object[]{"2999"});
        Player third = playing(startMovie("Movie One"));
        assertEquals(null, third.timeoutDialog);
    }

    @Test
    public void aPlayedEpisodeOffersToResumeItsEpisode() throws Exception {
        // The saved episode "1" counts from zero: the prompt names Episode 2, and OK plays S01E02
        // from 45 s.
        db().execSQL("insert into recent_serials3(name,series_id,pic,last_play_part,last_play_episode,last_play_progress)"
                + " values('Show A','501','','0','1','45000')");
        Player player = playing(startEpisode(0));
        // The title is the show name, two spaces, then the show name with its season and episode
        // code.
        assertEquals("Show A  Show A S01E01", player.titleView.getText().toString());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Resume from 00:00:45\r\nEpisode 2", text(prompt, R.id.message));
        click(prompt, R.id.negativeButton);
        playing(player);
        assertEquals("Show A  Show A S01E02", player.titleView.getText().toString());
        assertNear(45000, player.videoView.getCurrentPosition());
    }

    @Test
    public void audioAndSubtitleDialogsSwitchTracks() throws Exception {
        Player player = playing(startMovie("Movie One"));
        key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        player.audioButton.performClick();
        AlertDialog audio = latestAlert();
        ListView list = audio.getListView();
        // Two audio tracks are listed as "language, code", and the first is checked.
        assertEquals(2, list.getCount());
        assertEquals("English, en", list.getItemAtPosition(0).toString());
        assertEquals("French, fr", list.getItemAtPosition(1).toString());
        assertEquals(0, list.getCheckedItemPosition());
        shadowOf(audio).clickOnItem(1);
        assertFalse(audio.isShowing());
        // getSelectedTrack(2) asks for the audio track, type 2 in the TrackInfo numbering, which
        // must now be the French one.
        assertEquals("French", player.videoView.getTrackInfo()[player.videoView.getSelectedTrack(2)].getInfoInline());
        assertTrue(player.videoView.isPlaying());

        player.subButton.performClick();
        AlertDialog subtitles = latestAlert();
        list = subtitles.getListView();
        assertEquals(2, list.getCount());
        assertEquals("English", list.getItemAtPosition(0).toString());
        assertEquals("Off", list.getItemAtPosition(1).toString());
        // Subtitles start Off, so the last entry is checked.
        assertEquals(1, list.getCheckedItemPosition());
        shadowOf(subtitles).clickOnItem(0);
        assertEquals("English", player.videoView.getTrackInfo()[player.videoView.getSelectedTrack(3)].getInfoInline());
        assertTrue(player.videoView.subtitleEnabled);

        player.subButton.performClick();
        assertEquals(0, latestAlert().getListView().getCheckedItemPosition());
        shadowOf(latestAlert()).clickOnItem(1);
        // Choosing Off leaves no selected text track (-1 for type 3) and sets the close flag.
        assertEquals(-1, player.videoView.getSelectedTrack(3));
        assertTrue(player.videoView.getIsCloseSubtitle());
        assertFalse(player.videoView.subtitleEnabled);
    }

    @Test
    public void anOnSubtitleTrackPrintsItsCuesAsTimePassesUntilClosed() throws Exception {
        Player player = playing(startMovie("Movie One"));
        // Cues are only printed, so System.out is captured; finally restores it for later tests.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            player.subButton.performClick();
            shadowOf(latestAlert()).clickOnItem(0);
            // Cues due in the first 20 s are printed; after Off, the next 40 s add none, so
            // exactly two lines are expected.
            TestSupport.idleFor(20000);
            player.subButton.performClick();
            shadowOf(latestAlert()).clickOnItem(1);
            TestSupport.idleFor(40000);
        } finally {
            System.setOut(out);
        }
        // (?m) makes ^ match at each line start; every line not starting with "IJK_LOG_ subtitle"
        // is removed along with its line break, leaving only the cue lines.
        assertEquals("IJK_LOG_ subtitle ========== Hello.\nIJK_LOG_ subtitle ========== Where are we going?\n",
                printed.toString().replaceAll("(?m)^(?!IJK_LOG_ subtitle).*\\R", ""));
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-land-television-mdpi")
    public void aspectRatioResizesTheVideo() throws Exception {
        // The display is read through the application AppUtils keeps: let it find this test's one.
        AppUtils.application = null;
        Player player = playing(startMovie("Movie One"));
        View video = player.videoView.getRenderView().getView();
        // 1280x720 fitted to a 1024x768 screen
        assertEquals(1024, video.getLayoutParams().width);
        // 1280x720 scaled to a width of 1024 gives 1024 × 720 / 1280 = 576.
        assertEquals(576, video.getLayoutParams().height);
        // Expected width and height for each ratio index; indexes are visited 3, 2, 1, 0, so the
        // last one brings back the first size.
        int[][] sizes = {{1024, 576}, {1024, 768}, {1360, 768}, {1024, 768}};
        for (int which : new int[]{3, 2, 1, 0}) {
            player.ratioButton.performClick();
            AlertDialog ratios = latestAlert();
            assertEquals(4, ratios.getListView().getCount());
            shadowOf(ratios).clickOnItem(which);
            assertFalse(ratios.isShowing());
            assertEquals(which, player.videoScale);
            assertEquals(sizes[which][0], video.getLayoutParams().width);
            assertEquals(sizes[which][1], video.getLayoutParams().height);
        }
    }

    @Test
    public void menuClearsListsSetsAutoStartAndTheChildLock() throws Exception {
        // A favourite and a recent row are seeded so the menu's clear entries have something to
        // delete.
        db().execSQL("insert into fav_vod(name,pic,url) values('Movie Three','','')");
        db().execSQL("insert into recent_vod(name,pic,url,last_play_progress) values('Movie Three','','','0')");
        Player player = playing(startMovie("Movie One"));
        key(player, KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, player.channelListLayout.getVisibility());
        // Four menu entries, clicked below in this order: clear favourites, clear recent, auto
        // start, child lock.
        assertEquals(4, player.channelListView.getCount());

        player.channelListView.performItemClick(null, 0, 0);
        assertEquals(0, rows("fav_vod"));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        player.channelListView.performItemClick(null, 1, 1);
        assertEquals(0, rows("recent_vod"));

        player.channelListView.performItemClick(null, 2, 2);
        Dialog autoStart = ShadowDialog.getLatestDialog();
        assertTrue(autoStart instanceof Player.SettingsDialog);
        ListView entrances = autoStart.findViewById(R.id.lvListItem);
        // Entrance item 2 saves default_entrance_setting 2, and the line toggle sets power_boot.
        entrances.performItemClick(null, 2, 2);
        click(autoStart, R.id.settings_toggleButton_line);
        assertEquals(2, player.sp.getInt("default_entrance_setting", 0));
        assertTrue(player.sp.getBoolean("power_boot", false));

        player.channelListView.performItemClick(null, 3, 3);
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.codeET)).setText("0000");
        // 0000 passes with no user_code saved, then the lock dialog opens.
        click(prompt, R.id.positiveButton);
        assertFalse(prompt.isShowing());
        Dialog lock = ShadowDialog.getLatestDialog();
        // The lock starts on; its toggle turns it off and saves isOpenChildLock false.
        assertTrue(player.settingsToggle.isChecked());
        click(lock, R.id.lock_toggleButton_line);
        assertFalse(player.childLockEnabled);
        assertFalse(player.sp.getBoolean("isOpenChildLock", true));

        click(lock, R.id.change_Password);
        Dialog change = ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.codeET_old)).setText("0000");
        ((EditText) change.findViewById(R.id.codeET_new)).setText("2468");
        ((EditText) change.findViewById(R.id.codeET_new_two)).setText("2468");
        // Old 0000 and a matching new 2468 save user_code.
        click(change, R.id.positiveButton);
        assertFalse(change.isShowing());
        assertEquals("2468", player.sp.getString("user_code", null));

        key(player, KeyEvent.KEYCODE_MENU);
        // A second MENU hides the list as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, player.channelListLayout.getVisibility());
    }

    @Test
    public void theCodeChecksStopAtTheFirstFault() throws Exception {
        Player player = playing(startMovie("Movie One"));
        key(player, KeyEvent.KEYCODE_MENU);
        player.channelListView.performItemClick(null, 3, 3);
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.codeET)).setText("1111");
        click(prompt, R.id.positiveButton);
        // A wrong code keeps the prompt open and toasts "Wrong password".
        assertTrue(prompt.isShowing());
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        ((EditText) prompt.findViewById(R.id.codeET)).setText("0000");
        click(prompt, R.id.positiveButton);

        click(ShadowDialog.getLatestDialog(), R.id.change_Password);
        Dialog change = ShadowDialog.getLatestDialog();
        // Each row gives the old code, the new one, the repeat and the expected toast. The checks
        // run in order: empty, wrong old code, same as old, mismatch. Each row breaks only the
        // check it names and passes the ones before it, so the toast shows where checking stopped.
        String[][] cases = {
                {"", "1", "1", "Password cannot be empty"},
                {"1234", "5678", "5678", "Old password is wrong"},
                {"0000", "0000", "0000", "New password must differ from the old one"},
                {"0000", "5678", "5679", "The two new passwords do not match"},
        };
        for (String[] c : cases) {
            ((EditText) change.findViewById(R.id.codeET_old)).setText(c[0]);
            ((EditText) change.findViewById(R.id.codeET_new)).setText(c[1]);
            ((EditText) change.findViewById(R.id.codeET_new_two)).setText(c[2]);
            click(change, R.id.positiveButton);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            assertTrue(change.isShowing());
        }
        // No failed change saved a user_code.
        assertEquals(null, player.sp.getString("user_code", null));
    }

    @Test
    public void theEndOffersTheNextMovieAndBackAsksBeforeLeaving() throws Exception {
        Player player = playing(startMovie("Movie One"));
        // 181 s is past the 180 s length, so playback has ended.
        TestSupport.idleFor(181000);
        AlertDialog over = latestAlert();
        assertTrue(over.isShowing());
        assertEquals("Playback finished", message(over));
        assertEquals("Exit", over.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Positive on the end dialog plays the next movie; negative is Exit.
        press(over, DialogInterface.BUTTON_POSITIVE);
        playing(player);
        assertEquals("Movie Two", player.titleView.getText().toString());

        key(player, KeyEvent.KEYCODE_BACK);
        AlertDialog stop = latestAlert();
        assertEquals("Stop playback and exit?", message(stop));
        press(stop, DialogInterface.BUTTON_POSITIVE);
        assertTrue(player.isFinishing());
    }

    @Test
    public void aMediaErrorShowsErrorMediaAndExitLeaves() throws Exception {
        VodPlayerActivity vod = openMovie("Movie One");
        // Its stream has gone from the server.
        VodPlayerActivity.currentChannels.get(0).put("url",
                LoadLibrary.encrypt_pm(vod.getString(R.string.server_head) + "/gone/m1001.m3u8"));
        Player player = play(vod);
        // Waits for the player's error flag, then expects the toast, no playback and the end
        // dialog.
        assertTrue(TestSupport.waitFor(() -> player.hasError));
        assertEquals("This media cannot be played", ShadowToast.getTextOfLatestToast());
        assertFalse(player.videoView.isPlaying());
        AlertDialog over = latestAlert();
        assertEquals("Playback finished", message(over));
        press(over, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(player.isFinishing());
    }

    @Test
    public void anEpisodeEndPlaysTheNextAndTheLastOffersExit() throws Exception {
        Player player = playing(startEpisode(0));
        // Each episode lasts two minutes: 121 s passes the first one's end, which moves on to
        // S01E02 with no dialog.
        TestSupport.idleFor(121000);
        playing(player);
        assertEquals("Show A  Show A S01E02", player.titleView.getText().toString());
        // Another 121 s ends the last episode, which asks to exit.
        TestSupport.idleFor(121000);
        AlertDialog all = latestAlert();
        assertEquals("All episodes have been played", message(all));
        press(all, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(player.isFinishing());
    }

    @Test
    public void aSavedEpisodeWithoutProgressPlaysWithNoPrompt() throws Exception {
        db().execSQL("insert into recent_serials3(name,series_id,pic,last_play_part,last_play_episode,last_play_progress)"
                + " values('Show A','501','','0','1',null)");
        Player player = playing(startEpisode(0));
        // A null progress gives no prompt, and the clicked episode S01E01 plays, not the saved
        // one.
        assertEquals(null, player.timeoutDialog);
        assertEquals("Show A  Show A S01E01", player.titleView.getText().toString());
    }

    @Test
    public void theStopButtonLeavesThePlayer() throws Exception {
        Player player = playing(startMovie("Movie One"));
        key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        // The stop button on the control bar shown by OK finishes the player.
        player.stopButton.performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void theInfoBarShowsTheTitleAndNoLogText() throws Exception {
        Player player = playing(startMovie("Movie One"));
        assertEquals(View.VISIBLE, player.infoBar.getVisibility());
        assertEquals("Movie One", player.channelNameView.getText().toString());
        // The info line stays empty while the movie plays.
        assertEquals("", player.infoView.getText().toString());
    }
}
