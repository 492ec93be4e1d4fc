/*
 * Brings the app up in Robolectric on a 360×640 dp xhdpi screen and captures it. The launcher
 * activity is created first; if it finishes itself and starts another activity, that next activity
 * is built from the recorded intent, and otherwise the launcher is brought fully up. The window's
 * decor view is then drawn into a bitmap, and its texts are printed by a depth-first walk, so they
 * come out in layout order.
 */
package com.syvefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the program as its user does (README, "Start"): the web API stand-in, then the launcher
 * activity and the screen it opens; saves a picture of that screen as target/screen.png and prints
 * the texts shown. Not a test: surefire runs it only when asked with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("Web API stand-in: " + Host.base());
        // Only create() runs here. A launcher that forwards to another screen does so from
        // onCreate, by starting an activity and finishing, and that has to be checked before
        // moving the launcher further through its lifecycle.
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).create();
        Activity activity = launcher.get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Both conditions must hold. Robolectric only records the started intent, so the next
        // activity is built by hand: its class comes from the intent's component, and setup() runs
        // it from create to visible. asSubclass fails if that class is not an Activity.
        if (activity.isFinishing() && next != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } else {
            launcher.start().postCreate(null).resume().visible();
        }
        Host.waitFor(() -> true);
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size: 360 and 640 dp at xhdpi's factor of 2
        // give 720×1280 pixels when the decor fills the screen, at 4 bytes a pixel in ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getName() + " (target/screen.png)");
        printTexts(screen);
    }

    /**
     * A TextView, including subclasses such as Button, is printed only when it and all its
     * ancestors are visible and its text is non-empty. A TextView is never a ViewGroup, so only
     * groups are recursed into. A hidden label prints nothing.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
