/*
 * Handles the update button: the download starts only when WRITE_EXTERNAL_STORAGE is already
 * granted. Otherwise the click asks for the permission with request code 1 and does nothing more,
 * so only a later click after the permission is granted starts downloadApk.
 */
package app.update;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionDownloadListener implements DialogInterface.OnClickListener {
    public final UpdateManager updateManager;

    public PermissionDownloadListener(UpdateManager updateManager) {
        this.updateManager = updateManager;
    }

    @Override
    public void onClick(DialogInterface dialog,
                        int which) {
        if (ContextCompat.checkSelfPermission(updateManager.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The context is cast to Activity, so the manager must have been given an Activity.
            ActivityCompat.requestPermissions((Activity) updateManager.context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return;
        }
        // Passes the URL from the last fetched update info; downloadApk returns silently when it
        // is null or empty.
        updateManager.downloadApk(updateManager.updateInfo.url);
    }
}
