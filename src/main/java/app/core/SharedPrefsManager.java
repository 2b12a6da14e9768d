/*
 * Wraps the application's SharedPreferences for a given name and mode; instances is a static
 * name-keyed map of managers that the constructor doesn't fill.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ApplySharedPref")
public final class SharedPrefsManager {
    public SharedPreferences preferences;
    public static final Map<String, SharedPrefsManager> instances = new HashMap<>();

    public SharedPrefsManager(String name, int mode) {
        preferences = AppUtils.getApplication().getSharedPreferences(name, mode);
    }
}
