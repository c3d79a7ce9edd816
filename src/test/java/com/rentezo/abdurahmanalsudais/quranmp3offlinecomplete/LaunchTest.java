/*
 * Robolectric tests of app start-up, driven by a paused main looper so delayed posts fire at exact
 * times. They pin the splash timing, the first-launch flag, the home row titles, and forwarding of
 * push extras to NotificationActivity only after the first launch. A final test covers the
 * app-open ad shown on return to the foreground. Started intents are read in order from the shadow
 * application's queue through nextStarted.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleInitializer;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;

import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.activities.MainActivity;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.activities.NotificationActivity;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running every task due within that window.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static String name(Intent intent) {
        // Precondition: the intent names a component, since getComponent is null for link-only
        // intents.
        return intent.getComponent().getClassName();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void launchOpensHomeAfterSplashAndRecordsFirstLaunch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        // At 2400 ms nothing has started and the flag is still set. 100 ms later, at 2500, home
        // starts and the flag is cleared in the same step.
        idle(2400);
        assertNull(nextStarted());
        assertTrue(new StorageUtils(app).isFirstLaunch());
        idle(100);
        Intent home = nextStarted();
        assertEquals(MainActivity.class.getName(), name(home));
        assertFalse(new StorageUtils(app).isFirstLaunch());
        // The splash is not finished when it starts home; it is finishing by 3000 ms.
        assertFalse(splash.isFinishing());
        idle(500);
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(R.id.recyclerview);
        List<String> titles = new ArrayList<>();
        // Only children that are actually laid out are read, so this also shows all six rows fit.
        for (int i = 0; i < list.getChildCount(); i++) titles.add(text(list.getChildAt(i), R.id.tvTitle));
        assertEquals(List.of("Offline", "Online", "Favorites", "Read", "More apps", "Rate"), titles);
    }

    @Test
    public void pushLaunchAfterFirstLaunchOpensMessageAtFiveSeconds() throws Exception {
        // Clearing the first-launch flag is what lets the push extras through; the test below
        // shows them ignored otherwise.
        new StorageUtils(app).setFirstLaunch(false);
        // A local file URI lets the photo download run without a network. The path is relative to
        // the directory the tests run in.
        String photo = new File("src/main/res/drawable/notif_bg.png").toURI().toString();
        Intent launch = launcher().putExtra("title_text", "News").putExtra("body_text", "Body text")
                .putExtra("photo_link", photo).putExtra("button_text", "Open page")
                .putExtra("visit_link", "https://example.org/page");
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        idle(4900);
        assertEquals(MainActivity.class.getName(), name(nextStarted()));
        // Home has started by 4900 ms, but the message must not appear before 5000.
        assertNull(nextStarted());
        idle(100);
        Intent message = nextStarted();
        assertEquals(NotificationActivity.class.getName(), name(message));

        Activity shown = Robolectric.buildActivity(NotificationActivity.class, message).setup().get();
        View root = shown.getWindow().getDecorView();
        assertEquals("News", text(root, R.id.tvTitle));
        assertEquals("Body text", text(root, R.id.tvBody));
        ImageView ivPhoto = shown.findViewById(R.id.ivPhoto);
        // The photo thread really runs, so the test sleeps and then idles the looper to apply the
        // posted bitmap, up to 50 times 100 ms.
        for (int i = 0; i < 50 && ivPhoto.getDrawable() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(ivPhoto.getDrawable());
        assertEquals("Open page", text(root, R.id.btnVisit));
        root.findViewById(R.id.btnVisit).performClick();
        Intent visit = nextStarted();
        assertEquals(Intent.ACTION_VIEW, visit.getAction());
        assertEquals("https://example.org/page", visit.getDataString());
    }

    @Test
    public void pushExtrasAreIgnoredOnFirstLaunch() {
        Intent launch = launcher().putExtra("title_text", "News").putExtra("body_text", "Body");
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // 6000 ms passes the 5000 ms mark where a message would start, yet only home is queued.
        idle(6000);
        assertEquals(MainActivity.class.getName(), name(nextStarted()));
        assertNull(nextStarted());
    }

    @Test
    public void appOpenAdShowsWhenAppReturnsToForeground() {
        // The startup singletons outlive each test's App (all test classes share one sandbox).
        boolean ranBefore = ProcessLifecycleOwner.get().getLifecycle().getCurrentState() != Lifecycle.State.INITIALIZED;
        // Setting up the startup provider runs the androidx.startup initializers for this test's
        // App.
        Robolectric.setupContentProvider(InitializationProvider.class,
                "com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.androidx-startup");
        // If an earlier test already moved the process lifecycle past INITIALIZED, its initializer
        // is called again by hand with this test's App.
        if (ranBefore) new ProcessLifecycleInitializer().create(app);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // ProcessLifecycleOwner reports the background only after a short delay, which the
        // one-second idle covers.
        home.pause().stop();
        idle(1000);
        // Restarting brings the app back to the foreground, the moment the ad is expected to show.
        home.restart().resume();
        ShadowLooper.idleMainLooper();
        // Back to the background, so the next test's App gets no onStart inside its onCreate.
        home.pause().stop().destroy();
        idle(1000);
        // The ad manager's log lines under the AppOpenAdManager tag are the only signal checked,
        // for both showing and dismissing.
        List<String> logs = ShadowLog.getLogsForTag("AppOpenAdManager").stream().map(i -> i.msg).collect(Collectors.toList());
        assertTrue(logs.toString(), logs.contains("Will show ad."));
        assertTrue(logs.toString(), logs.contains("onAdDismissedFullScreenContent."));
    }
}
