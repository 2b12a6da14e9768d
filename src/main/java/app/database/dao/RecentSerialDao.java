/*
 * Manages recently watched series, which span two tables, recent_serials2 and recent_serials3.
 * clearRecent empties both, while loadItems reads only recent_serials2. loadItems keeps its ten
 * newest rows in items as maps with series_id, name, pic, url and cat_name.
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
 * 电视剧最近观看
 */
public class RecentSerialDao {
    public SQLiteDatabase database;
    public IptvDbHelper dbHelper;
    public List<Map<String, String>> items = new ArrayList<>();

    public RecentSerialDao(Context context) {
        dbHelper = IptvDbHelper.getInstance(context);//初始化数据库
    }

    public void clearRecent() {
        //获取数据库实例
        database = dbHelper.getWritableDatabase();//获得可以读写的数据库
        // Deletes every row in recent_serials2, then every row in recent_serials3; no condition
        // filters either delete.
        database.execSQL("delete from recent_serials2");
        database = dbHelper.getWritableDatabase();//获得可以读写的数据库
        database.execSQL("delete from recent_serials3");
    }

    //加载最近列表
    public void loadItems() {
        //获取数据库实例
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Only recent_serials2 is read here, so rows in recent_serials3 never reach items; at most
        // ten rows, newest id first.
        String sql = "select * from recent_serials2 order by id desc limit 0,10 ";
        Cursor cursor = db.rawQuery(sql, null);
        List<Map<String, String>> newItems = new ArrayList<>();
        while (cursor.moveToNext()) {
            Map<String, String> map = new HashMap<>();
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String series_id = cursor.getString(cursor.getColumnIndex("series_id"));
            String pic = cursor.getString(cursor.getColumnIndex("pic"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String cat_name = cursor.getString(cursor.getColumnIndex("cat_name"));
            map.put("series_id", series_id);
            map.put("name", name);
            map.put("pic", pic);
            map.put("url", url);
            map.put("cat_name", cat_name);
            newItems.add(map);
        }
        cursor.close();
        // Replaces items with the new list, so an earlier reference a caller holds still lists the
        // rows from before.
        this.items = newItems;
    }
}
