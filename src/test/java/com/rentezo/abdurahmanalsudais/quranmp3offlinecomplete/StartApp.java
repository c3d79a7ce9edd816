/*
 * Runs the real launch path: it starts androidx App Startup, opens SplashActivity with a launcher
 * intent and, over six simulated seconds, builds each activity that the current one starts. It
 * then prints the visible texts of the last activity and draws its window at 1080 by 1920 into a
 * PNG.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as the launcher does (README: the start command), not part of the test run:
 * launches SplashActivity, lets its timers run, follows the activities it starts, then prints the
 * activity shown with its visible texts and saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Robolectric does not create content providers by itself, so the startup provider is set
        // up by hand under the package name plus .androidx-startup.
        Robolectric.setupContentProvider(InitializationProvider.class,
                "com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.androidx-startup");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity shown = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Each second of looper time lets the splash timers fire; a start may be recorded on the
        // application or on the activity, so both are checked, and intents without a component are
        // skipped.
        for (int second = 0; second < 6; second++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) next = shadowOf(shown).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // The class named in the intent is loaded and built with that intent, and it
                // becomes the activity whose starts are checked next.
                shown = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            }
        }
        // Runs work posted during the last activity's setup.
        ShadowLooper.idleMainLooper();
        View root = shown.getWindow().getDecorView();
        System.out.println("Shown: " + shown.getClass().getSimpleName());
        printTexts(root);
        // Measured and laid out by hand, since no display gives the window a size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode on the class makes this draw real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        // Resolved against the working directory; if the target folder is missing, the stream
        // fails to open.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden view skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields are TextViews too, so their labels print; empty texts are
        // skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
