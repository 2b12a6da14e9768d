/*
 * Records every activity the app creates and drops it when the activity is destroyed, so
 * activityList holds the live activities, oldest first. Only onActivityCreated and
 * onActivityDestroyed change the list; the other lifecycle callbacks do nothing. Because the list
 * is a CopyOnWriteArrayList, code can iterate it while callbacks add or remove entries: each
 * iteration sees a snapshot and never throws ConcurrentModificationException. getActivityThread is
 * a separate helper that reaches the framework's activity thread by reflection.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the activities that are alive, in creation order. AppUtils.setApplication registers the
 * single instance on the application it stores.
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Created eagerly; the private constructor keeps it the only instance.
     */
    public static final ActivityLifecycleTracker INSTANCE = new ActivityLifecycleTracker();

    public final List<Activity> activityList = new CopyOnWriteArrayList<>();

    private ActivityLifecycleTracker() {
    }

    /**
     * The process's current android.app.ActivityThread, read by reflection; null when it cannot
     * be read.
     */
    public Object getActivityThread() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            // currentActivityThread is static, so invoke gets a null receiver; any reflection
            // failure falls into the catch below.
            return activityThreadClass.getMethod("currentActivityThread").invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityList.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityList.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only creation and destruction change the list.
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only creation and destruction change the list.
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only creation and destruction change the list.
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Only creation and destruction change the list.
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Only creation and destruction change the list.
    }
}
