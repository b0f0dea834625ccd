/*
 * Launches the activity the manifest names as launcher and runs the work pending on the main
 * looper. It then prints the visible, non-empty texts depth-first, lists each activity that was
 * started, and draws the window into a PNG. Native graphics mode makes the drawing produce real
 * pixels for that image.
 */
package com.apps.ips.randomstudent2trial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (not part of the test run): opens the launcher activity as Android would, with the
 * stand-ins in place, prints the texts on screen and saves target/start.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Installed before the launcher activity is built, so it is in place from the screen's
        // first lifecycle call.
        localserver.LocalHttps.install();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Idling runs the tasks posted during setup, so the printed texts and the image show the
        // screen after them.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + screen.getTitle());
        print(screen.getWindow().getDecorView());
        // Each read removes an intent from the application's queue, and the loop ends once the
        // queue is empty.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            System.out.println("== then started: " + next);
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws if the width or
        // height is 0.
        Bitmap png = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(png));
        // The image goes to the folder named by the buildDir system property, or to "target" when
        // that property is not set.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("buildDir", "target") + "/start.png")) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void print(View view) {
        // Returning here skips the whole subtree, so texts inside an invisible or gone parent are
        // never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
