/*
 * Runs once after the download. It closes the progress dialog of its UpdateManager if there is
 * one, then starts the system package installer on the apk in the external cache directory. It
 * reads the context and progressDialog fields of the UpdateManager it was built with, so those
 * must be set before it runs.
 */
package app.update;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Runs on the UpdateManager's handler once the apk is downloaded and its md5 checked: closes the
 * download progress and opens the system installer on the file.
 */
public class DownloadFinishedTask implements Runnable {
    public final UpdateManager updateManager;

    public DownloadFinishedTask(UpdateManager updateManager) {
        this.updateManager = updateManager;
    }

    @Override
    public void run() {
        if (updateManager.progressDialog != null) {
            updateManager.progressDialog.dismiss();
        }
        // The same file UpdateManager.downloadApk writes.
        File apk = new File(updateManager.context.getExternalCacheDir(), "MasterIPTV.apk");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Handed on through the FileProvider of the manifest: a file:// uri can't leave the app.
        Uri uri = FileProvider.getUriForFile(updateManager.context, "com.ixridex.master.fileprovider", apk);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets startActivity work from a context that is not an activity, and the read
        // grant lets the installer open the content uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        updateManager.context.startActivity(intent);
    }
}
