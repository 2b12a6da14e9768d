/*
 * Holds a NotificationChannel, created only on API 26 and later, otherwise null. DEFAULT_CHANNEL
 * uses the package name as ID and name, so loading this class needs getApplication to succeed.
 */
package app.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

public class NotificationChannelHolder {
    public NotificationChannel channel;

    public static final NotificationChannelHolder DEFAULT_CHANNEL = new NotificationChannelHolder(AppUtils.getApplication().getPackageName(),
            AppUtils.getApplication().getPackageName(),
            NotificationManager.IMPORTANCE_DEFAULT);

    public NotificationChannelHolder(String id, CharSequence name, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            channel = new NotificationChannel(id, name, importance);
    }
}
