/*
 * Runs the app headless under Robolectric with native graphics, so views draw into a real bitmap.
 * start sets up in a fixed order: server, storage, the activity, then connectivity. It waits until
 * a toast has been shown, then prints the visible texts and saves a PNG of the whole window.
 * printTexts walks the view tree depth first.
 */
package com.ixridex.master;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixridex.master.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The start: `mvn -B -q test -Dtest=Launch`. Starts the server stand-in, then MainActivity as the launcher would on a
 * TV-sized landscape screen, with storage mounted and the network reported up; prints the main screen's texts and
 * writes its picture to target/main-screen.png. Not one of the tests that `mvn test` runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class Launch {
    @Test
    public void start() throws Exception {
        TestSupport.startServer(RuntimeEnvironment.getApplication());
        TestSupport.mountStorage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Sent after setup, so it reaches an activity that has already been created.
        TestSupport.sendConnectivity(activity);
        // The wait's result is not checked; the toast text is printed below only when one exists.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        View root = activity.getWindow().getDecorView();
        System.out.println("Main screen:");
        printTexts(root);
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The bitmap takes the decor view's laid-out size; with the mdpi qualifier one dp is one
        // pixel, so the 1280x720 dp screen gives 1280x720 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/main-screen.png (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; a TextView subclass such as a Button is printed too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
