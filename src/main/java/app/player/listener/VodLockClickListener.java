/*
 * Toggles whether one VOD channel name is in the child_lock table and updates that row's lock icon
 * to match. The toggle works only while the activity's childLockEnabled flag is on; otherwise a
 * toast reports that the lock is off. The toggle itself runs inside the callback passed to
 * SecurityUtils.showPasswordDialog. The channel name and icon are fixed when the listener is built
 * for a row.
 */
package app.player.listener;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.database.dao.ChildLockDao;
import app.util2.SecurityUtils;

import com.ixridex.master.R;
import com.ixridex.master.activity.VodPlayerActivity;

public class VodLockClickListener implements View.OnClickListener{
    private final VodPlayerActivity activity;
    private final String channelName;
    private final ImageView lockIcon;

    public VodLockClickListener(VodPlayerActivity activity, String channelName, ImageView lockIcon) {
        this.activity = activity;
        this.channelName = channelName;
        this.lockIcon = lockIcon;
    }

    @Override
    public void onClick(View v) {
        if (activity.childLockEnabled) {
            SecurityUtils.showPasswordDialog(activity, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChildLockDao dao = ChildLockDao.getInstance(activity.context);
                    // isLocked sets the direction. A locked name is removed and shown with
                    // ic_lock; an unlocked one is inserted and shown with ic_lock_black.
                    if (dao.isLocked(channelName)) {
                        dao.remove(channelName);
                        lockIcon.setImageResource(R.drawable.ic_lock);
                        SecurityUtils.showToast(activity.context, activity.getString(R.string.delete_lock_success), Toast.LENGTH_SHORT);
                    } else {
                        dao.database = ChildLockDao.dbHelper.getWritableDatabase();
                        // The channel name is bound as a parameter rather than pasted into the SQL
                        // text.
                        dao.database.execSQL("insert into child_lock(channelName)values(?)", new Object[]{
                                channelName
                        });
                        lockIcon.setImageResource(R.drawable.ic_lock_black);
                        SecurityUtils.showToast(activity.context, activity.getString(R.string.add_lock_success), Toast.LENGTH_SHORT);
                    }
                }
            });
        } else {
            SecurityUtils.showToast(activity.context, activity.getString(R.string.lock_no_open), Toast.LENGTH_LONG);
        }
    }
}
