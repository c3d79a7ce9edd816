/*
 * Plays a playlist of surah items through a MediaPlayer shared as App.mediaPlayer, as an Android
 * service that is both started and bound and that shows a media-style notification. onCreate sets
 * up the shared static state, then loads the playlist on a background thread and restores the
 * current item. play, toggle, nextSurah and previousSurah move selectedPosition over the list in
 * mutablelist, and playNow rebuilds the player for that index. Once the player is prepared, the
 * update runnable posts progress every second and applies the repeat mode. A STOP_OFFLINE
 * broadcast, or the close command while no client is bound, releases the player and stops the
 * service.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.services;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.AssetDataSource;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.App;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.Consts;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.R;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.SharedPreferencesHelper;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.StorageUtils;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.Utils;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.activities.PlayerOffline;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.ads.IntertestialAdManager;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.database.DatabaseHelper;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.models.SurahItem;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceOffline extends Service {

    /**
     * Index into mutablelist of the current item. -1 means none is chosen yet, which toggle treats
     * as "start at index 0".
     */
    public static int selectedPosition = -1;
    /**
     * Set in onBind and cleared in onUnbind. The close command tears the service down only while
     * this is false.
     */
    public static boolean bound;
    /**
     * Returned from onBind. Its getService hands the bound caller this instance.
     */
    MyBinder myBinder = new MyBinder();
    /**
     * Replaced on every showPlayingNotif call and released in onDestroy.
     */
    MediaSessionCompat mediaSession;
    /**
     * These codes travel under COMMAND_KEY in the intents behind pClose and pPlayPause.
     * onStartCommand maps 555 to teardown and 666 to toggle, and a missing extra reads as 0, which
     * matches neither.
     */
    public static final int COMMAND_CLOSE = 555;
    public static final int COMMAND_TOGGLE = 666;
    /**
     * The current item. Both notification methods return without posting while it holds null.
     */
    public static MutableLiveData<SurahItem> selectedSurahMut;
    public static final String COMMAND_KEY = "command";
    /**
     * Created once on the main looper and reused by later instances. It runs the update loop.
     */
    public static Handler handler;
    public static NotificationManager mNotificationManager = null;
    /**
     * Built once per process and then changed in place by the notification methods, which always
     * post it under id 11.
     */
    public static NotificationCompat.Builder notificationCompat = null;
    public static PendingIntent pClose;
    public static PendingIntent pPlayPause;
    /**
     * The playlist posted by the loader thread in onCreate. toggle, nextSurah and previousSurah
     * call getValue().get or size directly, so they need that post to have landed first.
     */
    public static MutableLiveData<ArrayList<SurahItem>> mutablelist;
    public static SharedPreferencesHelper preferencesHelper;
    public static StorageUtils storageUtils;
    /**
     * Progress in milliseconds, posted by update. playWhenReady is posted true when playback
     * starts and false on each pause.
     */
    public static MutableLiveData<Integer> timeElapsed;
    public static MutableLiveData<Integer> timeTotal;
    public static MutableLiveData<Boolean> playWhenReady;

    public static BroadcastReceiver broadcastReceiver;
    public static IntentFilter intentFilter;

    /**
     * Set when stopForAd pauses the player, and cleared whenever playback resumes through toggle
     * or a session callback.
     */
    public static boolean stopForAd;

    /**
     * Polls the player once a second while the handler keeps it scheduled. Near the end of a track
     * it acts on the repeat mode: REPEAT_ONE rewinds to 0 and restarts if App.STATE is 1,
     * REPEAT_ALL advances to the next item, and any other mode does nothing here.
     */
    public Runnable update = new Runnable() {
        @Override
        public void run() {
            try {
                if (App.mediaPlayer != null) {


                    // A duration above 15*60*1000*1000 = 900,000,000 ms is reported as 0 instead
                    // of its real value.
                    timeTotal.postValue(App.mediaPlayer.getDuration() > (15 * 60 * 1000 * 1000) ?
                            0 : App.mediaPlayer.getDuration());
                    timeElapsed.postValue(App.mediaPlayer.getCurrentPosition());

                    // Example: with a duration of 180000 and a position of 179600, 179600 + 500 =
                    // 180100 >= 180000, so the repeat branch runs. A duration of 6000 or less,
                    // including an unknown one reported as negative, never triggers it.
                    if (App.mediaPlayer.getDuration() > 6000 && (App.mediaPlayer.getCurrentPosition() + 500) >= App.mediaPlayer.getDuration()) {
                        switch (storageUtils.getRepeat()) {
                            case Consts.REPEAT_ONE:
                                seekTo(0);
                                if (App.STATE == 1 && !App.mediaPlayer.isPlaying()) App.mediaPlayer.start();
                                break;
                            case Consts.REPEAT_ALL:
                                nextSurah();
                                break;
                        }
                    }
                }
                // The loop reschedules itself. An exception thrown earlier skips this line, so
                // polling stops until onBind or the prepared listener posts it again.
                handler.postDelayed(this, 1000);
            } catch (Exception ignored) {
            }
        }
    };

    public static final String TAG = "ServiceOffline";

    @Override
    public void onCreate() {
        // All the setup below sits in one try block, so an exception at any step skips every step
        // after it.
        super.onCreate();

        try {
            preferencesHelper = new SharedPreferencesHelper(this);
            storageUtils = new StorageUtils(this);

            // The builder, the LiveData holders and the handler are created only when still null,
            // so the same objects carry over to later service instances.
            if (notificationCompat == null) {
                notificationCompat = new NotificationCompat.Builder(this, App.CHANNEL_ID);
                notificationCompat.setSmallIcon(R.drawable.ic_notif_icon).setContentTitle(getString(R.string.app_name));
            }

            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (timeTotal == null) {
                timeTotal = new MutableLiveData<>();
                timeTotal.setValue(0);
            }

            if (timeElapsed == null) {
                timeElapsed = new MutableLiveData<>();
                timeElapsed.setValue(0);
            }

            if (handler == null) {
                // The main looper makes update, and the player calls it makes, run on the main
                // thread.
                handler = new Handler(getMainLooper());
            }

            if (playWhenReady == null) {
                playWhenReady = new MutableLiveData<>();
            }
            if (selectedSurahMut == null) {
                selectedSurahMut = new MutableLiveData<>();
            }
            if (mutablelist == null) {
                mutablelist = new MutableLiveData<>();
            }

            // The list is read off the main thread and reaches mutablelist later through
            // postValue, so anything that reads mutablelist before then sees null.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    ArrayList<SurahItem> myList = new ArrayList<>();
                    try {
                        // App.nameOfButtonClick picks the source: Utils.FAVORITE reads favourites
                        // from the database, Utils.OFFLINE the offline asset playlist, and any
                        // other value the online one.
                        if (App.getInstance().nameOfButtonClick.equals(Utils.FAVORITE)) {
                            myList = new DatabaseHelper(ServiceOffline.this).getFavoriteItems();
                        } else {
                            String json;
                            if (App.getInstance().nameOfButtonClick.equals(Utils.OFFLINE)) {
                                json = loadJSONFromAsset("offline/playlist.json");
                            } else {
                                json = loadJSONFromAsset("online/playlist.json");
                            }

                            // The asset must hold a JSON object with an "items" array.
                            // SurahItem.fromJson turns each element into an item, in order.
                            JSONArray jsonArray = new JSONObject(json).getJSONArray("items");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                myList.add(SurahItem.fromJson(object));
                            }

                        }

                        // With no current item, the saved model is restored. Otherwise the first
                        // entry is used, when the list has one.
                        if (App.getInstance().surahItem == null) {
                            if (preferencesHelper.getModel() != null) {
                                App.getInstance().surahItem = preferencesHelper.getModel();
                            } else if (!myList.isEmpty()) {
                                App.getInstance().surahItem = myList.get(0);
                            }

                        }

                        // This lookup uses SurahItem.equals, while getPosition compares fields.
                        // Below API 24 the Optional stays null and the block below is skipped.
                        Optional<SurahItem> optionalSurahItem = null;
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                optionalSurahItem = myList.stream().filter(it -> it.equals(App.getInstance().surahItem)).findFirst();
                            }
                        } catch (Exception ignored) {
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // If the current item is in the list, the code reports whether the
                            // player is playing and restores the index. Otherwise it releases the
                            // player.
                            if (optionalSurahItem.isPresent()) {
                                try {
                                    if (App.mediaPlayer != null && App.mediaPlayer.isPlaying()) {
                                        playWhenReady.postValue(true);
                                    }
                                } catch (Exception ignored) {
                                    // If isPlaying throws, playback is still reported as active.
                                    playWhenReady.postValue(true);
                                }

                                selectedPosition = ServiceOffline.this.getPosition(myList, App.getInstance().surahItem);
                                // LiveData.setValue must run on the main thread, so this update is
                                // posted there from the worker thread.
                                new Handler(ServiceOffline.this.getMainLooper()).post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                selectedSurahMut.setValue(App.getInstance().surahItem);
                                            }
                                        }
                                );
                            } else {
                                // The current item is not in this list, so the shared player is
                                // released and stops playing a track the list lacks.
                                try {
                                    if (App.mediaPlayer != null) {
                                        App.mediaPlayer.reset();
                                        App.mediaPlayer.release();
                                        App.mediaPlayer = null;
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }
                        // Posted in every case that gets past parsing, including an empty list.
                        mutablelist.postValue(myList);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The receiver acts only on STOP_OFFLINE. The STOP_ONLINE broadcasts this
                    // service sends on the same action fail this test, so they do not stop it.
                    if (intent.getIntExtra(Consts.KEY_STOP, 0) != 0 && intent.getIntExtra(Consts.KEY_STOP, 0) == Consts.STOP_OFFLINE) {
                        try {
                            if (App.mediaPlayer != null) {
                                App.mediaPlayer.pause();
                                App.mediaPlayer.reset();
                                App.mediaPlayer.release();
                                App.mediaPlayer = null;
                            }
                        } catch (Exception ignored) {
                        }
                        try {
                            stopSelf();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            intentFilter = new IntentFilter();
            intentFilter.addAction(Consts.ACTION);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 a receiver for broadcasts that are not system broadcasts needs an
                // explicit export flag. RECEIVER_EXPORTED also accepts broadcasts sent by other
                // apps.
                registerReceiver(broadcastReceiver, intentFilter, RECEIVER_EXPORTED);
            } else {
                registerReceiver(broadcastReceiver, intentFilter);
            }

            // Both pending intents target this service and reach onStartCommand. Request codes 1
            // and 2 keep them apart, because PendingIntent matching ignores extras, and a shared
            // code with FLAG_UPDATE_CURRENT would merge the two.
            Intent closeIntent = new Intent(this, this.getClass());
            closeIntent.putExtra(COMMAND_KEY, COMMAND_CLOSE);
            // From API 31 every PendingIntent must declare whether it is mutable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                pClose = PendingIntent.getService(this, 1, closeIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            else
                pClose = PendingIntent.getService(this, 1, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            Intent playPause = new Intent(this, this.getClass());
            playPause.putExtra(COMMAND_KEY, COMMAND_TOGGLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                pPlayPause = PendingIntent.getService(this, 2, playPause, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            else
                pPlayPause = PendingIntent.getService(this, 2, playPause, PendingIntent.FLAG_UPDATE_CURRENT);

            // Enters the foreground only when notification permission is granted, as it is below
            // API 33, which has no such permission. Id 11 is shared with every later notify call,
            // so updates replace this notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                        || checkCallingOrSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    // We can post notifications
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        startForeground(11, notificationCompat.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                    } else {
                        startForeground(11, notificationCompat.build());
                    }
                }
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the index of the first entry whose file, description and title match by equals and
     * whose type matches by Objects.equals, or -1 if none does. Only type may be null on both
     * sides; the other three fields are dereferenced on the list entry.
     */
    private int getPosition(ArrayList<SurahItem> list, SurahItem surahItem) {

        for (int i = 0; i < list.size(); i++) {
            SurahItem item = list.get(i);

            if (item.file.equals(surahItem.file) && item.description.equals(surahItem.description) && item.title.equals(surahItem.title) && Objects.equals(item.type, surahItem.type)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: ");
        if (intent != null) {
            int command = intent.getIntExtra(COMMAND_KEY, 0);
            Log.d(TAG, "onStartCommand: " + command);

            if (command == COMMAND_CLOSE) {

                // While a client is bound, the close command is ignored.
                if (!bound) {

                    try {
                        if (App.mediaPlayer != null) {
                            App.mediaPlayer.pause();
                            App.mediaPlayer.reset();
                            App.mediaPlayer.release();
                            App.mediaPlayer = null;
                        }
                    } catch (Exception ignored) {
                    }

                    // onDestroy runs here and again when the system handles stopSelf. Because
                    // onDestroy nulls broadcastReceiver, the second pass skips unregistering.
                    onDestroy();
                    stopSelf();
                }

            } else if (COMMAND_TOGGLE == command) {
                toggle();

            }
        }

        Log.d(TAG, "onStartCommand: is intent null " + (intent != null));

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Pauses for an ad without changing App.STATE, unlike toggle and stopPlay. It does nothing
     * when there is no player.
     */
    public void stopForAd() {

        if (App.mediaPlayer != null) {
            App.mediaPlayer.pause();
            playWhenReady.postValue(false);
            showPausedNotif();
            stopForAd = true;
        }
    }

    /**
     * Broadcasts the online stop first, then pauses this player, if one exists, and marks it
     * paused with App.STATE = -1.
     */
    public void stopPlay() {

        stopOnlineService();

        if (App.mediaPlayer != null) {
            App.mediaPlayer.pause();
            playWhenReady.postValue(false);
            App.STATE = -1;
            showPausedNotif();
        }
    }


    /**
     * Does nothing while an interstitial ad is shown. With no selection it plays index 0, and with
     * no player it replays the selected index. Otherwise it pauses (App.STATE = -1) or resumes
     * (App.STATE = 1) the existing player and refreshes the notification to match.
     */
    public void toggle() {

        if (IntertestialAdManager.adShown) return;

        if (selectedPosition == -1) {
            selectedPosition = 0;
            play(mutablelist.getValue().get(selectedPosition));
        } else if (App.mediaPlayer == null) {
            play(mutablelist.getValue().get(selectedPosition));
        } else if (App.mediaPlayer.isPlaying()) {
            App.mediaPlayer.pause();
            playWhenReady.postValue(false);
            showPausedNotif();
            App.STATE = -1;
        } else {

            App.mediaPlayer.start();
            App.STATE = 1;
            stopForAd = false;
            playWhenReady.postValue(true);
            showPlayingNotif();
        }
    }

    public void nextSurah() {

        // Example: with 10 items at index 9, 10 < 10 fails, so the last item does not wrap and
        // nothing plays.
        if (selectedPosition + 1 < mutablelist.getValue().size()) {
            selectedPosition += 1;
            Log.d(TAG, "next: SELECTED POS=" + selectedPosition);

            play(mutablelist.getValue().get(selectedPosition));

        }
    }

    public void previousSurah() {

        // At index 0 this does nothing. There is no wrap to the end.
        if (selectedPosition - 1 > -1) {
            selectedPosition -= 1;

            play(mutablelist.getValue().get(selectedPosition));
        }
    }

    /**
     * Returns false when no player exists.
     */
    public boolean isPlaying() {
        if (App.mediaPlayer == null) {
            return false;
        } else {
            if (App.mediaPlayer.isPlaying()) {
                return true;
            } else {
                return false;
            }

        }
    }

    /**
     * Finds the first list entry whose file, title and description equal the item's (type is not
     * compared, unlike getPosition) and plays that index. It returns without playing while an ad
     * is shown, before the list is loaded, or when nothing matches.
     */
    public void play(SurahItem item) {

        if (IntertestialAdManager.adShown) return;

        if (mutablelist.getValue() == null) {
            return;
        }


        for (int i = 0; i < mutablelist.getValue().size(); i++) {
            SurahItem item1 = mutablelist.getValue().get(i);


            if (item1.file.equals(item.file) && item1.title.equals(item.title) && item1.description.equals(item.description)) {
                {
                    selectedPosition = i;
                    Log.d(TAG, "play: SELECTED POS=" + selectedPosition);

                    playNow(selectedPosition);
                    break;
                }
            }
        }

    }

    private void playNow(int position) {

        // Must run on the main thread because of the setValue call below. It publishes and saves
        // the selection before the player exists, so a failure in the try leaves the selection
        // changed but nothing playing.
        if (IntertestialAdManager.adShown) return;

        if (ServiceOnline.exoPlayer != null) {
            stopOnlineService();

        }

        selectedSurahMut.setValue(mutablelist.getValue().get(position));
        SurahItem it = mutablelist.getValue().get(position);
        preferencesHelper.saveModel(it);
        App.getInstance().surahItem = it;
        try {
            if (App.mediaPlayer != null) {
                App.mediaPlayer.reset();
                App.mediaPlayer.release();
                App.mediaPlayer = null;
            }
            App.mediaPlayer = new MediaPlayer();
            // Items typed "URI" are opened as a content or file URI. Any other type names a file
            // under the assets' offline/ folder, opened through a descriptor with its offset and
            // length.
            if ("URI".equals(it.type)) {
                App.mediaPlayer.setDataSource(this, Uri.parse(it.file));
            } else {
                AssetFileDescriptor descriptor = getAssets().openFd("offline/" + it.file);
                App.mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                        descriptor.getLength());
                // setDataSource has already taken the descriptor by the time this line runs, so
                // the asset descriptor is closed right away.
                descriptor.close();
            }

            // Playback starts in the prepared listener, not here. Until that fires, the player is
            // not playing and update is not rescheduled.
            App.mediaPlayer.prepareAsync();
            stopOnlineService();
            App.mediaPlayer.setOnPreparedListener(mp -> {
                showPlayingNotif();

                mp.start();
                App.STATE = 1;
                playWhenReady.postValue(mp.isPlaying());
                // Removing any pending run before posting keeps a single update loop active.
                handler.removeCallbacks(update);
                handler.postDelayed(update, 1000);
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts STOP_ONLINE on Consts.ACTION. This service's own receiver ignores it, because
     * that receiver reacts only to STOP_OFFLINE.
     */
    private void stopOnlineService() {
        Intent intent = new Intent();
        intent.setAction(Consts.ACTION);

        intent.putExtra(Consts.KEY_STOP, Consts.STOP_ONLINE);
        sendBroadcast(intent);
    }

    private void setupNotification() {
    }

    /**
     * Does nothing without a selected item. It points the notification's tap at PlayerOffline
     * through request code 13, and it swaps in a fresh media session every time it runs.
     */
    private void showPlayingNotif() {

        if (selectedSurahMut.getValue() == null) {
            return;
        }

        String content = selectedSurahMut.getValue().title;
        Intent notificationIntent = new Intent(this, PlayerOffline.class);

        PendingIntent playNow;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            playNow = PendingIntent.getActivity(this, 13, notificationIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        else
            playNow = PendingIntent.getActivity(this, 13, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationCompat.setContentTitle(getString(R.string.app_name))
                .setContentText(content + " (playing)")
                .setContentIntent(playNow)
                .setSmallIcon(R.drawable.ic_notif_icon);
        notificationCompat.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notif_bg));

        // A new session is created on every call and the previous one released. Its callbacks
        // toggle based on the player's current state, not on which button was pressed.
        if (this.mediaSession != null) {
            this.mediaSession.release();
        }
        MediaSessionCompat mediaSession = new MediaSessionCompat(this, this.getPackageName());
        this.mediaSession = mediaSession;

        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPause() {
                // With no player this does nothing. A resume is blocked while an ad is shown, but
                // a pause is not.
                super.onPause();

                if (App.mediaPlayer != null) {
                    if (App.mediaPlayer.isPlaying()) {
                        App.mediaPlayer.pause();
                        App.STATE = -1;
                        // The reported state carries position 0 and speed 0 when paused or 1 when
                        // playing. The only action it advertises is play/pause.
                        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE)
                                .setState(PlaybackStateCompat.STATE_PAUSED, 0, 0)
                                .build());
                    } else {

                        if (IntertestialAdManager.adShown) return;

                        App.mediaPlayer.start();
                        App.STATE = 1;
                        stopForAd = false;
                        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE)
                                .setState(PlaybackStateCompat.STATE_PLAYING, 0, 1)
                                .build());

                    }
                }
            }

            @Override
            public void onPlay() {
                // The try turns any failure here into a no-op, a missing player included.
                super.onPlay();


                try {
                    if (App.mediaPlayer.isPlaying()) {
                        App.mediaPlayer.pause();
                        App.STATE = -1;
                        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE)
                                .setState(PlaybackStateCompat.STATE_PAUSED, 0, 0)
                                .build());
                    } else {

                        if (IntertestialAdManager.adShown) return;

                        App.mediaPlayer.start();
                        App.STATE = 1;
                        stopForAd = false;
                        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE)
                                .setState(PlaybackStateCompat.STATE_PLAYING, 0, 1)
                                .build());

                    }

                } catch (Exception ignored) {
                }

            }
        });

        // The new session always starts out reporting playing, whatever the player's real state
        // is.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE)
                .setState(PlaybackStateCompat.STATE_PLAYING, 0, 1)
                .build());

        mediaSession.setSessionActivity(playNow);
        mediaSession.setActive(true);
        // The media style ties the notification to this session. Its cancel button fires pClose,
        // which reaches onStartCommand as COMMAND_CLOSE.
        notificationCompat.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(mediaSession.getSessionToken())
                .setShowCancelButton(true)
                .setCancelButtonIntent(pClose)).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSound(null)
                .setSmallIcon(R.drawable.ic_notif_icon, 1);

        // Below API 26 the notification is posted with no permission check. From API 26 it is
        // posted only with the permission granted, or below API 33, which has no such permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                    || checkCallingOrSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // startForeground is called on every refresh with the rebuilt
                        // notification, and any failure is ignored. cancelAll then clears every
                        // notification this app has posted, and id 11 is posted again.
                        startForeground(11, notificationCompat.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                    } else {
                        startForeground(11, notificationCompat.build());
                    }
                } catch (Exception ignored) {
                }


                // We can post notifications
                mNotificationManager.cancelAll();
                mNotificationManager.notify(11, notificationCompat.build());
            }
        } else {
            mNotificationManager.cancelAll();
            mNotificationManager.notify(11, notificationCompat.build());
        }
    }

    private void showPausedNotif() {
        // The notification that showPlayingNotif built, saying paused.
        if (selectedSurahMut.getValue() == null) {
            return;
        }
        // Only the text changes. The style and session set by the last showPlayingNotif stay on
        // the builder, and no startForeground call is made here.
        notificationCompat.setContentText(selectedSurahMut.getValue().title + " (paused)");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || checkCallingOrSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            mNotificationManager.notify(11, notificationCompat.build());
        }
    }

    /**
     * Opens the asset at the path to learn its URI, then builds a progressive source from that
     * URI. It returns null when opening leaves the URI null or any step throws.
     */
    private MediaSource getMediaSource(String path) {

        try {
            DataSpec dataSpec = new DataSpec(Uri.parse(path));
            final AssetDataSource assetDataSource = new AssetDataSource(this);

            try {
                assetDataSource.open(dataSpec);
            } catch (AssetDataSource.AssetDataSourceException e) {
                e.printStackTrace();
            }

            DataSource.Factory factory = () -> assetDataSource;
            if (assetDataSource.getUri() == null) {
                return null;
            } else {
                MediaItem mediaItem = MediaItem.fromUri(assetDataSource.getUri());
                return new ProgressiveMediaSource.Factory(new DefaultHttpDataSource.Factory()).createMediaSource(mediaItem);
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        bound = true;
        handler.removeCallbacks(update);
        handler.postDelayed(update, 1000);
        return myBinder;
    }

    /**
     * Needs a player, because App.mediaPlayer is used without a null check.
     */
    public void seekTo(int seek) {
        App.mediaPlayer.seekTo(seek);
    }

    /**
     * Sets App.STATE to 0, stops the update loop and the media session, unregisters the receiver
     * at most once by nulling it, removes the foreground notification and releases the shared
     * player.
     */
    @Override
    public void onDestroy() {

        App.STATE = 0;
        handler.removeCallbacks(update);
        if (mediaSession != null) {
            mediaSession.release();
            mediaSession = null;
        }

        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        broadcastReceiver = null;
        stopForeground(true);
        if (App.mediaPlayer != null) {
            App.mediaPlayer.release();
            App.mediaPlayer = null;
        }
        super.onDestroy();
    }


    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;
        return super.onUnbind(intent);
    }

    public class MyBinder extends Binder {

        /**
         * Bound callers reach play, toggle, seekTo and the other public methods through this
         * instance.
         */
        public ServiceOffline getService() {
            return ServiceOffline.this;
        }
    }


    /**
     * Sizes the buffer from available(), fills it with one read call and decodes it as UTF-8. It
     * returns null on an IOException.
     */
    public String loadJSONFromAsset(String file_name) {
        String json = null;
        try {
            InputStream is = this.getAssets().open(file_name);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, StandardCharsets.UTF_8);


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }


        return json;
    }
}
