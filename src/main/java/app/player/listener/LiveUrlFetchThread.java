package app.player.listener;

import android.os.Message;

import com.ixridex.master.LoadLibrary;
import com.ixridex.master.activity.LivePlayerActivity;

import java.net.URLEncoder;
import java.util.Locale;

import app.util2.SecurityUtils;

/**
 * Fetches the live channel list on a worker thread and delivers the result to messageHandler.
 */
public class LiveUrlFetchThread extends Thread {
    public final LivePlayerActivity activity;

    public LiveUrlFetchThread(LivePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            String currentType = SecurityUtils.currentType;
            // The payload is the MAC code, password, "live" and "cath265" joined with "|", then
            // encrypted.
            activity.pendingMessage = LoadLibrary.encrypt_pm(SecurityUtils.getMacCode(activity.context, activity.serialNumber) + "|" + SecurityUtils.buildPassword(activity.context, activity.serialNumber) + "|live|cath265");
            // The cipher text is URL-encoded because it travels as a query parameter.
            activity.pendingMessage = URLEncoder.encode(activity.pendingMessage, "utf-8");
            activity.pendingStatus = String.format(Locale.US, "%s/obtainbycat.php?params=%s", LoadLibrary.getHead(activity.context), activity.pendingMessage);
            // Every "&" becomes "&amp;" before the text reaches the handler.
            String liveUrl = activity.downloadText(activity.pendingStatus).replaceAll("&", "&amp;");
            Message message = new Message();
            message.what = 6;
            message.obj = liveUrl;
            activity.messageHandler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            String errorText = "url= " + e;
            Message message = new Message();
            // On failure the handler gets what 2 with no payload. Success sends what 6 with the
            // text.
            message.what = 2;
            activity.messageHandler.sendMessage(message);
        }
    }
}
