/*
 * Drives the in-app update. A background check fills updateInfo and signals the handler, which
 * compares the offered version code with the installed one and shows a notice dialog when the
 * offer is newer. The dialog's update button goes through a permission check to downloadApk.
 * downloadApk streams the package on a worker thread into the external cache, tracking progress
 * and an MD5 digest, and on success posts a finish task back through the handler. context must be
 * an Activity, and the manager must be created on a thread with a Looper, because the handler
 * binds to that thread and the dialogs are shown from it.
 */
package app.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.ixridex.master.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

public class UpdateManager {

    public Context context;
    public ProgressDialog progressDialog;
    /**
     * Keeps the last posted finish task so that an interrupted download can remove it from the
     * handler queue.
     */
    public Runnable downloadTask;

    /** 更新信息 */
    public UpdateInfo updateInfo;

    /**
     * Any message, whatever its what value, triggers the check; CheckVersionThread sends 0 after
     * filling updateInfo.
     */
    @SuppressLint("HandlerLeak") public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 检查软件版本
            boolean isUpdate = checkVersion();

            if (isUpdate) {
                // 显示提示对话框
                showNoticeDialog();
            }
        }
    };


    /**
     * Returns true only for a strictly newer integer code: newOta "12" against installed 10 gives
     * true, and "10" against 10 gives false. A null or non-numeric newOta throws inside the try
     * and yields false.
     */
    private boolean checkVersion() {
        boolean isUpdate = false;
        if (updateInfo != null) {
            String newOta = updateInfo.newOta;
            try {
                isUpdate = (Integer.parseInt(newOta) > getVersionCode(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isUpdate;
    }

    /**
     * 获取当前安装的版本号，取不到时返回 0
     */
    private int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 校验下载文件的 md5，未提供 md5 时不校验
     */
    private boolean matchesExpectedMd5(byte[] digest) {
        // A null or blank expected checksum counts as a match, so verification is skipped rather
        // than failed.
        String expected = updateInfo == null ? null : updateInfo.md5;
        if (expected == null || expected.trim().length() == 0) {
            return true;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff keeps negative bytes as two hex digits, so byte -1 becomes "ff"; a
            // 16-byte digest gives 32 characters, compared case-insensitively.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString().equalsIgnoreCase(expected.trim());
    }

    /**
     * 显示软件更新对话框
     */
    private void showNoticeDialog() {
        // A description such as "a;b" is shown as two lines.
        String msg = updateInfo.description.replace(";","\n");
        AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.setIcon(android.R.drawable.ic_dialog_info);
        dlg.setTitle(context.getString(R.string.update_pls) + this.updateInfo.version);
        dlg.setMessage(msg);
        // With cancelling disabled and no skip button, a forced update leaves the update button as
        // the only exit.
        dlg.setCancelable(false);

        dlg.setButton2(context.getString(R.string.update), new PermissionDownloadListener(this));
        // Only force equal to "0" adds the skip button; any other value, including null, makes the
        // update mandatory.
        if ("0".equalsIgnoreCase(updateInfo.force)) {
            dlg.setButton3(context.getString(R.string.no_update), new DismissClickListener(dlg));
        }
        if (!dlg.isShowing()) {
            // Showing a dialog on a finishing or destroyed Activity would fail, so in those states
            // the dialog is built but never shown.
            if (context != null && !((Activity) context).isFinishing()) {
                if (!((Activity) context).isDestroyed()) {
                    dlg.show();
                }
            }
        }
    }

    public void downloadApk(final String url) {
        // Returns without feedback on a missing URL or unmounted external storage, and in that
        // case no progress dialog is created.
        if(url==null||"".equalsIgnoreCase(url)){
            return;
        }
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return;
        }
        // Any dialog left from an earlier download is closed and dropped before a new one replaces
        // it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog.cancel();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(context.getString(R.string.loading));
        progressDialog.setMessage(context.getString(R.string.wait));
        progressDialog.setProgress(0);
        final Thread thread = new Thread() {
            @Override
            public void run() {

                Callback okhttpCallback = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // 下载失败时关闭进度对话框
                        if (progressDialog != null) {
                            progressDialog.cancel();
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // The body length becomes the progress maximum, so progress values are
                        // counted in bytes.
                        int length = (int) response.body().contentLength();
                        progressDialog.setMax(length);
                        StatFs statfs = new StatFs("/data");
                        statfs.restat("/data");
                        // Compares against free bytes on /data: for example, 2,000 blocks of 4,096
                        // bytes is 8,192,000 bytes, so a body of 10,000,000 bytes triggers this
                        // branch.
                        if (length >= (long) statfs.getAvailableBlocks() * statfs.getBlockSize()) {
                            // data分区空间不足，关闭进度对话框并中断下载
                            if (progressDialog != null) {
                                progressDialog.cancel();
                            }
                            // Setting the flag does not stop the code here; the first
                            // Thread.interrupted() check in the copy loop sees it, closes the
                            // streams and deletes the partial file.
                            Thread.currentThread().interrupt();
                        }
                        InputStream is = response.body().byteStream();
                        if (is != null) {
                            // The file name is fixed, so a new download always overwrites the
                            // previous one.
                            File tempFile = new File(context.getExternalCacheDir(), "MasterIPTV.apk");
                            if (tempFile.exists()) {
                                tempFile.delete();
                            }
                            MessageDigest md5;
                            try {
                                md5 = MessageDigest.getInstance("MD5");
                            } catch (NoSuchAlgorithmException e) {
                                is.close();
                                throw new IOException(e);
                            }
                            FileOutputStream fos = new FileOutputStream(tempFile);
                            byte[] buf = new byte[4 * 1024];
                            int ch = -1;
                            int process = 0;
                            while ((ch = is.read(buf)) != -1) {
                                fos.write(buf, 0, ch);
                                md5.update(buf, 0, ch);
                                process += ch;
                                // Progress is the running total of bytes: after three full
                                // 4,096-byte reads it is 12,288.
                                progressDialog.setProgress(process);
                                // Thread.interrupted() also clears the flag. It catches both the
                                // low-space interrupt above and the cancel button's interrupt of
                                // this thread.
                                if (Thread.interrupted()) {
                                    handler.removeCallbacks(downloadTask);
                                    fos.close();
                                    is.close();
                                    if (tempFile.exists()) {
                                        tempFile.delete();
                                    }
                                    return;
                                }
                            }
                            fos.flush();
                            fos.close();
                            // The digest is taken only after the file is fully written and closed;
                            // on a mismatch the file is deleted and no finish task is posted.
                            if (!matchesExpectedMd5(md5.digest())) {
                                if (tempFile.exists()) {
                                    tempFile.delete();
                                }
                                if (progressDialog != null) {
                                    progressDialog.cancel();
                                }
                                is.close();
                                return;
                            }
                            downloadTask = new DownloadFinishedTask(UpdateManager.this);
                            // Posting moves the finishing step onto the handler's thread, away
                            // from this worker.
                            handler.post(downloadTask);
                        }
                        if (is != null) {
                            is.close();
                        }
                    }
                };

                OkHttpClient okHttpClient = new OkHttpClient();
                // Connection setup is limited to 5 seconds, while each read or write may take up
                // to 3 minutes, which suits a large, slow body.
                okHttpClient = okHttpClient.newBuilder()
                        .connectTimeout(5, TimeUnit.SECONDS)
                        .readTimeout(3, TimeUnit.MINUTES)
                        .writeTimeout(3, TimeUnit.MINUTES)
                        .build();
                // 在本线程下载，取消按钮中断的正是这个线程
                Call call = okHttpClient.newCall(new Request.Builder().url(url).build());
                try {
                    // The call runs synchronously and its result goes to the callback methods
                    // directly, so an IOException from the request or from onResponse ends up in
                    // onFailure.
                    okhttpCallback.onResponse(call, call.execute());
                } catch (IOException e) {
                    okhttpCallback.onFailure(call, e);
                }
            }
        };
        thread.start();

        // Running the download in the background only hides the dialog; the worker thread keeps
        // downloading.
        progressDialog.setButton2(context.getString(R.string.doinbackgroound), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.dismiss();
            }
        });

        // The cancel button exists only for optional updates, so a forced download cannot be
        // stopped from the dialog.
        if ("0".equalsIgnoreCase(updateInfo.force)) {
            progressDialog.setButton3(context.getString(R.string.cancel_str), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    // The interrupt reaches the worker at its next loop check, which deletes the
                    // partial file.
                    thread.interrupt();

                }
            });
        }

        // 判断进度对话框是否正在显示
        if (progressDialog != null && !progressDialog.isShowing()) {
            if (context != null && !((Activity) context).isFinishing()) {
                if (!((Activity) context).isDestroyed()) {
                    progressDialog.show();
                }

            }

        }
    }

    public static UpdateManager instance;
}
