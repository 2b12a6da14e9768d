/*
 * Robolectric tests of what MainActivity does beyond drawing its layout. They cover the activation
 * and renew requests it sends, the toasts and expiry text it shows from the replies, the section
 * tiles and the saved entrance, the update offer with its download, md5 check and installer, and
 * the boot receiver. Each test starts a fresh test server through TestSupport.startServer and
 * reads server.requests to see which paths were asked for. Replies arrive asynchronously, so
 * results are polled with TestSupport.waitFor and looper time is advanced with idleFor.
 * Preferences are seeded with savePrefs before the activity is built, because it reads them during
 * setup.
 */
package com.ixridex.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixridex.master.activity.LivePlayerActivity;
import com.ixridex.master.activity.MainActivity;
import com.ixridex.master.activity.SeriesPlayerActivity;
import com.ixridex.master.activity.VodPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.core.AppUtils;
import app.update.UpdateManager;
import app.util2.SecurityUtils;
import iptvserver.IptvServer;

/** The main screen's jobs: login, auto activation, code entry, the section tiles, the entrance setting, update, boot. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class MainScreenTest {
    private Application app;
    /**
     * Restarted for each test; its requests list logs every path asked for and is locked on when
     * copied.
     */
    private IptvServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.startServer(app);
    }

    @After
    public void tearDown() {
        // The fetched update offer is kept in statics; a test that altered it must not hand it on.
        AppUtils.updateInfo = null;
        if (UpdateManager.instance != null) {
            UpdateManager.instance.updateInfo = null;
        }
    }

    /**
     * Writes one preference into the "masterIPTV" file the activity reads, choosing the typed put
     * from the value's runtime class. Any value that is not an Integer or a Boolean is cast to
     * String, so other types throw ClassCastException.
     */
    private void savePrefs(String key, Object value) {
        android.content.SharedPreferences.Editor editor = app.getSharedPreferences("masterIPTV", Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        // commit is synchronous, so an activity built right after sees the value.
        editor.commit();
    }

    /**
     * Copies the requests logged from index before onward while holding the list's lock, so the
     * server thread cannot append mid-copy; before must be a size read earlier, or subList throws.
     */
    private List<String> requestsSince(int before) {
        synchronized (server.requests) {
            return new ArrayList<>(server.requests.subList(before, server.requests.size()));
        }
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static Intent nextStarted(Context context) {
        // Each call consumes one started intent from the application's shadow and returns null
        // once none is left.
        return shadowOf((Application) context.getApplicationContext()).getNextStartedActivity();
    }

    @Test
    public void loginShowsTheActivationReplyAndOpensLiveTwoSecondsLater() {
        savePrefs("sharedSN", "20240517");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View login = main.findViewById(R.id.mac_login_bt);
        login.performClick();
        login.performClick();
        // The server's refusal text is expected both in exp and as the latest toast.
        assertTrue(TestSupport.waitFor(() -> text(main, R.id.exp).equals("Invalid Access!!")));
        assertEquals("Invalid Access!!", ShadowToast.getTextOfLatestToast());
        // The activation path joins the mac code and the built password for the stored serial with
        // "|".
        assertTrue(server.requests.contains("/activate.php?" + SecurityUtils.getMacCode(main, "20240517") + "|"
                + SecurityUtils.buildPassword(main, "20240517")));
        // After one second nothing has started, after two seconds Live has: the switch comes about
        // two seconds after the reply, and the main screen finishes.
        TestSupport.idleFor(1000);
        assertNull(nextStarted(main));
        TestSupport.idleFor(1000);
        assertEquals(LivePlayerActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void loginWithoutStoredSerialToastsNoAccount() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View login = main.findViewById(R.id.mac_login_bt);
        login.performClick();
        login.performClick();
        String noAccount = main.getString(R.string.no_account);
        assertTrue(TestSupport.waitFor(() -> noAccount.equals(ShadowToast.getTextOfLatestToast())));
        // Three seconds is longer than the two-second delay after a login reply, so null here
        // means no section was opened at all.
        TestSupport.idleFor(3000);
        assertNull(nextStarted(main));
    }

    @Test
    public void refusedAutoActivationOnConnectivityToastsInvalidAccountAndClearsExp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) main.findViewById(R.id.exp)).setText("Expire: 2025-12-31");
        // A connectivity broadcast starts activation with no click.
        TestSupport.sendConnectivity(main);
        String invalid = main.getString(R.string.invalid_account);
        assertTrue(TestSupport.waitFor(() -> invalid.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", text(main, R.id.exp));
    }

    /** Opens the code dialog, types the code and presses OK. */
    private static void enterCode(MainActivity main, String code) {
        main.findViewById(R.id.mac_account_bt).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.codeET)).setText(code);
        dialog.findViewById(R.id.positiveButton).performClick();
        // The dialog closes on OK whatever the code, blank included.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void refusedCodeToastsErrorCodeAndStoresNoSerial() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Spaces are trimmed before the request: the expected renew path carries 7788 both as the
        // identity and as the code.
        enterCode(main, " 7788 ");
        // wait is shown in exp at once, before any reply.
        assertEquals(main.getString(R.string.wait), text(main, R.id.exp));
        String refused = main.getString(R.string.errot_code);
        assertTrue(TestSupport.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast())));
        // With no stored serial the code is the identity too.
        assertTrue(server.requests.contains("/renew.php?" + SecurityUtils.getMacCode(main, "7788") + "|"
                + SecurityUtils.buildPassword(main, "7788") + "|7788"));
        // A refused code leaves sharedSN unset.
        assertEquals("", app.getSharedPreferences("masterIPTV", Context.MODE_PRIVATE).getString("sharedSN", ""));
    }

    @Test
    public void emptyCodeToastsEmptyCodeWithoutARequest() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Count taken first, so only requests made by the code entry are checked.
        int before = server.requests.size();
        // A code that is blank after trimming counts as empty and sends no renew request.
        enterCode(main, "   ");
        String empty = main.getString(R.string.empty_code);
        assertTrue(TestSupport.waitFor(() -> empty.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", text(main, R.id.exp));
        assertFalse(requestsSince(before).toString().contains("/renew.php"));
    }

    @Test
    public void tilesOpenTheirSectionsAndMarkThem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] tiles = {R.id.fra_live, R.id.fra_vod, R.id.fra_serials};
        Class<?>[] screens = {LivePlayerActivity.class, VodPlayerActivity.class, SeriesPlayerActivity.class};
        String[] markers = {"live", "vod", "serials"};
        for (int i = 0; i < tiles.length; i++) {
            // Reset each round so a marker left by the previous tile cannot pass.
            SecurityUtils.currentType = null;
            main.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
            assertEquals(markers[i], SecurityUtils.currentType);
        }
        // Tiles open their sections without finishing the main screen, unlike login and the saved
        // entrance.
        assertFalse(main.isFinishing());
    }

    @Test
    public void savedEntranceOpensItsSectionUnlessAbnormalExit() {
        Class<?>[] screens = {LivePlayerActivity.class, VodPlayerActivity.class, SeriesPlayerActivity.class};
        String[] markers = {"live", "vod", "serials"};
        // Settings 1, 2 and 3 map to live, vod and serials, so the arrays are indexed by setting
        // minus one.
        for (int setting = 1; setting <= 3; setting++) {
            savePrefs("default_entrance_setting", setting);
            SecurityUtils.currentType = null;
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(screens[setting - 1].getName(), nextStarted(main).getComponent().getClassName());
            assertEquals(markers[setting - 1], SecurityUtils.currentType);
            assertTrue(main.isFinishing());
        }
        // With AbnormalExit true the saved entrance, still 3 from the loop, is skipped: nothing
        // starts and the screen stays.
        Intent back = new Intent(app, MainActivity.class).putExtra("AbnormalExit", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertNull(nextStarted(main));
        assertFalse(main.isFinishing());
    }

    /** Starts the main screen on a device with storage mounted and room on /data, and waits for the update offer. */
    private static AlertDialog startWithUpdateOffer() {
        TestSupport.mountStorage();
        // Registers 1 << 20 = 1048576 blocks as total, free and available on /data, so a
        // free-space check finds room.
        ShadowStatFs.registerStats("/data", 1 << 20, 1 << 20, 1 << 20);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The offer appears once the update check answered by the test server comes back.
        assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String md5(byte[] data) throws Exception {
        // BigInteger with signum 1 reads the digest as positive, and %032x pads with leading
        // zeros, so a digest starting with byte 0x0f still gives 32 hex digits instead of 31.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    @Test
    public void updateOfferDownloadsTheApkChecksItAndStartsTheInstaller() throws Exception {
        AlertDialog offer = startWithUpdateOffer();
        assertEquals("New version available: 1.1", shadowOf(offer).getTitle().toString());
        assertEquals("Faster channel switching\nFixed subtitles", shadowOf(offer).getMessage().toString());
        // A non-forced offer has a "Later" neutral button; the forced case hides it.
        assertEquals("Later", offer.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // Granted before the click so the download starts at once instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The negative button starts the update.
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        Intent[] install = new Intent[1];
        // The started intent is stored in a one-slot array from inside the lambda, since a lambda
        // can only capture effectively final locals.
        assertTrue(TestSupport.waitFor(() -> (install[0] = nextStarted(app)) != null));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        byte[] served = Files.readAllBytes(Paths.get("stubs/iptvserver/files/MasterIPTV.apk"));
        // The installer is handed a content URI from the app's file provider under its apk path,
        // for MasterIPTV.apk in the external cache.
        assertEquals("content://com.ixridex.master.fileprovider/apk/MasterIPTV.apk", install[0].getData().toString());
        File apk = new File(app.getExternalCacheDir(), "MasterIPTV.apk");
        // The bytes on disk must match the served file, and the offer's md5 must equal that same
        // digest.
        assertEquals(md5(served), md5(Files.readAllBytes(apk.toPath())));
        assertEquals(md5(served), UpdateManager.instance.updateInfo.md5);
        assertFalse(UpdateManager.instance.progressDialog.isShowing());
    }

    @Test
    public void updateAsksForStorageFirstAndAWrongMd5StartsNoInstaller() {
        AlertDialog offer = startWithUpdateOffer();
        // Without the user's grant the permission is asked for and nothing is fetched.
        int before = server.requests.size();
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        // The activity is reached through UpdateManager's context, since startWithUpdateOffer does
        // not return it.
        MainActivity main = (MainActivity) UpdateManager.instance.context;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(requestsSince(before).contains("/files/MasterIPTV.apk"));
        // A forced offer has no "Later"; a download whose md5 differs is dropped.
        UpdateManager.instance.updateInfo.force = "1";
        UpdateManager.instance.updateInfo.md5 = "00000000000000000000000000000000";
        // Message 0 to the update handler is expected to show the offer again with the altered
        // info, taken below as the latest alert.
        UpdateManager.instance.handler.sendEmptyMessage(0);
        TestSupport.idle();
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int beforeDownload = server.requests.size();
        forced.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Waits for both the APK request and the closed progress dialog, so the checks that follow
        // see the end of the download.
        assertTrue(TestSupport.waitFor(() -> requestsSince(beforeDownload).contains("/files/MasterIPTV.apk")
                && !UpdateManager.instance.progressDialog.isShowing()));
        // A download that fails the md5 check leaves no file in the cache.
        assertFalse(new File(main.getExternalCacheDir(), "MasterIPTV.apk").exists());
        TestSupport.idleFor(1000);
        // Drains every intent started after a second's idle; none may be the ACTION_VIEW
        // installer.
        for (Intent next = nextStarted(main); next != null; next = nextStarted(main)) {
            assertFalse(Intent.ACTION_VIEW.equals(next.getAction()));
        }
    }

    @Test
    public void cancelDuringTheDownloadDropsTheApkAndStartsNoInstaller() throws Exception {
        AlertDialog offer = startWithUpdateOffer();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A server of the test's own sends the first half of the apk and the rest only after Cancel.
        byte[] apk = new byte[16384];
        File file = new File(app.getExternalCacheDir(), "MasterIPTV.apk");
        CountDownLatch cancelled = new CountDownLatch(1);
        // Port 0 picks a free port; the listener is on loopback only with a backlog of 1, since
        // one download connection is expected.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread serving = new Thread(() -> {
                try (Socket client = listener.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    // Skips the request line and headers up to the blank line; a closed stream
                    // makes readLine return null, and the resulting exception ends the thread
                    // through the catch.
                    while (!request.readLine().isEmpty()) {
                        // the request's headers
                    }
                    OutputStream out = client.getOutputStream();
                    // Content-Length announces all 16384 bytes, so after the first half the client
                    // keeps waiting for more.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + apk.length + "\r\n\r\n").getBytes());
                    out.write(apk, 0, apk.length / 2);
                    out.flush();
                    // Holds the connection open mid-body until the test has pressed Cancel.
                    cancelled.await();
                    out.write(apk, apk.length / 2, apk.length / 2);
                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            serving.start();
            // Points the download at this server and sets the md5 of these exact bytes, so only
            // the cancel can stop the install.
            UpdateManager.instance.updateInfo.url = "http://127.0.0.1:" + listener.getLocalPort() + "/MasterIPTV.apk";
            UpdateManager.instance.updateInfo.md5 = md5(apk);
            offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            TestSupport.idle();
            // Exactly 8192 bytes on disk proves the download is halfway when Cancel is pressed.
            assertTrue(TestSupport.waitFor(() -> file.length() == apk.length / 2));
            // The progress dialog's neutral button is its Cancel.
            UpdateManager.instance.progressDialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            TestSupport.idle();
            // The second half is released only after Cancel, so a download that ignored Cancel
            // would complete and be caught below.
            cancelled.countDown();
            // Bounded at five seconds so a stuck server thread cannot hang the test.
            serving.join(5000);
        }
        assertTrue(TestSupport.waitFor(() -> !file.exists()));
        TestSupport.idleFor(1000);
        for (Intent next = nextStarted(app); next != null; next = nextStarted(app)) {
            assertFalse(Intent.ACTION_VIEW.equals(next.getAction()));
        }
    }

    @Test
    public void bootCompletedStartsTheMainScreenOnlyWithPowerBoot() {
        // Without power_boot a boot broadcast starts nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.idle();
        assertNull(nextStarted(app));
        savePrefs("power_boot", true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.idle();
        Intent started = nextStarted(app);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // A start from a broadcast receiver has no activity task, so FLAG_ACTIVITY_NEW_TASK must
        // be set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
