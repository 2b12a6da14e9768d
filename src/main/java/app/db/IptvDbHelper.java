/*
 * Opens the app's SQLite file and builds its eight tables. SQLiteOpenHelper calls onCreate the
 * first time the file is opened. It calls onUpgrade when DB_VERSION is higher than the stored
 * version, and onUpgrade drops every listed table and rebuilds them through onCreate. getInstance
 * keeps one helper per application context.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database: child locks, favourites and recently watched lists. Every table has an
 * autoincrement id, which the lists order by (newest first); the other columns are text.
 */
public class IptvDbHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "iptv.db";
    /**
     * Raising this value makes the next open run onUpgrade, which deletes every stored row.
     */
    public static final int DB_VERSION = 1;

    /**
     * Must name every table made by CREATE_TABLES; otherwise onUpgrade leaves that table in place
     * and the following onCreate fails on its plain create statement.
     */
    private static final String[] TABLE_NAMES = {
            "child_lock", "fav_live", "recent_live", "fav_vod", "recent_vod", "fav_serials2", "recent_serials2", "recent_serials3",
    };

    private static final String[] CREATE_TABLES = {
            "create table child_lock(id INTEGER PRIMARY KEY AUTOINCREMENT, channelName TEXT)",
            "create table fav_live(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, pic TEXT, url TEXT)",
            "create table recent_live(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, pic TEXT, url TEXT)",
            "create table fav_vod(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, pic TEXT, url TEXT)",
            "create table recent_vod(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, pic TEXT, url TEXT, last_play_progress TEXT)",
            "create table fav_serials2(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, series_id TEXT, pic TEXT, url TEXT, cat_name TEXT)",
            "create table recent_serials2(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, series_id TEXT, pic TEXT, url TEXT, cat_name TEXT)",
            "create table recent_serials3(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, series_id TEXT, pic TEXT, last_play_part TEXT, last_play_episode TEXT, last_play_progress TEXT)",
    };

    private static IptvDbHelper instance;
    private final Context appContext;

    private IptvDbHelper(Context appContext) {
        super(appContext, DB_NAME, null, DB_VERSION);
        this.appContext = appContext;
    }

    /**
     * One helper per application: the same instance is returned while the application context
     * stays the same.
     */
    public static synchronized IptvDbHelper getInstance(Context context) {
        // Keeping the application context means the helper never holds on to an activity that was
        // passed in.
        Context appContext = context.getApplicationContext();
        // The contexts are compared by reference: a different application context gets a fresh
        // helper, and the earlier one is no longer returned.
        if (instance == null || instance.appContext != appContext) {
            instance = new IptvDbHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : CREATE_TABLES) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The tables hold only lists the user can rebuild, so an upgrade starts them afresh.
        for (String table : TABLE_NAMES) {
            db.execSQL("drop table if exists " + table);
        }
        onCreate(db);
    }
}
