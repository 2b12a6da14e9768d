/*
 * Stores movie favourites in fav_vod behind one shared instance, and getInstance must run first to
 * set the static dbHelper that every other method needs. remove deletes by name, clearAll empties
 * the table and isFavorite checks the whole table. loadItems keeps the ten newest rows as name,
 * pic and url maps in items.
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
 * 电影收藏
 */
public class VodFavDao {
    public static VodFavDao instance;
    public static IptvDbHelper dbHelper;
    public SQLiteDatabase database;
    public List<Map<String, String>> items = new ArrayList<>();

    //获取单例实例
    public synchronized static VodFavDao getInstance(Context context) {
        dbHelper = IptvDbHelper.getInstance(context);//初始化数据库
        if (instance == null) {
            instance = new VodFavDao();
        }
        return instance;
    }

    public boolean remove(String name) {
        //获取数据库实例
        database = dbHelper.getWritableDatabase();//获得可以读写的数据库
        // Every row with this name is deleted, and the method returns true regardless of how many
        // there were.
        database.execSQL("delete from fav_vod where name =?", new String[]{name});
        return true;
    }

    public void clearAll() {
        //获取数据库实例
        database = dbHelper.getWritableDatabase();//获得可以读写的数据库
        // items keeps its old rows until loadItems runs again, as the series menu listener does
        // right after this call.
        database.execSQL("delete from fav_vod");
    }

    public boolean isFavorite(String name) {
        //获取数据库实例
        database = dbHelper.getWritableDatabase();//获得可以读写的数据库
        Cursor cursor = database.rawQuery("select name from fav_vod where name=? ", new String[]{name});
        // Selecting just name is enough here, since only whether a row exists decides the result.
        boolean next = cursor.moveToNext();

        cursor.close();
        return next;
    }

    //加载收藏列表
    public void loadItems() {
        //获取数据库实例
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select * from fav_vod order by id desc limit 0,10 ";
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
        this.items = newItems;
    }
}
