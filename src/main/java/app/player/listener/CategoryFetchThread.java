/*
 * Runs on its own thread to fetch the series category list for a SeriesPlayerActivity and report
 * back through the activity's messageHandler. It builds a pipe-separated parameter string,
 * encrypts it with LoadLibrary.encrypt_pm and URL-encodes it. It then downloads the
 * obtainbycat.php address built from it and posts the text as message 6. Any exception along the
 * way posts message 2 instead, with no payload.
 */
package app.player.listener;

import android.os.Message;

import app.util2.SecurityUtils;

import com.ixridex.master.LoadLibrary;
import com.ixridex.master.activity.SeriesPlayerActivity;

import java.net.URLEncoder;
import java.util.Locale;

public class CategoryFetchThread extends Thread {
    public final SeriesPlayerActivity activity;

    public CategoryFetchThread(SeriesPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // requestParams and requestUrl are written onto the activity as they are built and
            // stay there even if a later step throws.
            String macCode = SecurityUtils.getMacCode(activity.context, activity.serialNumber);
            String password = SecurityUtils.buildPassword(activity.context, activity.serialNumber);
            String params = macCode + "|" + password + "|series|cat";
            String encrypted = LoadLibrary.encrypt_pm(params);
            activity.requestParams = encrypted;
            // The encrypted text is URL-encoded before it goes into the query string. requestParams
            // ends up holding the encoded form.
            String encodedId = URLEncoder.encode(activity.requestParams, "utf-8");
            activity.requestParams = encodedId;
            //构建请求URL
            activity.requestUrl = String.format(Locale.US,
                    "%s/obtainbycat.php?params=%s",
                    LoadLibrary.getHead(activity.context),
                    encodedId);

            // The downloaded text has every & turned into &amp; before it is posted, so "a&b"
            // arrives as "a&amp;b".
            String fetchedContent = activity.downloadText(activity.requestUrl);

            //处理响应内容
            fetchedContent = fetchedContent
                    .replaceAll("&", "&amp;");

            //主线程通知获取信息
            Message msg = new Message();
            msg.what = 6;
            msg.obj = fetchedContent;
            activity.messageHandler.sendMessage(msg);
        } catch (Exception e) {
            //异常处理
            e.printStackTrace();

            Message msg = new Message();
            msg.what = 2;
            activity.messageHandler.sendMessage(msg);
        }
    }
}
