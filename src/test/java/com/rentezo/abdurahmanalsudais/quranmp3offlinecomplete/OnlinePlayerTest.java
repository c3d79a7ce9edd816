/*
 * Tests the streaming player, PlayerOnline bound to ServiceOnline, playing surahs over HTTP from a
 * local server that returns the bundled offline MP3 files. The server holds every request until
 * the serve latch opens, so a test can see buffering before any data arrives. setUp registers a
 * fake audio/mpeg codec so ExoPlayer finds a decoder under Robolectric. startServer and waitFor
 * are static so OfflinePlayerTest and ServiceNotificationTest can reuse them; the server listens
 * on a fixed port, so each test stops it in tearDown before the next one starts another.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.activities.PlayerOnline;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.ads.IntertestialAdManager;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.services.ServiceOnline;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The online player (PlayerOnline + ServiceOnline) streaming from the loopback recitation server. */
@RunWith(RobolectricTestRunner.class)
public class OnlinePlayerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays closed until a test counts it down; tearDown always opens it.
     */
    private final CountDownLatch serve = new CountDownLatch(1);
    private HttpServer server;
    private ServiceController<ServiceOnline> service;
    private ActivityController<PlayerOnline> player;

    /** online/playlist.json's server; answers once serve opens. */
    static HttpServer startServer(CountDownLatch serve) throws Exception {
        // The fixed loopback port must match the URLs in the online playlist; if the port is still
        // bound from an earlier server, create throws.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/", exchange -> {
            try {
                // Each request blocks here until the latch opens or 20 seconds pass.
                serve.await(20, TimeUnit.SECONDS);
                // The request path maps onto the offline assets folder, so /001.mp3 serves
                // src/main/assets/offline/001.mp3, resolved against the working directory.
                byte[] mp3 = Files.readAllBytes(Paths.get("src/main/assets/offline" + exchange.getRequestURI().getPath()));
                exchange.sendResponseHeaders(200, mp3.length);
                exchange.getResponseBody().write(mp3);
                exchange.close();
            } catch (Exception e) {
                // Any failure, such as a missing file, answers 404 with no body, which -1 signals.
                exchange.sendResponseHeaders(404, -1);
            }
        });
        server.start();
        return server;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds, each advancing the main looper 10 ms and sleeping 5 ms of real time
        // for player and server threads; the final assert fails the test if the condition never
        // held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        IntertestialAdManager.mInterstitialAd = null;
        IntertestialAdManager.Ads_count = 0;
        server = startServer(serve);
        // Decoder lookups are cached across tests, so the cache is cleared for the codec added
        // below to be found.
        MediaCodecUtil.clearDecoderInfoCache();
        // Registered under the same name the decoder below is added with, so the codec list entry
        // and the shadow decoder match.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.mp3.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat("audio/mpeg", 22050, 1)).build())
                .build());
        // 576 mono 16-bit samples a frame.
        ShadowMediaCodec.addDecoder("test.mp3.decoder", new ShadowMediaCodec.CodecConfig(4096, 4096,
                (in, out) -> out.put(new byte[1152])));
        // As MainActivity does before opening the online player.
        App.getInstance().nameOfButtonClick = "online";
        // onStart binds with BIND_AUTO_CREATE: the service is made then, after onCreate.
        player = Robolectric.buildActivity(PlayerOnline.class).create();
        // The service is built here only to hand its binder to the activity's bind.
        service = Robolectric.buildService(ServiceOnline.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceOnline.class),
                service.get().onBind(null));
        // start binds, and the registered binder connects at once; the wait below needs the
        // playlist's first row laid out.
        player.start().resume().visible();
        RecyclerView list = player.get().findViewById(R.id.recyclerview);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
    }

    @After
    public void tearDown() {
        // The activity is torn down first, then the service.
        player.pause().stop().destroy();
        service.destroy();
        // Opening the latch releases any request still blocked in the handler; stop(0) does not
        // wait for open exchanges.
        serve.countDown();
        server.stop(0);
    }

    private void tapFirstSurah() {
        RecyclerView list = player.get().findViewById(R.id.recyclerview);
        // The click goes to root_layout, the row's clickable child, not to itemView.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.root_layout).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tappingASurahStreamsItWithTheProgressBarWhileBuffering() throws Exception {
        ProgressBar progressBar = player.get().findViewById(R.id.progressBar);
        tapFirstSurah();
        // The latch is still closed, so no data has arrived; the player is buffering and the
        // progress bar shows.
        assertEquals(Player.STATE_BUFFERING, ServiceOnline.exoPlayer.getPlaybackState());
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        // Opening the latch lets the stream load; once it is ready, the bar hides.
        serve.countDown();
        waitFor(() -> ServiceOnline.exoPlayer.getPlaybackState() == Player.STATE_READY);
        assertTrue(ServiceOnline.exoPlayer.isPlaying());
        assertEquals("http://127.0.0.1:8765/001.mp3",
                ServiceOnline.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(View.GONE, progressBar.getVisibility());

        // Bound again after an unbind, the service keeps one once-a-second progress loop.
        service.get().onUnbind(null);
        service.get().onBind(null);
        int[] updates = {0};
        // observeForever delivers the current value at once, then each tick adds one: a single
        // loop over 3000 ms gives about 1 + 3 = 4 calls, while two loops would roughly double
        // that.
        ServiceOnline.timeTotal.observeForever(value -> updates[0]++);
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertTrue("updates: " + updates[0], updates[0] <= 4);

        // Stop pauses and rewinds; stopping again while paused does not start it.
        shadowOf(player.get()).clickMenuItem(R.id.item_stop);
        assertFalse(ServiceOnline.exoPlayer.getPlayWhenReady());
        shadowOf(player.get()).clickMenuItem(R.id.item_stop);
        assertFalse(ServiceOnline.exoPlayer.getPlayWhenReady());
        assertTrue(ServiceOnline.exoPlayer.getCurrentPosition() < 1000);
    }

    @Test
    public void longPressSharesTheBundledCopyAndKeepsTheRingtone() throws Exception {
        RecyclerView list = player.get().findViewById(R.id.recyclerview);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.root_layout).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener choose = shadowOf(popup).getOnMenuItemClickListener();
        choose.onMenuItemClick(popup.getMenu().findItem(R.id.item_set_ring));
        File ringtone = new File(app.getExternalFilesDir(null), "001.mp3");
        assertEquals(Uri.fromFile(ringtone).toString(),
                Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));

        OfflinePlayerTest.forgetProviderFolders();
        choose.onMenuItemClick(popup.getMenu().findItem(R.id.item_share));
        Intent chooser = shadowOf(player.get()).getNextStartedActivity();
        OfflinePlayerTest.assertSharedAsAudioThroughProvider(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
        assertTrue("the ringtone's file stays", ringtone.exists());
    }

    @Test
    public void withoutANetworkTappingASurahShowsTheDialogAndPlaysNothing() {
        // With no active network, the player shows the dialog instead of preparing a stream.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tapFirstSurah();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.no_connection), shadowOf(dialog).getMessage().toString());
        // Nothing was queued: the player stays idle with no media items.
        assertEquals(Player.STATE_IDLE, ServiceOnline.exoPlayer.getPlaybackState());
        assertEquals(0, ServiceOnline.exoPlayer.getMediaItemCount());
    }

    @Test
    public void atTheEndRepeatOneReplaysTheSurahAndRepeatAllMovesOn() throws Exception {
        StorageUtils storage = new StorageUtils(app);
        // 2 is repeat one in StorageUtils, as the offline test's icons show.
        storage.setRepeat(2);
        // Opened before the tap so the surah streams straight through to its end.
        serve.countDown();
        List<Integer> states = new ArrayList<>();
        // Records every playback state so the end and the restart can be checked afterwards.
        ServiceOnline.exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                states.add(state);
            }
        });
        tapFirstSurah();
        waitFor(() -> states.contains(Player.STATE_ENDED));
        // Repeat one: from the end back to the start, playing again.
        waitFor(() -> states.get(states.size() - 1) == Player.STATE_READY);
        assertTrue(ServiceOnline.exoPlayer.isPlaying());
        assertTrue(ServiceOnline.exoPlayer.getCurrentPosition() < 1000);

        // Repeat all: the next surah follows.
        storage.setRepeat(3);
        // Cleared so the waits below see only states from the second run.
        states.clear();
        waitFor(() -> states.contains(Player.STATE_ENDED));
        waitFor(() -> ServiceOnline.exoPlayer.isPlaying());
        assertEquals("http://127.0.0.1:8765/002.mp3",
                ServiceOnline.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString());
    }
}
