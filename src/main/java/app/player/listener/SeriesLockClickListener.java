/*
 * Clicking the lock icon toggles the child lock on the given series name. This is allowed only
 * when the child lock is enabled; otherwise the lock_no_open toast appears. The toggle runs inside
 * the callback passed to showPasswordDialog. A locked name is removed and shows ic_lock, while an
 * unlocked name is inserted into child_lock and shows ic_lock_black.
 */
package app.player.listener;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.database.dao.ChildLockDao;
import app.util2.SecurityUtils;

import com.ixridex.master.R;
import com.ixridex.master.activity.SeriesPlayerActivity;

public class SeriesLockClickListener implements View.OnClickListener {
    private final SeriesPlayerActivity activity;
    private final String channelName;
    private final ImageView lockIcon;

    public SeriesLockClickListener(SeriesPlayerActivity activity, String name, ImageView imageView) {
        this.activity = activity;
        this.channelName = name;
        this.lockIcon = imageView;
    }

    @Override
    public void onClick(View v) {
        if (activity.childLockEnabled) {
            // The lock state changes only inside this callback, never directly on the icon click.
            SecurityUtils.showPasswordDialog(activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChildLockDao dao = ChildLockDao.getInstance(activity.context);
                    if (dao.isLocked(channelName)) {
                        dao.remove(channelName);
                        lockIcon.setImageResource(R.drawable.ic_lock);
                        SecurityUtils.showToast(activity.context, activity.getString(R.string.delete_lock_success), Toast.LENGTH_SHORT);
                    } else {
                        dao.database = ChildLockDao.dbHelper.getWritableDatabase();
                        dao.database.execSQL("insert into child_lock(channelName)values(?)", new Object[] { channelName });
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
