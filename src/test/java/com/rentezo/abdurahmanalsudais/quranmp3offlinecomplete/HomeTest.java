/*
 * Robolectric tests of the home screen. home() builds MainActivity and drains its startup work,
 * tap() clicks a row and returns the activity it started, and target() reduces that intent to a
 * class name or link. The tests check where each entry leads and that favorites stay closed until
 * a row exists. They also check that granting notification permission creates the channel, and
 * that the player menu opens settings showing the stored values, the about dialog and the share
 * chooser. The shadow application's started-activity queue is shared, so each check reads it right
 * after the action it tests.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import androidx.preference.ListPreference;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.activities.MainActivity;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.activities.PlayerOffline;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.activities.PlayerOnline;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.activities.PrefsFrag;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.activities.SettingsActivity;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.activities.WebViewActivity;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.database.DatabaseHelper;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.services.ServiceOffline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity home() {
        // setup drives create, start and resume, and idling the main looper runs anything they
        // posted before the assertions.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Emptying the started-activity queue here lets the first tap() read only its own intent.
        shadowOf(app).clearNextStartedActivities(); // the permission request
        return main;
    }

    private Intent tap(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.recyclerview);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so only
        // visible positions can be tapped.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        // Component intents give their class name and link intents their data string, so one
        // assertEquals fits both kinds.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    @Test
    public void homeEntriesOpenTheirScreens() {
        MainActivity main = home();
        assertEquals(PlayerOffline.class.getName(), target(tap(main, 0)));
        assertEquals(Utils.OFFLINE, App.getInstance().nameOfButtonClick);
        assertEquals(PlayerOnline.class.getName(), target(tap(main, 1)));
        Intent read = tap(main, 3);
        assertEquals(WebViewActivity.class.getName(), target(read));
        ActivityController<WebViewActivity> reader = Robolectric.buildActivity(WebViewActivity.class, read).setup();
        WebView web = reader.get().findViewById(R.id.webView);
        // The last loaded URL shows that WebFragment received the link through WebViewActivity's
        // "link" extra.
        assertEquals(Config.WEB_VIEW_LINK, shadowOf(web).getLastLoadedUrl());
        // Rotated, it still shows the one page.
        reader.recreate();
        // A single fragment after recreate means the restored fragment was not joined by a new
        // one.
        assertEquals(1, reader.get().getSupportFragmentManager().getFragments().size());
        assertEquals(Config.MORE_APPS_LINK, target(tap(main, 4)));
        Intent rate = tap(main, 5);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // No store app is present, yet the market: intent is the one recorded, because this
        // startActivity did not throw.
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());
    }

    @Test
    public void favoritesOpenOnlyWhenSomeAreSaved() {
        MainActivity main = home();
        // With an empty table no activity starts, so the queue gives null and only the toast
        // appears.
        assertNull(tap(main, 2));
        assertEquals(app.getString(R.string.toast_no_favorites), ShadowToast.getTextOfLatestToast());
        // Any saved row is enough; the same tap then opens the player with the favorite list name.
        new DatabaseHelper(app).addFavorite("offline/001.mp3", "A - B - C", "Description", "Offline");
        assertEquals(PlayerOffline.class.getName(), target(tap(main, 2)));
        assertEquals(Utils.FAVORITE, App.getInstance().nameOfButtonClick);
    }

    @Test
    public void grantingNotificationPermissionCreatesChannel() {
        MainActivity main = home();
        // The request is still recorded because home() only cleared started activities, not
        // permission requests.
        var request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The permission is not yet granted, so onCreate took the request branch and made no
        // channel.
        assertNull(manager.getNotificationChannel(App.CHANNEL_ID));
        // The grant is applied to the shadow first, as the system would, and then the result is
        // delivered by hand.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(manager.getNotificationChannel(App.CHANNEL_ID));
    }

    @Test
    public void playerMenuOpensSettingsAboutAndShare() {
        // Non-default values are stored, so seeing them in PrefsFrag shows it reads the same keys
        // as StorageUtils.
        StorageUtils storage = new StorageUtils(app);
        storage.setShuffle(true);
        storage.setRepeat(Consts.REPEAT_ALL);
        // Set as MainActivity.openOffline would set it before starting the player.
        App.getInstance().nameOfButtonClick = Utils.OFFLINE;
        // The menu does not need the service: leave it unbound (an unregistered bind connects a null binder).
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, ServiceOffline.class));
        PlayerOffline player = Robolectric.buildActivity(PlayerOffline.class).setup().get();
        ShadowLooper.idleMainLooper();

        shadowOf(player).clickMenuItem(R.id.item_settings);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), target(settings));
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        PrefsFrag prefs = (PrefsFrag) screen.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        assertTrue(((SwitchPreferenceCompat) prefs.findPreference("shuffle")).isChecked());
        // Repeat is compared as a String because the ListPreference holds string values.
        assertEquals(String.valueOf(storage.getRepeat()), ((ListPreference) prefs.findPreference("repeat")).getValue());

        shadowOf(player).clickMenuItem(R.id.item_about);
        var about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertEquals(app.getString(R.string.about_text), shadowOf(about).getMessage().toString());

        shadowOf(player).clickMenuItem(R.id.item_share);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT, and its text must
        // include the package name from the store link.
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));
    }
}
