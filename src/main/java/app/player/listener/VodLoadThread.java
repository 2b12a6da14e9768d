/*
 * A background thread builds an encrypted request for the movie category list, downloads it and
 * sends the result to the activity's handler. The plain parameter string is
 * serial|password|movie|cat, which is encrypted, URL-encoded and appended to obtainbycat.php under
 * the host from LoadLibrary.getHead. On success the downloaded text goes out as message 6, and any
 * exception sends message 2 with no payload.
 */
package app.player.listener;

import android.os.Message;

import app.util2.SecurityUtils;

import com.ixridex.master.LoadLibrary;
import com.ixridex.master.activity.VodPlayerActivity;

import java.net.URLEncoder;
import java.util.Locale;

public class VodLoadThread  extends Thread {
    private final VodPlayerActivity activity;

    public VodLoadThread(VodPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            String	serial = SecurityUtils.getMacCode(activity.context, activity.serialNumber);

            activity.requestParams = LoadLibrary.encrypt_pm(serial + "|" + SecurityUtils.buildPassword(activity.context, activity.serialNumber) + "|movie|cat");
            // The encrypted value is URL-encoded so it can be placed as a query parameter.
            activity.requestParams = URLEncoder.encode(activity.requestParams, "utf-8");
            activity.requestUrl = String.format(Locale.US, "%s/obtainbycat.php?params=%s", LoadLibrary.getHead(activity.context), activity.requestParams);
            String url = activity.requestUrl;
            String data = activity.downloadText(url);
            Message msg = new Message();
            msg.what = 6;
            msg.obj = data;
            activity.handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = 2;
            activity.handler.sendMessage(msg);
        }
    }
}
