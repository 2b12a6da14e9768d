/*
 * Runs off the main thread. It builds an encrypted request for the live category list, downloads
 * the list and posts the text to activity.messageHandler. The activity's categoryParams and
 * categoryUrl fields hold the intermediate values. The handler tells success from failure by
 * message.what.
 */
package app.player.listener;

import android.os.Message;

import com.ixridex.master.LoadLibrary;
import com.ixridex.master.activity.LivePlayerActivity;

import java.net.URLEncoder;
import java.util.Locale;

import app.util2.SecurityUtils;

/**
 * Fetches the live category list on a worker thread and delivers the result to messageHandler.
 */
public class LiveCategoryFetchThread extends Thread {
    public final LivePlayerActivity activity;

    public LiveCategoryFetchThread(LivePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // The payload is the MAC code, password, "live" and "cath265" joined with "|", then
            // encrypted.
            activity.categoryParams = LoadLibrary.encrypt_pm(SecurityUtils.getMacCode(activity.context, activity.serialNumber) + "|" + SecurityUtils.buildPassword(activity.context, activity.serialNumber) + "|live|cath265");
            // The cipher text is URL-encoded because it travels as a query parameter.
            activity.categoryParams = URLEncoder.encode(activity.categoryParams, "utf-8");
            // Locale.US keeps the formatting independent of the device locale. The URL is the head
            // from LoadLibrary.getHead, then /obtainbycat.php?params=, then the encoded text.
            activity.categoryUrl = String.format(Locale.US, "%s/obtainbycat.php?params=%s", LoadLibrary.getHead(activity.context), activity.categoryParams);
            // Every "&" becomes "&amp;" before the text reaches the handler.
            String response = activity.downloadText(activity.categoryUrl).replaceAll("&", "&amp;");
            Message message = new Message();
            message.what = 6;
            message.obj = response;
            // sendMessage queues the message on the handler's looper, so the response is handled
            // there rather than on this worker thread.
            activity.messageHandler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            Message message = new Message();
            // On failure the handler gets what 2 with no payload. Success sends what 6 with the
            // text.
            message.what = 2;
            activity.messageHandler.sendMessage(message);
        }
    }
}
