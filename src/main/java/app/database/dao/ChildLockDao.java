/*
 * Keeps the child-lock list of channel names in the child_lock table through one shared instance.
 * getInstance must run first, because it sets the static dbHelper that every other method uses.
 * remove and isLocked match on channelName. loadItems copies all rows, newest id first, into items
 * for callers to read.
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

public class ChildLockDao {
    /**
     * Created once by getInstance and then reused; this class never resets it to null.
     */
    public static ChildLockDao instance;
    public static IptvDbHelper dbHelper;
    public SQLiteDatabase database;
    public List<Map<String, String>> items;

    public ChildLockDao() {
        items = new ArrayList<>();
    }

    //获取单例实例
    public synchronized static ChildLockDao getInstance(Context context) {
        // dbHelper is reassigned from IptvDbHelper.getInstance on every call, not only on the
        // first, and it is static, so every instance shares it.
        dbHelper = IptvDbHelper.getInstance(context);//初始化数据库
        if (instance == null) {
            instance = new ChildLockDao();
        }
        return instance;
    }

    /**
     * Opens the writable database into database, for callers that run their own statements.
     */
    public void open() {
        database = dbHelper.getWritableDatabase();//获得可以读写的数据库
    }

    public boolean remove(String channelName) {
        //获取数据库实例
        database = dbHelper.getWritableDatabase();//获得可以读写的数据库
        // Deletes every row with this name, so duplicates go together. The result is true however
        // many rows were deleted, and SQL errors surface as exceptions from execSQL.
        database.execSQL("delete from child_lock where  channelName= ?", new String[]{channelName});
        return true;
    }

    public boolean isLocked(String channelName) {
        //获取数据库实例
        database = dbHelper.getWritableDatabase();//获得可以读写的数据库
        Cursor cursor = database.rawQuery("select * from child_lock where  channelName= ?", new String[]{channelName});
        // moveToNext is true when at least one row matches, so any number of duplicate rows still
        // gives true and no row gives false.
        boolean next = cursor.moveToNext();

        cursor.close();
        return next;
    }


    //加载儿童锁列表
    public void loadItems() {
        //获取数据库实例
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select * from child_lock order by id desc";
        Cursor cursor = db.rawQuery(sql, null);
        List<Map<String, String>> newItems = new ArrayList<>();
        while (cursor.moveToNext()) {
            Map<String, String> map = new HashMap<>();
            String channelName = cursor.getString(cursor.getColumnIndex("channelName"));
            map.put("channelName", channelName);
            newItems.add(map);
        }
        cursor.close();
        this.items = newItems;
    }
}
