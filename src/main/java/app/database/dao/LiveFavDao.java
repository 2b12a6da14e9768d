/*
 * Stores live-channel favourites in the fav_live table behind one shared instance that getInstance
 * creates, and getInstance also sets the static dbHelper the other methods need. isFavorite
 * answers whether a name is present, and stores the handle it opened in database for closeDatabase
 * to release. loadItems reads every row, newest id first, into name, pic and url maps.
 */
package app.database.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.IptvDbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播收藏
 */
public class LiveFavDao {
    public static LiveFavDao instance;
    public static IptvDbHelper dbHelper;
    public SQLiteDatabase database;
    public List<Map<String, String>> items = new ArrayList<>();

    //获取单例实例
    public synchronized static LiveFavDao getInstance(Context context) {
        dbHelper = IptvDbHelper.getInstance(context);//初始化数据库
        if (instance == null) {
            instance = new LiveFavDao();
        }
        return instance;
    }

    public boolean isFavorite(String name) {
        //获取数据库实例
        database = dbHelper.getWritableDatabase();//获得可以读写的数据库
        Cursor cursor = database.rawQuery("select name from fav_live where name=? ", new String[]{name});
        // True as soon as one row has this name; duplicates make no difference.
        boolean next = cursor.moveToNext();

        cursor.close();
        return next;
    }


    /**
     * Closes the database this DAO last opened and forgets it. Nothing happens when none is open;
     * the shared helper opens a new one on its next getWritableDatabase.
     */
    public void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    //加载收藏列表
    public void loadItems() {
        //获取数据库实例
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Unlike the series and movie favourite queries, this one has no limit, so items holds
        // every row.
        String sql = "select * from fav_live order by id desc";
        Cursor cursor = db.rawQuery(sql, null);
        List<Map<String, String>> newItems = new ArrayList<>();
        while (cursor.moveToNext()) {
            Map<String, String> map = new HashMap<>();
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String pic = cursor.getString(cursor.getColumnIndex("pic"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            map.put("name", name);
            map.put("pic", pic);
            map.put("url", url);
            newItems.add(map);
        }
        cursor.close();
        // A new list replaces items instead of the old one being cleared, so a list a caller
        // already holds keeps its old rows.
        this.items = newItems;
    }
}
