package app.update;

import android.content.Intent;
import android.net.Uri;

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
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        updateManager.context.startActivity(intent);
    }
}
