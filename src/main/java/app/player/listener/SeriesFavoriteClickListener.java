/*
 * Clicking the favorite icon toggles whether the series selected in the player is a favorite. The
 * name, pic and series_id are read from the static channelList at the activity's selectedIndex. A
 * new favorite is inserted into fav_serials2 with url and cat_name left null, and the icon
 * switches to ic_fav_black. An existing favorite is removed by name, and the icon goes back to
 * ic_fav1.
 */
package app.player.listener;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.database.dao.SerialFavDao;
import app.util2.SecurityUtils;

import com.ixridex.master.R;
import com.ixridex.master.activity.SeriesPlayerActivity;

public class SeriesFavoriteClickListener implements View.OnClickListener {
    private final SeriesPlayerActivity activity;
    private final ImageView view;

    public SeriesFavoriteClickListener(SeriesPlayerActivity activity, ImageView favImg) {
        this.activity = activity;
        this.view = favImg;
    }

    @Override
    public void onClick(View v) {
        String favName = SeriesPlayerActivity.channelList.get(activity.selectedIndex).get("name");
        String favPic = SeriesPlayerActivity.channelList.get(activity.selectedIndex).get("pic");
        String favId = SeriesPlayerActivity.channelList.get(activity.selectedIndex).get("series_id");
        try {
            SerialFavDao dao = SerialFavDao.getInstance(activity.context);
            if (!dao.isFavorite(favName)) {
                // An empty name is skipped silently, with no insert, icon change or toast.
                if (!"".equals(favName)) {
                    dao.database = SerialFavDao.dbHelper.getWritableDatabase();
                    dao.database.execSQL("insert into fav_serials2(name,series_id,pic,url,cat_name)values(?,?,?,?,?)", new Object[] { favName, favId, favPic, null, null });

                    view.setImageResource(R.drawable.ic_fav_black);
                    SecurityUtils.showToast(activity.context, activity.getString(R.string.add_fav_success), Toast.LENGTH_SHORT);
                }
            } else {
                dao.remove(favName);
                view.setImageResource(R.drawable.ic_fav1);
                SecurityUtils.showToast(activity.context, activity.getString(R.string.del_fav_success), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
