/*
 * Checks ServiceOffline's notification and its close action, and that starting playback in either
 * service stops the other. setUp creates the channel, grants the notification permission and
 * registers a 7000 ms duration for the first bundled asset only, then creates the offline service
 * and waits for its list. The tests play the first offline surah through the service itself, with
 * no activity involved.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;

import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.models.SurahItem;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.services.ServiceOffline;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.services.ServiceOnline;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.CountDownLatch;

/** The playing notification, its close button, one player stopping the other (keys 30/31). */
@RunWith(RobolectricTestRunner.class)
public class ServiceNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<ServiceOffline> offline;

    @Before
    public void setUp() throws Exception {
        // As MainActivity does once the permission is granted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The channel must exist before the service posts a notification to it.
        App.createNotifactionChannel(app);
        App.mediaPlayer = null;
        // A static that an earlier test may have left true; the close tests depend on its value.
        ServiceOffline.bound = false;
        App.getInstance().nameOfButtonClick = Utils.OFFLINE;
        // Each openFd gives a new descriptor: tell assets apart by offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AssetFileDescriptor afd = app.getAssets().openFd("offline/001.mp3");
        // Media info is keyed by the data source built from the descriptor (mapped to its offset),
        // offset and length, so only 001 gets a duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(),
                afd.getStartOffset(), afd.getLength()), new ShadowMediaPlayer.MediaInfo(7000, 0));
        afd.close();
        offline = Robolectric.buildService(ServiceOffline.class).create();
        // The service is created but not bound; its list arrives asynchronously.
        OnlinePlayerTest.waitFor(() -> ServiceOffline.mutablelist.getValue() != null);
    }

    @After
    public void tearDown() {
        offline.destroy();
    }

    private SurahItem playFirstOffline() {
        SurahItem surah = ServiceOffline.mutablelist.getValue().get(0);
        // play is called on the service instance directly, not through a screen.
        offline.get().play(surah);
        ShadowLooper.idleMainLooper();
        assertTrue(App.mediaPlayer.isPlaying());
        return surah;
    }

    private String notificationText() {
        // Reads the notification the service posted under id 11.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(11)
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void pausingMakesTheNotificationSayPaused() {
        SurahItem surah = playFirstOffline();
        // The text is the title plus the play state, and it is posted again on toggle.
        assertEquals(surah.title + " (playing)", notificationText());
        offline.get().toggle();
        assertFalse(App.mediaPlayer.isPlaying());
        assertEquals(surah.title + " (paused)", notificationText());
    }

    @Test
    public void closeButtonStopsTheServiceOnlyWhenUnbound() {
        playFirstOffline();
        // pClose targets the service, so its saved intent can be replayed through startCommand.
        assertTrue(shadowOf(ServiceOffline.pClose).isServiceIntent());
        Intent close = shadowOf(ServiceOffline.pClose).getSavedIntent();
        // While bound, the close intent leaves playback running and the service does not stop
        // itself.
        offline.bind().withIntent(close).startCommand(0, 0);
        assertFalse(shadowOf(offline.get()).isStoppedBySelf());
        assertTrue(App.mediaPlayer.isPlaying());
        // Once unbound, the same intent stops the service and releases App.mediaPlayer, leaving it
        // null.
        offline.unbind().withIntent(close).startCommand(0, 0);
        assertTrue(shadowOf(offline.get()).isStoppedBySelf());
        assertNull(App.mediaPlayer);
    }

    @Test
    public void playingOnePlayerStopsTheOther() throws Exception {
        playFirstOffline();
        // A latch already at zero makes the server answer at once.
        HttpServer server = OnlinePlayerTest.startServer(new CountDownLatch(0));
        ServiceController<ServiceOnline> online = Robolectric.buildService(ServiceOnline.class).create();
        try {
            OnlinePlayerTest.waitFor(() -> ServiceOnline.mutablelist != null
                    && ServiceOnline.mutablelist.getValue() != null);
            // Online play sends key 30: offline releases its player and stops.
            online.get().play(ServiceOnline.mutablelist.getValue().get(0));
            ShadowLooper.idleMainLooper();
            assertTrue(shadowOf(offline.get()).isStoppedBySelf());
            assertNull(App.mediaPlayer);
            // Waits until the stream really plays before starting offline playback.
            OnlinePlayerTest.waitFor(() -> ServiceOnline.exoPlayer.isPlaying());
            // Offline play sends key 31: online releases ExoPlayer and stops.
            playFirstOffline();
            assertTrue(shadowOf(online.get()).isStoppedBySelf());
            assertNull(ServiceOnline.exoPlayer);
        } finally {
            // Done even when a check fails, so the fixed port is free for the next test that
            // starts a server.
            online.destroy();
            server.stop(0);
        }
    }
}
