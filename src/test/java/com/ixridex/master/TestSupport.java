/*
 * Helpers shared by the Robolectric tests: they start IptvServer at the server_head address, set
 * up the host's state and drive the main looper. The app posts its results to the main looper, so
 * callers idle it before they check views: idle, idleFor, or waitFor when the work runs on other
 * threads.
 */
package com.ixridex.master;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import iptvserver.IptvServer;

/** What the tests and the start share: the server stand-in, the host's state and waiting on the main looper. */
public final class TestSupport {
    /**
     * Holds static helpers only and is never created.
     */
    private TestSupport() {
    }

    /** Starts (or reuses) the server stand-in at the address of the server_head setting. */
    public static IptvServer startServer(Context context) throws Exception {
        return IptvServer.start(context.getString(R.string.server_head));
    }

    /** The host's own state, as a device would have it: storage mounted. */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** What the system sends when the network comes up. */
    public static void sendConnectivity(Context context) {
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling here delivers the broadcast to its receivers before this method returns.
        idle();
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets main-looper time pass, running what falls due. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds (worker threads post to it), at most 10 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        // The deadline uses wall-clock time because the awaited work runs on real threads.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The sleep gives worker threads time to post. On interrupt the flag is restored
                // and the wait gives up with false.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // A final idle and check catch a result that was posted during the last sleep.
        idle();
        return condition.getAsBoolean();
    }
}
