/*
 * Reads recently watched live channels from recent_live for callers that create their own
 * instance, and the constructor fetches the shared database helper. loadItems keeps at most the
 * ten newest rows in items. closeDatabase closes whatever handle a caller has placed in database.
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
 * 直播最近观看
 */
public class RecentLiveDao {
    public SQLiteDatabase database;
    public IptvDbHelper dbHelper;
    public List<Map<String, String>> items = new ArrayList<>();

    public RecentLiveDao(Context context) {
        dbHelper = IptvDbHelper.getInstance(context);//初始化数据库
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

    //加载最近列表
    public void loadItems() {
        //获取数据库实例
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // limit 0,10 starts at offset 0 and takes ten rows; with ids 1 to 15 stored, items gets
        // ids 15 down to 6.
        String sql = "select * from recent_live order by id desc limit 0,10 ";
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
        // Swapped in after all rows are read, so an empty table leaves items as an empty list,
        // never null.
        this.items = newItems;
    }
}
