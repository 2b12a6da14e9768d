/*
 * Keeps series favourites in fav_serials2 through one shared instance. getInstance must be called
 * first, because it sets the static dbHelper the other methods use. remove and isFavorite act on
 * every row with a given name. loadItems fills items with only the ten newest rows, as maps
 * holding series_id, name, pic, url and cat_name.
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
 * 电视剧收藏
 */
public class SerialFavDao {
    public static SerialFavDao instance;
    public static IptvDbHelper dbHelper;
    public SQLiteDatabase database;
    public List<Map<String, String>> items = new ArrayList<>();

    //获取单例实例
    public synchronized static SerialFavDao getInstance(Context context) {
        dbHelper = IptvDbHelper.getInstance(context);//初始化数据库
        if (instance == null) {
            instance = new SerialFavDao();
        }
        return instance;
    }

    public boolean remove(String name) {
        //获取数据库实例
        database = dbHelper.getWritableDatabase();//获得可以读写的数据库
        // Removes all rows sharing this name at once and returns true whether or not any row
        // existed.
        database.execSQL("delete from fav_serials2 where name =?", new String[]{name});
        return true;
    }

    public boolean isFavorite(String name) {
        //获取数据库实例
        database = dbHelper.getWritableDatabase();//获得可以读写的数据库
        Cursor cursor = database.rawQuery("select * from fav_serials2 where name=?", new String[]{name});
        // Checks the whole table, so a name outside the ten rows that loadItems keeps still counts
        // as a favourite.
        boolean next = cursor.moveToNext();

        cursor.close();
        return next;
    }

    //加载收藏列表
    public void loadItems() {
        //获取数据库实例
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // At most ten rows, newest id first; with twelve favourites stored, the two oldest ids are
        // left out of items.
        String sql = "select * from fav_serials2 order by id desc limit 0,10 ";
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
        this.items = newItems;
    }
}
