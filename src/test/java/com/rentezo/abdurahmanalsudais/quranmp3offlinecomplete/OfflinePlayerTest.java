/*
 * Drives the offline player screen under Robolectric against a real ServiceOffline, covering
 * playback, the seek bar and times, repeat and shuffle, search, favorites, ringtone and share,
 * restoring the last surah, and the interstitial ad. Before each test, setUp makes every
 * MediaPlayer source report a 7000 ms duration, clears the static ad and player state in
 * IntertestialAdManager and App, and opens the player through open. Tests share state through
 * statics of ServiceOffline and App, so open nulls the service's LiveData fields before it builds
 * a new service. OnlinePlayerTest reuses the two static helpers here for the same share checks.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.activities.PlayerOffline;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.ads.IntertestialAdManager;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.database.DatabaseHelper;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.services.ServiceOffline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The offline player (PlayerOffline bound to ServiceOffline) as the home screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePlayerTest {
    private Application app;
    /**
     * Kept so a test can drive the activity through pause, stop and destroy after its checks.
     */
    private ActivityController<PlayerOffline> playerController;
    private PlayerOffline player;
    /**
     * The surah list; the helpers below read rows from it by adapter position.
     */
    private RecyclerView list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every data source reports a 7000 ms duration with no preparation delay, so playback can
        // start at once and the seek bar and time checks have a fixed total of 00:07.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(7000, 0));
        // These statics outlive a test, so they are reset here; otherwise a count or shown flag
        // left by an earlier test would decide whether the next action shows an ad.
        IntertestialAdManager.Ads_count = 0;
        IntertestialAdManager.mInterstitialAd = null;
        IntertestialAdManager.adShown = false;
        // With no player and state 0, the first tap has to create a fresh MediaPlayer.
        App.mediaPlayer = null;
        App.STATE = 0;
        open(Utils.OFFLINE);
    }

    /** Starts the service and the player afresh (as after a restart) and waits for the list. */
    private void open(String button) {
        // The button name picks which list the service publishes, for example the full offline
        // list or the saved favorites.
        App.getInstance().nameOfButtonClick = button;
        // Nulling these statics makes the new service create its LiveData afresh, so observers
        // never see the previous test's list, selection or times; selectedPosition goes back to -1
        // so later assertions on it reflect only the new service.
        ServiceOffline.mutablelist = null;
        ServiceOffline.selectedSurahMut = null;
        ServiceOffline.playWhenReady = null;
        ServiceOffline.timeElapsed = null;
        ServiceOffline.timeTotal = null;
        ServiceOffline.handler = null;
        ServiceOffline.selectedPosition = -1;
        ServiceOffline service = Robolectric.buildService(ServiceOffline.class).create().get();
        // Registering this binder for the service's component makes the activity's bindService
        // connect to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ServiceOffline.class), service.onBind(null));
        // setup runs create, start, resume and visible, so the activity has asked to bind by the
        // time the loop below polls.
        playerController = Robolectric.buildActivity(PlayerOffline.class).setup();
        player = playerController.get();
        list = player.findViewById(R.id.recyclerview);
        // The list can arrive only after both main-looper work and real time pass, so each of up
        // to 100 rounds advances the looper clock 10 ms and sleeps 10 ms; if no row is laid out by
        // then, the assertion fails the test.
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            sleep(10);
        }
        assertTrue("list shown", list.getChildCount() > 0);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Wrapped so callers need not declare InterruptedException.
            throw new RuntimeException(e);
        }
    }

    private View row(int position) {
        // Running pending looper work first lets the RecyclerView lay out and bind the holder; a
        // position with no holder gives null here and a NullPointerException.
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowTitle(int position) {
        return ((TextView) row(position).findViewById(R.id.tv_title)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /** The header's title (rows use the same view id). */
    private String headerTitle() {
        // findViewById returns the first match in the tree, so the search starts at llTitle to
        // skip any row's tv_title.
        return ((TextView) player.findViewById(R.id.llTitle).findViewById(R.id.tv_title)).getText().toString();
    }

    private int icon(int id) {
        // Compares by the drawable resource the ImageView was last set from, which is how the
        // tests check the repeat, shuffle and heart states.
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void tap(int position) {
        // The click's effects are posted, so the looper is idled to let playback start before the
        // caller asserts.
        row(position).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private String current() {
        // Throws NullPointerException if the service has not yet published a selection.
        return ServiceOffline.selectedSurahMut.getValue().file;
    }

    @Test
    public void tappingSurahPlaysAssetAndShowsHeaderAndTimes() {
        // The bundled list has three rows; positions 0, 1 and 2 play 001, 002 and 003 in the tests
        // below.
        assertEquals(3, list.getAdapter().getItemCount());
        tap(1);
        assertTrue(App.mediaPlayer.isPlaying());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(App.mediaPlayer).getState());
        assertEquals("002.mp3", current());
        assertEquals("002\nAl-Baqarah\nThe Cow", headerTitle());
        assertEquals("Surah 2, 286 verses. Stand-in audio: a 7 second tone.", text(R.id.tvDis));
        // After 2000 ms of looper time the progress loop has run, so progress is at least 1000,
        // and the max equals the 7000 ms duration, shown as 00:07.
        idle(2000);
        SeekBar seekBar = player.findViewById(R.id.seekbar);
        assertEquals(7000, seekBar.getMax());
        assertTrue(seekBar.getProgress() >= 1000);
        assertEquals("00:07", text(R.id.tv_time_total));
        // The elapsed text must come from the same formatter applied to the seek bar's progress.
        assertEquals(Utils.format((long) seekBar.getProgress()), text(R.id.tv_time_elapsed));

        // Stop pauses and rewinds; stopping again while paused does not start it.
        shadowOf(player).clickMenuItem(R.id.item_stop);
        // idle(0) runs only tasks already due, which is where the stop's pause and rewind land.
        idle(0);
        assertFalse(App.mediaPlayer.isPlaying());
        assertEquals(0, App.mediaPlayer.getCurrentPosition());
        // A second stop checks that stop does not toggle a paused player back on.
        shadowOf(player).clickMenuItem(R.id.item_stop);
        idle(0);
        assertFalse(App.mediaPlayer.isPlaying());
        assertEquals(0, App.mediaPlayer.getCurrentPosition());

        // Leaving the screen lets its connection to the service go.
        playerController.pause().stop().destroy();
        // Exactly one ServiceConnection is unbound, so destroy gives up the binding the activity
        // took when it started.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void repeatAndShuffleButtonsAreStoredAndApplyAtTheEnd() {
        // Reads the stored values the buttons write, so each click is checked in storage as well
        // as in the icon.
        StorageUtils storage = new StorageUtils(app);
        View repeat = player.findViewById(R.id.btn_repeat);
        assertEquals(R.drawable.ic_repeat_none, icon(R.id.btn_repeat));
        // Repeat cycles 1, 3, 2 and back to 1, shown as none, all and one; shuffle toggles between
        // true and false.
        repeat.performClick();
        assertEquals(3, storage.getRepeat());
        assertEquals(R.drawable.ic_repeat_all, icon(R.id.btn_repeat));
        repeat.performClick();
        assertEquals(2, storage.getRepeat());
        assertEquals(R.drawable.ic_repeat_one, icon(R.id.btn_repeat));
        View shuffle = player.findViewById(R.id.btn_shuffle);
        shuffle.performClick();
        assertTrue(storage.getShuffle());
        assertEquals(R.drawable.ic_shuffle_enabled, icon(R.id.btn_shuffle));
        shuffle.performClick();
        assertFalse(storage.getShuffle());
        assertEquals(R.drawable.ic_shuffle_disabled, icon(R.id.btn_shuffle));

        // Repeat one: the surah ends (10 ms after the seek) between two checks of the update
        // loop, which then replays it.
        tap(0);
        // Within the 1000 ms idle the end comes at 10 ms, so the replayed run has under 1000 ms on
        // its clock when checked.
        App.mediaPlayer.seekTo(6990);
        idle(1000);
        assertTrue(App.mediaPlayer.isPlaying());
        assertTrue(App.mediaPlayer.getCurrentPosition() < 1000);
        assertEquals("001.mp3", current());
        // The check lands while the last half second still plays: it carries on from the start.
        App.mediaPlayer.seekTo(6600);
        // From 6600 the end is 400 ms away, so at most 1600 ms of the replay fits in the 2000 ms
        // idle; the bound of 2500 leaves room for the loop's check interval.
        idle(2000);
        assertTrue(App.mediaPlayer.isPlaying());
        assertTrue(App.mediaPlayer.getCurrentPosition() < 2500);
        assertEquals("001.mp3", current());

        // Repeat all: moves on to the next surah.
        repeat.performClick();
        repeat.performClick();
        assertEquals(3, storage.getRepeat());
        App.mediaPlayer.seekTo(6990);
        idle(1000);
        // With repeat all, the end of 001 selects and plays the next row's file, 002.
        assertEquals("002.mp3", current());
        assertTrue(App.mediaPlayer.isPlaying());
        // Two more clicks go from all through one back to none, completing the cycle.
        repeat.performClick();
        repeat.performClick();
        assertEquals(1, storage.getRepeat());
        assertEquals(R.drawable.ic_repeat_none, icon(R.id.btn_repeat));
    }

    @Test
    public void searchFiltersByTitle() {
        TextView search = player.findViewById(R.id.etSearch);
        // Lower-case baqarah finds Al-Baqarah, and the row shows the full title with its parts
        // joined by dashes.
        search.setText("baqarah");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("002 - Al-Baqarah - The Cow", rowTitle(0));
        // An empty query brings back all three rows.
        search.setText("");
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void heartsKeepFavoritesAndFavoritesListTagsThem() throws Exception {
        DatabaseHelper db = new DatabaseHelper(app);
        // With none saved and nothing played, the service publishes an empty list.
        App.getInstance().surahItem = null;
        App.getInstance().nameOfButtonClick = Utils.FAVORITE;
        ServiceOffline.mutablelist = null;
        // Created without binding or a screen, only to see what the service publishes for an empty
        // favorites table.
        Robolectric.buildService(ServiceOffline.class).create();
        OnlinePlayerTest.waitFor(() -> ServiceOffline.mutablelist.getValue() != null);
        assertTrue(ServiceOffline.mutablelist.getValue().isEmpty());

        View like = player.findViewById(R.id.ivLike);
        // The player's heart acts on the selected surah, which with nothing played is 001; a
        // second click removes it and the icon follows.
        like.performClick();
        assertTrue(db.isFavorite("001.mp3"));
        assertEquals(R.drawable.ic_like, icon(R.id.ivLike));
        like.performClick();
        assertFalse(db.isFavorite("001.mp3"));
        assertEquals(R.drawable.ic_unlike, icon(R.id.ivLike));
        // A row's own heart adds that row's file, here position 2, which is 003.
        row(2).findViewById(R.id.ivLike).performClick();
        assertTrue(db.isFavorite("003.mp3"));
        // As PlayerOnline's heart stores a streamed surah.
        db.addFavorite("http://127.0.0.1:8765/001.mp3", "001 - Al-Fatiha - The Opening", "d", "URI");
        // A row with a two-part title and no type.
        db.addFavorite("002.mp3", "002 - Al-Baqarah", "Surah 2", null);

        App.getInstance().surahItem = null;
        // Reopening with the favorites button lists the three saved rows: 003, the streamed 001,
        // and 002.
        open(Utils.FAVORITE);
        assertEquals(3, list.getAdapter().getItemCount());
        // The test does not rely on the order of the first two rows, so it searches their joined
        // titles; the suffix follows the stored type, with URI giving Online and null giving
        // Offline.
        String rows = rowTitle(0) + "|" + rowTitle(1) + "|" + rowTitle(2);
        assertTrue(rows, rows.contains("003 - Al-Imran - The Family of Imran (Offline)"));
        assertTrue(rows, rows.contains("001 - Al-Fatiha - The Opening (Online)"));
        assertEquals("002 - Al-Baqarah (Offline)", rowTitle(2));
        tap(2);
        assertTrue(App.mediaPlayer.isPlaying());
        // A two-part title leaves the header's third line empty, so the text ends in a newline.
        assertEquals("002\nAl-Baqarah\n", headerTitle());
    }

    @Test
    public void longPressSetsRingtoneAndShares() throws Exception {
        // Long press opens a popup; its listener is then called directly with each item instead of
        // tapping the menu.
        row(0).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(popup);
        PopupMenu.OnMenuItemClickListener choose = shadowOf(popup).getOnMenuItemClickListener();
        choose.onMenuItemClick(popup.getMenu().findItem(R.id.item_set_ring));
        // Setting the ringtone copies the asset into the app's external files folder and stores
        // that file's URI in the system ringtone setting.
        File copy = new File(app.getExternalFilesDir(null), "001.mp3");
        assertEquals(28212, copy.length());
        assertEquals(android.net.Uri.fromFile(copy).toString(),
                Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));

        forgetProviderFolders();
        choose.onMenuItemClick(popup.getMenu().findItem(R.id.item_share));
        // Share starts a chooser that wraps an ACTION_SEND intent, which the shared helper checks.
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertSharedAsAudioThroughProvider(send);
        // Sharing must not remove the copy that the ringtone setting points to.
        assertTrue("the ringtone's file stays", copy.exists());
    }

    /** FileProvider keeps the folders it read once per process; here each test has its own. */
    static void forgetProviderFolders() throws Exception {
        // If the field is renamed, getDeclaredField throws and the calling test fails.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** A share that other apps can read: a content URI of the app's provider, typed audio. */
    static void assertSharedAsAudioThroughProvider(Intent send) {
        android.net.Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".fileprovider", stream.getAuthority());
        assertEquals("audio/mpeg", send.getType());
        // The read-grant flag is tested by masking, since other flags may be set as well.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void lastPlayedSurahIsSelectedWhenServiceStartsAgain() {
        // Playing position 2 makes 003 the last surah played.
        tap(2);
        // With App's in-memory surah cleared, the player released and open nulling the service
        // statics, only state kept elsewhere can select 003 again.
        App.getInstance().surahItem = null;
        App.mediaPlayer.release();
        App.mediaPlayer = null;
        open(Utils.OFFLINE);
        assertEquals("003.mp3", current());
        assertEquals(2, ServiceOffline.selectedPosition);
        assertEquals("003\nAl-Imran\nThe Family of Imran", headerTitle());
    }

    @Test
    public void everySecondActionShowsInterstitialPausingAndResuming() {
        new IntertestialAdManager(player); // as MainActivity loads it
        // idle(0) lets the load's callback run, which sets mInterstitialAd.
        idle(0);
        assertNotNull(IntertestialAdManager.mInterstitialAd);
        // First counted action: the ad stays loaded and playback starts.
        tap(2);
        assertTrue(App.mediaPlayer.isPlaying());
        assertNotNull("first action shows no ad", IntertestialAdManager.mInterstitialAd);

        // Second action: next at the last surah, which changes nothing, so what plays after the
        // ad is the playback paused for it.
        player.findViewById(R.id.btn_next).performClick();
        // Running only one task shows the ad before its dismissal is handled, so the paused player
        // can be seen mid-ad.
        ShadowLooper.runMainLooperOneTask();
        assertTrue(IntertestialAdManager.adShown);
        // Showing the ad uses it up, leaving the static null until a new one loads.
        assertNull(IntertestialAdManager.mInterstitialAd);
        assertFalse(App.mediaPlayer.isPlaying());
        // Idling runs the dismissal: the shown flag clears, playback resumes and a new ad is
        // requested.
        idle(0);
        assertFalse(IntertestialAdManager.adShown);
        assertTrue("resumed after the ad", App.mediaPlayer.isPlaying());
        assertEquals("003.mp3", current());
        assertNotNull("next ad loaded", IntertestialAdManager.mInterstitialAd);
    }
}
