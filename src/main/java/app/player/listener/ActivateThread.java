/*
 * Runs the activation request off the UI thread: it encrypts a device code and a password, both
 * built from the activity's serial number, sends them URL-encoded to the activation endpoint, and
 * reports back only through handler messages. The activity must therefore handle what 3 for the
 * response and SERVICE_FAIL for errors.
 */
package app.player.listener;

import android.os.Message;

import com.ixridex.master.LoadLibrary;
import com.ixridex.master.activity.MainActivity;

import java.net.URLEncoder;
import java.util.Locale;

import app.util2.SecurityUtils;

public class ActivateThread extends Thread {
    public final MainActivity activity;

    public ActivateThread(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // The two values are joined with "|" before encryption, so the server receives them as
            // one encrypted string.
            activity.encryptedParams = LoadLibrary.encrypt_pm(SecurityUtils.getMacCode(activity.context, activity.serialNumber) + "|" + SecurityUtils.buildPassword(activity.context, activity.serialNumber));
            // Encoding is needed because the encrypted text becomes a query parameter, and
            // characters such as "+" or "/" would otherwise alter the URL.
            activity.encryptedParams = URLEncoder.encode(activity.encryptedParams, "utf-8");
            activity.url = String.format(Locale.US, "%s/activate.php?params=%s", LoadLibrary.getHead(activity.context), activity.encryptedParams);
            String deviceInfo = activity.httpGet(activity.url).replaceAll("&", "&amp;");
            Message message = new Message();
            // what 3 carries the response with "&" escaped as "&amp;". SERVICE_FAIL signals failure
            // with no payload.
            message.what = 3;
            message.obj = deviceInfo;
            activity.handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            Message message = new Message();
            message.what = MainActivity.SERVICE_FAIL;
            activity.handler.sendMessage(message);
        }
    }
}
