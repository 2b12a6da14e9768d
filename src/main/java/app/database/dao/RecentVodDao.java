/*
 * Handles recently watched movies in recent_vod for callers that create their own instance.
 * clearAll deletes every row. loadItems reads up to ten rows, newest id first, and hands each to
 * readRow, which fills a map with name, pic, url and last_play_progress.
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
 * 电影最近观看
 */
public class RecentVodDao {

    public SQLiteDatabase database;
    public IptvDbHelper dbHelper;
    public List<Map<String, String>> items = new ArrayList<>();
    public RecentVodDao(Context context) {
        dbHelper = IptvDbHelper.getInstance(context);//初始化数据库
    }
    public void clearAll() {
        //获取数据库实例
        database = dbHelper.getWritableDatabase();//获得可以读写的数据库
        // No condition, so every stored entry goes; items keeps its old rows until loadItems runs
        // again.
        database.execSQL("delete from recent_vod");
    }

    //加载最近列表
    public void loadItems() {
        //获取数据库实例
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select * from recent_vod order by id desc limit 0,10 ";
        Cursor cursor = db.rawQuery(sql, null);
        List<Map<String, String>> newItems = new ArrayList<>();
        while (cursor.moveToNext()) {
            Map<String, String> map = new HashMap<>();
            readRow(cursor, map);
            newItems.add(map);
        }
        cursor.close();
        this.items = newItems;
    }
    /**
     * Fills map from the cursor's current row, so the cursor must already sit on a row, as it does
     * inside the loop of loadItems.
     */
    public final void readRow(Cursor cursor, Map<String, String> map) {

        String name = cursor.getString(cursor.getColumnIndex("name"));
        String pic = cursor.getString(cursor.getColumnIndex("pic"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        String last_play_progress=cursor.getString(cursor.getColumnIndex("last_play_progress"));
        // A null progress is stored as "0", so the last_play_progress key always maps to a
        // non-null string.
        if(last_play_progress==null)
        {
            last_play_progress="0";
        }
        map.put("name", name);
        map.put("pic", pic);
        map.put("url", url);
        map.put("last_play_progress",last_play_progress);
    }

}
