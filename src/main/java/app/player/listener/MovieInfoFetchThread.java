/*
 * Fetches movie details for one VOD id on a background thread and hands the response to the
 * activity's handler. It joins a device code, a generated password, the action "movieinfo" and the
 * id with '|', encrypts and URL-encodes that text, and requests obtainbycat.php on the host from
 * LoadLibrary.getHead.
 */
package app.player.listener;

import android.os.Message;

import com.ixridex.master.LoadLibrary;
import com.ixridex.master.activity.VodPlayerActivity;

import java.net.URLEncoder;
import java.util.Locale;

import app.util2.SecurityUtils;

public class MovieInfoFetchThread extends Thread {
    public final VodPlayerActivity activity;
    public final String vodId;

    public MovieInfoFetchThread(VodPlayerActivity activity, String vodId) {
        this.activity = activity;
        this.vodId = vodId;
    }

    @Override
    public void run() {
        try {
            final String macCode = SecurityUtils.getMacCode(activity.context, activity.serialNumber);
            final String plainText = macCode + "|" + SecurityUtils.buildPassword(activity.context, activity.serialNumber) + "|movieinfo|" + vodId;
            activity.requestParams = LoadLibrary.encrypt_pm(plainText);
            // URL encoding after encryption lets the encrypted text travel as the value of the
            // params query parameter.
            activity.requestParams = URLEncoder.encode(activity.requestParams, "utf-8");
            activity.requestUrl = String.format(Locale.US, "%s/obtainbycat.php?params=%s", LoadLibrary.getHead(activity.context), activity.requestParams);
            String result = activity.downloadText(activity.requestUrl);
            Message message = new Message();
            // what=3 carries the response text in obj; any exception along the way instead sends
            // what=2 with no payload.
            message.what = 3;
            message.obj = result;
            activity.handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            Message message = new Message();
            message.what = 2;
            activity.handler.sendMessage(message);
        }
    }
}
