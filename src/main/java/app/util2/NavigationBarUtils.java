/*
 * Static, stateless helpers. One asks the framework whether it shows an on-screen navigation bar.
 * The other switches a window's decor view into or out of sticky immersive mode through system UI
 * visibility flags.
 */
package app.util2;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;

/**
 * Navigation bar helpers for the player screens.
 */
public class NavigationBarUtils {

    /**
     * True when the system shows an on-screen navigation bar (the framework's
     * config_showNavigationBar); false when the device has none or the setting cannot be read.
     */
    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the resource does not exist. The id > 0 test then yields
        // false without calling getBoolean.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    /**
     * Immersive mode hides the navigation and status bars; a swipe from the edge shows them for a
     * moment. Turning it off shows both bars again.
     */
    public static void setImmersiveMode(Window window, boolean immersive) {
        View decorView = window.getDecorView();
        if (immersive) {
            // The LAYOUT_ flags lay the content out as if the bars were hidden, so the content
            // does not move when a swipe brings the bars back.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            // SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every flag set above, including the
            // layout flags.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }
}
