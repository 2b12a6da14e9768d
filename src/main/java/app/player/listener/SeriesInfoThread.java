/*
 * Fetches series info off the UI thread and reports the result back through the activity's
 * messageHandler. It joins the device mac code, a derived password, the literal "seriesinfo" and
 * the query with "|". It then encrypts and URL-encodes that text and downloads the reply. On
 * success it sends what=3 carrying the escaped text; on any exception it sends what=2 with no
 * payload.
 */
package app.player.listener;

import android.os.Message;

import app.util2.SecurityUtils;

import com.ixridex.master.LoadLibrary;
import com.ixridex.master.activity.SeriesPlayerActivity;

import java.net.URLEncoder;
import java.util.Locale;

public class SeriesInfoThread extends Thread {
    private final SeriesPlayerActivity activity;
    private final String query;

    public SeriesInfoThread(SeriesPlayerActivity activity, String query) {
        this.activity = activity;
        this.query = query;
    }

    @Override
    public void run() {
        try {
            // requestParams and requestUrl are activity fields, so another running instance of
            // this thread would overwrite them.
            activity.requestParams = LoadLibrary.encrypt_pm(SecurityUtils.getMacCode(activity.context, activity.serialNumber) + "|" + SecurityUtils.buildPassword(activity.context, activity.serialNumber) + "|seriesinfo|" + query);
            // URL-encoding the encrypted text lets it travel as a single params value.
            activity.requestParams = URLEncoder.encode(activity.requestParams, "utf-8");
            activity.requestUrl = String.format(Locale.US, "%s/obtainbycat.php?params=%s", LoadLibrary.getHead(activity.context),activity.requestParams);
            // Every & is escaped, including ones already in entities, so "&amp;" becomes
            // "&amp;amp;".
            String xml = activity.downloadText(activity.requestUrl).replaceAll("&", "&amp;");
            Message message = new Message();
            message.what = 3;
            message.obj = xml;
            // The result goes through the handler instead of this thread touching the activity's
            // views.
            activity.messageHandler.sendMessage(message);

        } catch (Exception e) {
            e.printStackTrace();
            // A Message with only what=2 set signals failure; the handler gets no error details.
            Message message = new Message();
            message.what = 2;
            activity.messageHandler.sendMessage(message);
        }
    }
}
