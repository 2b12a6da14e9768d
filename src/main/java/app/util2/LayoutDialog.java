/*
 * A Dialog that receives its theme through the super constructor and sets the given layout
 * resource as its content at once, so it is ready to show after construction.
 */
package app.util2;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog whose whole content is one layout, shown with the given theme (the progress dialog of
 * MainActivity and AppUtils).
 */
public class LayoutDialog extends Dialog {

    public LayoutDialog(Context context, int layout, int theme) {
        super(context, theme);
        setContentView(layout);
    }
}
