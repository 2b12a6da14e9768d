/*
 * Toggles the favourite state of the channel at the activity's selected position. The name, pic
 * and url are read from the shared currentChannels list, and VodFavDao decides whether to insert a
 * fav_vod row or remove the entry by name. The favourite icon and a toast are then updated to
 * match. Any exception is printed and otherwise ignored.
 */
package app.player.listener;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixridex.master.R;
import com.ixridex.master.activity.VodPlayerActivity;

import app.database.dao.VodFavDao;
import app.util2.SecurityUtils;

public class FavoriteClickListener implements View.OnClickListener {

    public final VodPlayerActivity activity;
    public final ImageView favIcon;

    public FavoriteClickListener(VodPlayerActivity activity, ImageView favIcon) {
        this.activity = activity;
        this.favIcon = favIcon;
    }

    @Override
    public void onClick(View v) {
        String name = VodPlayerActivity.currentChannels.get(activity.selectedPosition).get("name");
        String pic = VodPlayerActivity.currentChannels.get(activity.selectedPosition).get("pic");
        String url = VodPlayerActivity.currentChannels.get(activity.selectedPosition).get("url");
        try {
            VodFavDao dao = VodFavDao.getInstance(activity.context);
            if (!dao.isFavorite(name)) {
                // A channel with an empty name is never stored, so clicking it while it is not a
                // favourite changes nothing, not even the icon.
                if (!"".equals(name)) {
                    SQLiteDatabase db = VodFavDao.dbHelper.getWritableDatabase();
                    // The writable database is assigned to the dao before the raw insert, so the
                    // dao holds the same handle that the row was written through.
                    dao.database = db;
                    db.execSQL("insert into fav_vod(name,pic,url)values(?,?,?)", new Object[]{name, pic, url});
                    favIcon.setImageResource(R.drawable.ic_fav_black);
                    SecurityUtils.showToast(activity.context, activity.getString(R.string.add_fav_success), Toast.LENGTH_SHORT);
                }
            } else {
                dao.remove(name);
                favIcon.setImageResource(R.drawable.ic_fav1);
                SecurityUtils.showToast(activity.context, activity.getString(R.string.del_fav_success), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
