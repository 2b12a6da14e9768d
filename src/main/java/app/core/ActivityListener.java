/*
 * Interface with two callbacks, each taking an Activity: one for attach and one for detach.
 */
package app.core;

import android.app.Activity;

public interface ActivityListener {
    void onAttached(Activity activity);

    void onDetached(Activity activity);
}
