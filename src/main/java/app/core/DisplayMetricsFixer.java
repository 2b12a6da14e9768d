/*
 * Copies the system-wide horizontal DPI into the application's display metrics and into every
 * DisplayMetrics object held in fields of the system Resources object. The first run searches the
 * Resources class and its superclasses for such fields and caches them in AppUtils.displayFields.
 * Later runs only revisit the cached fields.
 */
package app.core;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DisplayMetricsFixer implements Runnable {
    @Override
    public void run() {
        Resources resources = Resources.getSystem();
        float xdpi = resources.getDisplayMetrics().xdpi;
        AppUtils.getApplication().getResources().getDisplayMetrics().xdpi = xdpi;

        if (AppUtils.displayFields == null) {
            AppUtils.displayFields = new ArrayList<>();
            Class<?> cls = resources.getClass();
            // Moves up one superclass per pass and stops at a class with no declared fields or
            // after Object.
            for (Field[] fields = cls.getDeclaredFields(); fields != null && fields.length > 0; fields = cls.getDeclaredFields()) {
                for (Field field : fields) {
                    // isAssignableFrom also accepts fields typed as a supertype such as Object;
                    // the cast inside the try then rejects values that aren't DisplayMetrics, so
                    // they are never cached.
                    if (field.getType().isAssignableFrom(DisplayMetrics.class)) {
                        field.setAccessible(true);
                        DisplayMetrics displayMetrics = null;
                        try {
                            displayMetrics = (DisplayMetrics) field.get(resources);
                        } catch (Exception e) {

                        }
                        if (displayMetrics != null) {
                            AppUtils.displayFields.add(field);
                            displayMetrics.xdpi = xdpi;
                        }
                    }

                }
                cls = cls.getSuperclass();
                if (cls == null) {
                    break;
                }
            }
        } else {
            for (Field field : AppUtils.displayFields) {
                try {
                    DisplayMetrics displayMetrics = (DisplayMetrics) field.get(resources);
                    if (displayMetrics != null) {
                        displayMetrics.xdpi = xdpi;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
