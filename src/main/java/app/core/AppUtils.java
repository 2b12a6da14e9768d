/*
 * Static helpers shared across the app: bitmap rounding, one shared progress dialog, time
 * formatting, device ID lookup, media player unwrapping, update-info fetching and URL building.
 * The central state is the static Application. getApplication returns it, or recovers it by
 * reflection from the activity thread. setApplication stores it, moves the
 * ActivityLifecycleTracker registration onto it and, on the first set, schedules
 * DisplayMetricsFixer on a shared cached pool. Methods needing a Context, such as getAndroidId, go
 * through getApplication, so they throw when no application can be found. progressDialog and
 * updateInfo are also shared statics that later calls overwrite.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.WindowManager;

import app.player.listener.BackKeyDismissListener;
import app.update.UpdateInfo;
import app.util2.LayoutDialog;

import net.RequestUrl;

import com.ixridex.master.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.xmlpull.v1.XmlPullParser;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.MediaPlayerProxy;

public final class AppUtils {
    /**
     * Process-wide application, written only through setApplication and read through
     * getApplication, which fills it lazily when empty.
     */
    @SuppressLint("StaticFieldLeak")
    public static Application application;
    /**
     * The single shared progress dialog; showProgressDialog replaces it, and dismissProgressDialog
     * keeps the reference after dismissing.
     */
    public static LayoutDialog progressDialog;
    /**
     * Cache of DisplayMetrics fields found on the system Resources class hierarchy; null until
     * DisplayMetricsFixer first runs.
     */
    public static List<Field> displayFields;
    /**
     * Result of the most recent fetchUpdateInfo call; null after a failed fetch.
     */
    public static UpdateInfo updateInfo;

    /**
     * Returns a new ARGB_4444 bitmap of the same size with rounded corners and leaves the input
     * untouched. A rounded rectangle is drawn first as a mask, then SRC_IN keeps source pixels
     * only where that mask is opaque, so the corners stay transparent.
     */
    public static Bitmap roundBitmap(Bitmap bitmap, float cornerRadius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        // Clears to fully transparent so everything outside the rounded mask has zero alpha.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * The context must be an Activity, since it is cast for the window manager and for the
     * finishing checks. If a dialog is already showing, it is left alone and no new one is built.
     */
    public static void showProgressDialog(Context context) {
        if (progressDialog != null && progressDialog.isShowing()) return;
        LayoutDialog dialog;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        dialog = new LayoutDialog(context, R.layout.layout_progressdialog, R.style.Theme_dialog);
        progressDialog = dialog;
        // Dims the content behind the dialog to 60 percent; the amount only takes effect together
        // with FLAG_DIM_BEHIND.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.dimAmount = 0.6f;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setOnKeyListener(new BackKeyDismissListener());

        // The new dialog is stored even when the activity is finishing or destroyed and it is not
        // shown.
        if (progressDialog != null && !progressDialog.isShowing()) {
            // Skips show when the activity's window is going away, so the dialog is never shown on
            // a finishing or destroyed activity.
            if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed())
                progressDialog.show();
        }
    }

    /**
     * Does nothing when there is no dialog or it isn't showing; the dismissed dialog stays
     * referenced in progressDialog.
     */
    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
    }

    /**
     * Formats milliseconds as MM:SS, or HH:MM:SS once a full hour is reached, dropping leftover
     * milliseconds. For example, 65000 gives 01:05 and 3725000 gives 01:02:05.
     */
    public static String formatTime(long time) {
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Like formatTime but always includes hours, so 65000 gives 00:01:05; hours don't wrap at 24.
     */
    public static String formatTimeWithHours(long time) {
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Returns the device's ANDROID_ID, or an empty string when none is set or when it equals one
     * fixed value that is treated here as no ID.
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        String androidId = Settings.Secure.getString(getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        if ("9774d56d682e549c".equals(androidId)) return "";
        if (androidId == null) return "";
        return androidId;
    }

    /**
     * Returns the stored application. If none is stored, it takes the application from the current
     * ActivityThread by reflection and stores it through setApplication. It throws
     * NullPointerException when that yields nothing.
     */
    public static Application getApplication() {
        if (application != null) return application;
        // Fall back to the application held by the current ActivityThread
        Application reflectedApp = null;
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = ActivityLifecycleTracker.INSTANCE.getActivityThread();
            if (activityThread != null) {
                Object app = activityThreadClass.getMethod("getApplication").invoke(activityThread);
                if (app != null) {
                    reflectedApp = (Application) app;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setApplication(reflectedApp);
        Objects.requireNonNull(application, "reflect failed.");
        // The process name only feeds the log line below. Each lookup returns an empty string on
        // failure, so the next one is tried in turn. application is already set here, so lookups
        // that call getApplication don't re-enter the reflective path.
        String processName = getProcessNameByCmdline();
        if (TextUtils.isEmpty(processName)) {
            processName = getProcessNameByAms();
            if (TextUtils.isEmpty(processName)) {
                processName = getProcessNameByBoundApplication();
            }
        }
        Log.i("Utils", processName + " reflect app success.");
        return application;
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline; trim also drops trailing NUL characters because
     * they sort below space. Any error, including an empty file, yields an empty string.
     */
    private static String getProcessNameByCmdline() {
        String processName = "";
        try {
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            BufferedReader mBufferedReader = new BufferedReader(new FileReader(file));
            processName = mBufferedReader.readLine().trim();
            mBufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }

    /**
     * Finds this process's pid in ActivityManager's running-process list. It returns an empty
     * string when the service, the list or a matching named entry is missing, or when any
     * exception occurs.
     */
    private static String getProcessNameByAms() {
        String processName = "";
        try {
            ActivityManager activityManager = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) return processName;
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null || appProcesses.size() == 0) return processName;
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.pid == pid && appProcess.processName != null) {
                    processName = appProcess.processName;
                    break;
                }
            }
        } catch (Exception ignore) {
        }
        return processName;
    }

    /**
     * Follows Application to its LoadedApk to its ActivityThread by reflection and asks that
     * thread for its process name; any failure is printed and yields an empty string.
     */
    private static String getProcessNameByBoundApplication() {
        String processName = "";
        try {
            Application app = getApplication();
            Field loadedApkField = app.getClass().getField("mLoadedApk");
            loadedApkField.setAccessible(true);
            Object loadedApk = loadedApkField.get(app);
            Field activityThreadField = loadedApk.getClass().getDeclaredField("mActivityThread");
            activityThreadField.setAccessible(true);
            Object activityThread = activityThreadField.get(loadedApk);
            Method getProcessName = activityThread.getClass()
                    .getDeclaredMethod("getProcessName");
            processName = (String) getProcessName.invoke(activityThread);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }

    /**
     * Returns the player itself when it is an IjkMediaPlayer, or the IjkMediaPlayer wrapped by a
     * MediaPlayerProxy. It returns null for null input, for other player types, or for a proxy
     * wrapping something else.
     */
    public static IjkMediaPlayer unwrapIjkPlayer(IMediaPlayer player) {
        if (player == null) return null;
        if (player instanceof IjkMediaPlayer) return (IjkMediaPlayer) player;
        if (player instanceof MediaPlayerProxy) {
            MediaPlayerProxy proxy = (MediaPlayerProxy) player;
            if (proxy.getInternalMediaPlayer() instanceof IjkMediaPlayer) {
                return (IjkMediaPlayer) proxy.getInternalMediaPlayer();
            }
        }
        return null;
    }

    /**
     * Handles three cases. A null app is logged and ignored. The first non-null app is stored,
     * registers the tracker and starts a DisplayMetricsFixer run. A different later app takes over
     * the tracker. Passing the same app again does nothing.
     */
    public static void setApplication(Application application) {
        if (application == null) {
            Log.e("Utils", "app is null.");
        } else if (AppUtils.application == null) {
            AppUtils.application = application;
            application.registerActivityLifecycleCallbacks(ActivityLifecycleTracker.INSTANCE);

            // Run the display metrics fix on the cached pool of normal priority
            Runnable task = new DisplayMetricsFixer();
            // poolsByType maps a pool type to a map from thread priority to pool. Missing levels
            // are created under the outer map's lock, so two callers can't each create a pool for
            // the same key.
            Map<Integer, Map<Integer, ExecutorService>> poolsByType = ThreadPools.poolsByType;
            ExecutorService pool;
            synchronized (poolsByType) {
                Map<Integer, ExecutorService> pools = poolsByType.get(ThreadPools.PoolFactory.TYPE_CACHED);
                if (pools == null) {
                    Map<Integer, ExecutorService> newPools = new ConcurrentHashMap<>();
                    pool = ThreadPools.PoolFactory.createPool(ThreadPools.PoolFactory.TYPE_CACHED, Thread.NORM_PRIORITY);
                    newPools.put(Thread.NORM_PRIORITY, pool);
                    poolsByType.put(ThreadPools.PoolFactory.TYPE_CACHED, newPools);
                } else {
                    pool = pools.get(Thread.NORM_PRIORITY);
                    if (pool == null) {
                        pool = ThreadPools.PoolFactory.createPool(ThreadPools.PoolFactory.TYPE_CACHED, Thread.NORM_PRIORITY);
                        pools.put(Thread.NORM_PRIORITY, pool);
                    }
                }
            }
            // The fix runs off the calling thread; its getApplication call returns the app just
            // stored.
            pool.execute(task);
        } else {
            if (AppUtils.application.equals(application)) {
                return;
            }
            ActivityLifecycleTracker tracker = ActivityLifecycleTracker.INSTANCE;
            // Activities tracked under the old application are dropped before the callbacks move
            // to the new one.
            tracker.activityList.clear();
            AppUtils.application.unregisterActivityLifecycleCallbacks(tracker);
            AppUtils.application = application;
            application.registerActivityLifecycleCallbacks(tracker);
        }
    }

    /**
     * True for every method except exactly GET and HEAD. The match is case-sensitive, so "get"
     * counts as having a body, and a null method throws.
     */
    public static boolean hasRequestBody(String method) {
        return !method.equals("GET") && !method.equals("HEAD");
    }

    /**
     * Downloads XML from the app_update_url string resource and fills updateInfo from its version,
     * newota, force, url, md5, description and usediff elements, skipping other tags. When
     * external storage isn't mounted, no request is made and the current updateInfo is returned
     * unchanged.
     */
    public static UpdateInfo fetchUpdateInfo(Context context) {
        String url = context.getResources().getString(R.string.app_update_url);
        InputStream is = null;
        BufferedReader br = null;
        StringBuffer sb = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            HttpURLConnection connection = null;
            sb = new StringBuffer();
            try {
                URL myURL = new URL(url);
                connection = (HttpURLConnection) myURL.openConnection();
                is = connection.getInputStream();
                br = new BufferedReader(new InputStreamReader(is));
                String line = null;
                // Lines are joined without separators, which leaves XML markup intact but drops
                // line breaks inside element text.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                String myXml = sb.toString();
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(myXml));
                int currentEvent = parser.getEventType();
                // A new UpdateInfo replaces the shared one before parsing; a failure anywhere
                // leaves none, so the caller sees no offer.
                updateInfo = new UpdateInfo();
                for (; currentEvent != XmlPullParser.END_DOCUMENT; currentEvent = parser.next()) {
                    if (currentEvent == XmlPullParser.START_TAG) {
                        if ("version".equals(parser.getName())) {
                            // nextText returns the element's text and leaves the parser on the
                            // matching end tag, so the loop carries on after it.
                            updateInfo.version = parser.nextText();
                        } else if ("newota".equals(parser.getName())) {
                            updateInfo.newOta = parser.nextText();
                        } else if ("force".equals(parser.getName())) {
                            updateInfo.force = parser.nextText();
                        } else if ("url".equals(parser.getName())) {
                            updateInfo.url = parser.nextText();
                        } else if ("md5".equals(parser.getName())) {
                            updateInfo.md5 = parser.nextText();
                        } else if ("description".equals(parser.getName())) {
                            updateInfo.description = parser.nextText();
                        } else if ("usediff".equals(parser.getName())) {
                            updateInfo.useDiff = parser.nextText();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                updateInfo = null;
            } finally {
                try {
                    // Closing the reader also closes the connection input stream it wraps.
                    if (br != null) br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return updateInfo;
    }

    /**
     * Joins path and query with '?'; for example, path /list and query page=2 give /list?page=2. A
     * null query returns the path alone, while an empty query still appends '?'.
     */
    public static String buildUrlWithQuery(RequestUrl requestUrl) {
        String baseUrl = requestUrl.path();
        String query = requestUrl.query();
        return query != null ? baseUrl + '?' + query : baseUrl;
    }
}
