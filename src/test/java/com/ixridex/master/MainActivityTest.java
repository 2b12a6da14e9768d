/*
 * Robolectric tests, run on a landscape TV-sized configuration, of MainActivity's first start and
 * of the storage beneath it. One test seeds a plain serial under "sharedSN" in the "masterIPTV"
 * preferences, starts the activity and reads its text views. It then checks that the serial was
 * rewritten encrypted and still shows plain on a second start. Other tests round-trip
 * SecurityUtils' AES helpers, write rows straight into fav_vod and child_lock and read them back
 * through VodFavDao and ChildLockDao, and check that AppUtils' progress dialog is not shown over a
 * destroyed activity. All tests share the application's preferences, database and AppUtils
 * statics, so each one seeds exactly what it reads.
 */
package com.ixridex.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import app.core.AppUtils;
import app.database.dao.ChildLockDao;
import app.database.dao.VodFavDao;
import app.db.IptvDbHelper;
import app.util2.SecurityUtils;

import com.ixridex.master.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The build's own start: the main screen, the stored serial's encryption and the database with its DAOs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class MainActivityTest {
    /**
     * Reads the shown text of a view by id; the cast throws ClassCastException if the id names a
     * view that is not a TextView.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenShowsDeviceIdSerialAndVersion() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("masterIPTV", Context.MODE_PRIVATE);
        // commit rather than apply, so the value is on disk before the activity reads it during
        // setup.
        prefs.edit().putString("sharedSN", "20251231").commit();

        // setup drives the activity through create, start and resume, so by the next line onCreate
        // has already read and rewritten the preference.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String id = text(activity, R.id.account_tv);
        assertEquals(SecurityUtils.getMacCode(activity, "20251231"), id);
        // The tip depends on the id's length: a 12-character id expects cur_str, any other length
        // expects id2.
        assertEquals(app.getString(id.length() == 12 ? R.string.cur_str : R.string.id2), text(activity, R.id.account_tip));
        assertEquals("20251231", text(activity, R.id.code_tv));
        // The version label must read version_str followed by ": 1.0".
        assertEquals(app.getString(R.string.version_str) + ": 1.0", text(activity, R.id.version));
        // A plain digits serial is saved again encrypted; the next start decrypts it and shows it plain.
        String stored = prefs.getString("sharedSN", "");
        assertNotEquals("20251231", stored);
        assertEquals("20251231", SecurityUtils.decryptAes(stored));
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("20251231", text(again, R.id.code_tv));
        // The second start must not encrypt again: the stored value stays exactly as the first
        // start left it.
        assertEquals(stored, prefs.getString("sharedSN", ""));
    }

    @Test
    public void aesRoundTripNeverLooksLikeAPlainSerial() throws Exception {
        // Covers the empty, one-digit and 18-digit cases. Each ciphertext must contain a
        // non-digit, so even "" must encrypt to a non-empty value, because "" itself would match
        // [0-9]*.
        for (String serial : new String[]{"", "7", "123456789012345678"}) {
            String encrypted = SecurityUtils.encryptAes(serial);
            assertFalse(encrypted.matches("[0-9]*"));
            assertEquals(serial, SecurityUtils.decryptAes(encrypted));
        }
    }

    @Test
    public void favouritesListNewestFirstAndLocksToggle() {
        Context app = RuntimeEnvironment.getApplication();
        VodFavDao favDao = VodFavDao.getInstance(app);
        // Rows go in through raw SQL on the helper's writable database, so only the DAO's reads
        // and remove are under test.
        SQLiteDatabase db = IptvDbHelper.getInstance(app).getWritableDatabase();
        for (String name : new String[]{"Movie One", "Movie Two", "Movie Three"}) {
            db.execSQL("insert into fav_vod(name,pic,url)values(?,?,?)", new Object[]{name, "", "u-" + name});
        }
        assertTrue(favDao.isFavorite("Movie Two"));
        favDao.remove("Movie Two");
        assertFalse(favDao.isFavorite("Movie Two"));
        // loadItems refills items from the table, newest insert first: after Movie Two is removed,
        // Movie Three comes before Movie One.
        favDao.loadItems();
        assertEquals(2, favDao.items.size());
        assertEquals("Movie Three", favDao.items.get(0).get("name"));
        assertEquals("u-Movie One", favDao.items.get(1).get("url"));

        ChildLockDao lockDao = ChildLockDao.getInstance(app);
        // The test calls open before it touches lockDao.database directly.
        lockDao.open();
        lockDao.database.execSQL("insert into child_lock(channelName)values(?)", new String[]{"News One"});
        assertTrue(lockDao.isLocked("News One"));
        assertFalse(lockDao.isLocked("News Two"));
        lockDao.remove("News One");
        assertFalse(lockDao.isLocked("News One"));
        lockDao.database.execSQL("insert into child_lock(channelName)values(?)", new String[]{"Sport One"});
        lockDao.database.execSQL("insert into child_lock(channelName)values(?)", new String[]{"Kids One"});
        // News One was removed, so two rows remain, and Kids One, inserted last, is expected
        // first.
        lockDao.loadItems();
        assertEquals(2, lockDao.items.size());
        assertEquals("Kids One", lockDao.items.get(0).get("channelName"));
    }

    @Test
    public void progressDialogIsNotShownOverADestroyedActivity() {
        // Clears any progress dialog an earlier test left in AppUtils' static.
        AppUtils.dismissProgressDialog();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Destroyed as on a configuration change: not finishing.
        controller.pause().stop().destroy();
        assertFalse(controller.get().isFinishing());
        // The activity is destroyed but not finishing, so the dialog staying hidden proves the
        // guard looks at more than isFinishing.
        AppUtils.showProgressDialog(controller.get());
        assertFalse(AppUtils.progressDialog.isShowing());
    }
}
