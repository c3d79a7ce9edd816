/*
 * Plays a playlist of remote audio items through one static ExoPlayer and publishes its state in
 * static LiveData fields that other components observe or call through the binder. onCreate fills
 * those fields only when they are null, parses the playlist asset on a background thread,
 * registers a receiver that releases the player and stops the service on a STOP_ONLINE broadcast,
 * and adds a player listener that drives notifications, App.STATE, buffering and the end-of-item
 * repeat rule. Selection flows play → playNow → getMediaSource, with selectedPosition as the
 * shared index into mutablelist that toggle, nextSurah and previousSurah also move. Notification
 * buttons come back as start intents handled in onStartCommand, and binding starts the
 * once-a-second progress loop.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.services;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSourceFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.session.MediaSession;

import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.App;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.Consts;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.R;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.StorageUtils;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.activities.PlayerOnline;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.ads.IntertestialAdManager;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.models.SurahItem;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceOnline extends Service {

    /**
     * Static so it outlives a single service instance and other classes can read it directly; it
     * is released and set to null in onDestroy and by the stop broadcast, so it can be null
     * between a stop and the next onCreate.
     */
    public static ExoPlayer exoPlayer;
    public static MutableLiveData<Boolean> buffering;
    public static MutableLiveData<SurahItem> selectedSurahMut;
    /**
     * -1 means nothing has been chosen yet; toggle treats it as "start the first item" instead of
     * flipping play/pause.
     */
    public static int selectedPosition = -1;
    public static MutableLiveData<ArrayList<SurahItem>> mutablelist;
    public static MutableLiveData<Integer> timeTotal;
    public static MutableLiveData<Integer> timeElapsed;
    public static MutableLiveData<Boolean> playWhenReady;
    Handler handler;
    /**
     * Carried under COMMAND_KEY in the intents behind the notification PendingIntents. An intent
     * without the extra reads as 0, which matches neither code, so onStartCommand does nothing for
     * it.
     */
    private static final int COMMAND_CLOSE = 555;
    private static final int COMMAND_TOGGLE = 666;
    private static final String COMMAND_KEY = "command";
    MyBinder myBinder = new MyBinder();

    PendingIntent pClose;
    PendingIntent pPlayPause;
    private static final String TAG = "ServiceOffline";
    /**
     * Static, and registered only while null; onDestroy unregisters it and sets it back to null so
     * the next onCreate registers a fresh one.
     */
    private static BroadcastReceiver broadcastReceiver;
    public static IntentFilter intentFilter;
    private NotificationCompat.Builder notificationCompat;
    private NotificationManager mNotificationManager;
    private MediaSession mediaSession;
    /**
     * Set by stopForAd() and cleared in the listener as soon as playback starts again.
     */
    public static boolean stopForAd;
    private AlertDialog alertDialog;
    StorageUtils storageUtils;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            notificationCompat = new NotificationCompat.Builder(this, App.CHANNEL_ID);
            mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationCompat.setSmallIcon(R.drawable.ic_notif_icon)
                    .setContentTitle(getString(R.string.app_name));

            if (buffering == null) {
                buffering = new MutableLiveData<>();
                buffering.setValue(false); //buffering
            }
            storageUtils = new StorageUtils(this);
            // Each LiveData is created only when null, so after the service is destroyed and
            // recreated observers keep the same objects and their last values.
            if (timeTotal == null) {
                timeTotal = new MutableLiveData<>();
                timeTotal.setValue(0);
            }
            if (timeElapsed == null) {
                timeElapsed = new MutableLiveData<>();
                timeElapsed.setValue(0);
            }
            if (handler == null) {
                handler = new Handler(getMainLooper());
            }
            if (playWhenReady == null)
                playWhenReady = new MutableLiveData<>();

            // Built on the main looper so player callbacks run on the main thread, where the
            // listener's LiveData setValue calls are allowed.
            if(exoPlayer == null)
            exoPlayer = new ExoPlayer.Builder(this)
                    .setLooper(getMainLooper()).build();

            // The asset read and JSON parsing run off the main thread, so the list is published
            // with postValue. Until it arrives, mutablelist.getValue() is null, and play() returns
            // early in that window.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    if (selectedSurahMut == null)
                        selectedSurahMut = new MutableLiveData<>();
                    if (mutablelist == null) {
                        mutablelist = new MutableLiveData<>();
                        ArrayList<SurahItem> list = new ArrayList<>();
                        String jsonString = loadJSONFromAsset("online/playlist.json");
                        try {
                            JSONObject jsonObject;
                            jsonObject = new JSONObject(jsonString);
                            // Expects a top-level object with an "items" array. Items are appended
                            // in file order, so a list index equals the item's position in the
                            // file. A JSON error skips postValue and leaves the value null.
                            JSONArray songsJsonArray = jsonObject.getJSONArray("items");
                            for (int i = 0; i < songsJsonArray.length(); i++) {
                                SurahItem surahItem = SurahItem.fromJson(songsJsonArray.getJSONObject(i));
                                list.add(surahItem);
                            }
                            mutablelist.postValue(list);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();

            if (broadcastReceiver == null) {
                broadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Only STOP_ONLINE acts; a missing extra reads as 0 and is ignored. The
                        // player is released and nulled before stopSelf, so onDestroy finds
                        // nothing left to release.
                        if (intent.getIntExtra(Consts.KEY_STOP, 0) != 0 && intent.getIntExtra(Consts.KEY_STOP, 0) == Consts.STOP_ONLINE) {
                            if (exoPlayer != null) {
                                exoPlayer.release();//release the first player
                                exoPlayer = null;
                            }
                            stopSelf();
                        }

                    }
                };
                intentFilter = new IntentFilter();
                intentFilter.addAction(Consts.ACTION);
                // From API 33 registration takes an export flag; RECEIVER_EXPORTED also lets
                // broadcasts from outside the app reach this receiver.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);//for android 13
                else
                    registerReceiver(broadcastReceiver, intentFilter);

            }
            // App.STATE becomes 2 while playing and -2 while paused; onDestroy resets it to 0.
            exoPlayer.addListener(new Player.Listener() {
                @Override
                public void onPlayWhenReadyChanged(boolean newPlayWhenReady, int reason) {
                    playWhenReady.setValue(newPlayWhenReady);
                    if (newPlayWhenReady) {
                        // Starting playback here first broadcasts STOP_OFFLINE, then shows the
                        // playing notification and clears the ad pause flag.
                        stopOfflineService();
                        showPlayingNotif();
                        stopForAd = false;
                        App.STATE = 2;
                    } else {
                        showPausedNotif();
                        App.STATE = -2;
                    }
                }

                @Override
                public void onPlaybackStateChanged(int state) {
                    // Only STATE_BUFFERING sets buffering true; every other state, including the
                    // end of an item, sets it false.
                    if (state == Player.STATE_ENDED) {

                        buffering.setValue(false); //buffering
                        // At the end of an item: 1 leaves playback stopped, 2 replays it from the
                        // start, 3 moves on via nextSurah(). nextSurah() does nothing on the last
                        // item. Any other value is ignored.
                        switch (storageUtils.getRepeat()) {
                            case Consts.REPEAT_NONE:
                                break;
                            case Consts.REPEAT_ONE:
                                exoPlayer.seekTo(0);
                                exoPlayer.setPlayWhenReady(true);
                                break;
                            case Consts.REPEAT_ALL:
                                nextSurah();
                                break;
                        }

                    } else if (state == Player.STATE_READY) {

                        buffering.setValue(false); //buffering

                    } else if (state == Player.STATE_BUFFERING) {

                        buffering.setValue(true); //buffering

                    } else if (state == Player.STATE_IDLE) {
                        buffering.setValue(false); //buffering
                    }
                }
            });

            // Both intents target this same service and differ only in extras, which PendingIntent
            // matching ignores; request codes 1 and 2 keep them apart, since with one code
            // FLAG_UPDATE_CURRENT would leave both buttons carrying whichever extra was set last.
            // From API 31 a mutability flag is required.
            Intent intentClose = new Intent(this, getClass());
            intentClose.putExtra(COMMAND_KEY, COMMAND_CLOSE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                pClose = PendingIntent.getService(this, 1, intentClose, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            else
                pClose = PendingIntent.getService(this, 1, intentClose, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent intentPlayPause = new Intent(this, getClass());
            intentPlayPause.putExtra(COMMAND_KEY, COMMAND_TOGGLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                pPlayPause = PendingIntent.getService(this, 2, intentPlayPause, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            else
                pPlayPause = PendingIntent.getService(this, 2, intentPlayPause, PendingIntent.FLAG_UPDATE_CURRENT);

            try {
                // The service only goes foreground when POST_NOTIFICATIONS is granted, as it is
                // below API 33, which has no such permission; without it, it stays a plain started
                // service.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                            || checkCallingOrSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                            == PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // Id 11 is the one both notifications use, so later notify calls
                            // replace this foreground notification instead of adding another.
                            startForeground(11, notificationCompat.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                        } else {
                            startForeground(11, notificationCompat.build());
                        }
                    }
            } catch (Exception e) {

            }

            // When the static player was already playing before this onCreate, the playing
            // notification is restored straight away.
            if (exoPlayer.getPlayWhenReady())
                showPlayingNotif();

        } catch (Exception ignored) {

        }
    }

    /**
     * Sends STOP_OFFLINE on the shared action; the receiver registered above acts only on
     * STOP_ONLINE.
     */
    private void stopOfflineService() {
        Intent stopAudio = new Intent();
        stopAudio.setAction(Consts.ACTION);
        stopAudio.putExtra(Consts.KEY_STOP, Consts.STOP_OFFLINE);
        sendBroadcast(stopAudio);
    }

    /**
     * CLOSE only pauses and stops the service while no client is bound; while bound it is ignored.
     * A null intent runs no command.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: ");
        if (intent != null) {
            int commandCode = intent.getIntExtra(COMMAND_KEY, 0);
            Log.d(TAG, "onStartCommand: " + commandCode);
            if (commandCode == COMMAND_CLOSE) {
                if (!bound) {
                    exoPlayer.setPlayWhenReady(false);
                    stopSelf();
                }
            } else if (COMMAND_TOGGLE == commandCode) {
                toggle();
            }

        }

        Log.d(TAG, "onStartCommand: is intent null " + (intent != null));
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The pause is posted to the main looper because the player was built on it and this method
     * may be called from another thread. The flag is set at once, before the posted pause runs.
     */
    public void stopForAd() {
        if (exoPlayer != null) {
            try {
                new Handler(getMainLooper())
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                exoPlayer.setPlayWhenReady(false);
                            }
                        });
            } catch (Exception ignored) {
            }
            stopForAd = true;
        }
    }

    /**
     * Pauses this player and broadcasts STOP_OFFLINE, so a pause here also reaches whatever
     * handles that broadcast.
     */
    public void stopPlay() {
        stopOfflineService();
        if (exoPlayer != null)
            exoPlayer.setPlayWhenReady(false);
    }

    /**
     * Ignored while an interstitial is shown. Flipping playWhenReady makes the listener update the
     * notification and App.STATE.
     */
    public void toggle() {
        if (IntertestialAdManager.adShown)
            return;
        if (selectedPosition == -1) {
            selectedPosition = 0;
            play(mutablelist.getValue().get(selectedPosition));
        } else {
            exoPlayer.setPlayWhenReady(!exoPlayer.getPlayWhenReady());
        }
    }

    /**
     * Stays put at the end: with 10 items and selectedPosition 9, 10 < 10 is false, so nothing
     * happens.
     */
    public void nextSurah() {
        if ((selectedPosition + 1 < mutablelist.getValue().size())) {
            selectedPosition++;
            Log.d(TAG, "next: SELECTED POS=" + selectedPosition);
            play(mutablelist.getValue().get(selectedPosition));
        }
    }

    /**
     * At position 0, -1 > -1 is false, so nothing happens; from -1 it does nothing either.
     */
    public void previousSurah() {
        if ((selectedPosition - 1 > -1)) {
            selectedPosition--;
            play(mutablelist.getValue().get(selectedPosition));
        }
    }


    /**
     * The item is found by matching file, title and description, so an equal SurahItem that is not
     * the list's own object still works. The first match wins; with no match, selectedPosition
     * stays as it was and nothing plays.
     */
    public void play(SurahItem surahItem) {
        if (IntertestialAdManager.adShown)
            return;
        if (mutablelist.getValue() == null)
            return;

        new Handler(getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        // App.mediaPlayer is released only if it is playing, or if isPlaying()
                        // throws; a paused one is left alone. This runs later on the main thread,
                        // so it may complete after playNow has already started this player.
                        if (App.mediaPlayer != null) {
                            try {
                                if (App.mediaPlayer.isPlaying()) {
                                    App.mediaPlayer.reset();
                                    App.mediaPlayer.release();
                                    App.mediaPlayer = null;
                                }
                            } catch (Exception e) {
                                App.mediaPlayer.reset();
                                App.mediaPlayer.release();
                                App.mediaPlayer = null;
                            }
                        }
                    }
                });

        for (int i = 0; i < mutablelist.getValue().size(); i++) {
            SurahItem surahItem2 = mutablelist.getValue().get(i);
            if (surahItem2.file.equals(surahItem.file) &&
                    surahItem2.title.equals(surahItem.title) &&
                    surahItem2.description.equals(surahItem.description)) {
                selectedPosition = i;
                Log.d(TAG, "play: SELECTED POS=" + selectedPosition);
                playNow(selectedPosition);
                break;
            }
        }

    }

    public boolean isPlaying() {
        if (ServiceOnline.exoPlayer == null)
            return false;
        else
            return ServiceOnline.exoPlayer.isPlaying();

    }

    /**
     * Uses setValue, so it must run on the main thread. The chosen item is also stored on the App
     * instance, then the media source is replaced, prepared and started.
     */
    private void playNow(int selectedPosition) {
        if (IntertestialAdManager.adShown)
            return;
        selectedSurahMut.setValue(mutablelist.getValue().get(selectedPosition));
        SurahItem surahItem = mutablelist.getValue().get(selectedPosition);

        App.getInstance().surahItem = surahItem;

        try {
            exoPlayer.setMediaSource(getMediaSource(surahItem.file));
            exoPlayer.prepare();
            exoPlayer.setPlayWhenReady(true);

        } catch (Exception e) {

        }

    }

    /**
     * fileName is taken as a URI and wrapped in a progressive source; a new data source factory is
     * built on every call.
     */
    private MediaSource getMediaSource(String fileName) {
        String userAgent = "exoplayer-codelab";

        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, userAgent);
        ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);


        MediaItem mediaItem;
        System.out.println(fileName);
        mediaItem = MediaItem.fromUri(fileName);
        return mediaSourceFactory.createMediaSource(mediaItem);
    }


    /**
     * Bound clients call the service's public methods directly through the instance this returns.
     */
    public class MyBinder extends Binder {
        public ServiceOnline getService() {
            return ServiceOnline.this;
        }
    }

    /**
     * Publishes duration and position once a second while the service lives. It reschedules itself
     * even when the player is null, so the loop keeps running after release until onDestroy.
     */
    Runnable update = new Runnable() {
        @Override
        public void run() {
            try {
                if (ServiceOnline.exoPlayer != null) {
                    // Both values are in milliseconds. Before the duration is known ExoPlayer
                    // reports C.TIME_UNSET, and the int cast keeps only its low 32 bits, so
                    // observers see 1 for timeTotal then.
                    timeTotal.postValue((int) ServiceOnline.exoPlayer.getDuration());
                    timeElapsed.postValue((int) ServiceOnline.exoPlayer.getCurrentPosition());
                }
                handler.postDelayed(this, 1000);
            } catch (Exception ignored) {

            }
        }
    };

    /**
     * The position is in milliseconds and is widened to the long that ExoPlayer takes.
     */
    public void seekTo(int duration) {
        exoPlayer.seekTo(duration);
    }

    /**
     * Stops the progress loop, releases the media session before the player it wraps, unregisters
     * the receiver and drops the foreground notification. The static LiveData fields and
     * selectedPosition are kept.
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
        if (exoPlayer != null) {
            exoPlayer.release();//release the first player
            exoPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * True from onBind until onUnbind; onStartCommand reads it to decide whether CLOSE may stop
     * the service.
     */
    boolean bound = false;

    @Override
    public IBinder onBind(Intent intent) {
        bound = true;
        // The progress loop starts on the first bind, one second later, and a bind after an
        // unbind restarts it rather than adding a second one.
        handler.removeCallbacks(update);
        handler.postDelayed(update, 1000); //for timeTotal and timeElapsed
        return myBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding does not stop the progress loop; it keeps running until onDestroy.
        bound = false;
        return super.onUnbind(intent);
    }

    /**
     * Reads the whole asset with one read into a buffer sized by available() and decodes it as
     * UTF-8. Returns null when the asset cannot be opened or read.
     */
    public String loadJSONFromAsset(String name) {
        String json = null;
        try {
            InputStream is = getAssets().open(name);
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

    /**
     * Does nothing until an item is selected. The content intent opens PlayerOnline, and its
     * request code 13 differs from the service PendingIntents' 1 and 2.
     */
    private void showPlayingNotif() {
        if (selectedSurahMut.getValue() == null)
            return;
        String title = selectedSurahMut.getValue().title;

        Intent resultIntent = new Intent(this, PlayerOnline.class);


        PendingIntent resultPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            resultPendingIntent =
                    PendingIntent.getActivity(this, 13, resultIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            resultPendingIntent =
                    PendingIntent.getActivity(this, 13, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        notificationCompat.setContentIntent(resultPendingIntent).
                setSmallIcon(R.drawable.ic_notif_icon);

        notificationCompat.setSound(null);
        notificationCompat.setContentTitle(getString(R.string.app_name))
                .setContentText(title + " (playing)");

        notificationCompat.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notif_bg));
        // Each call builds a new MediaSession and releases the one before. A random id keeps it
        // distinct from sessions created earlier, since media3 rejects duplicate session ids in
        // one process.
        if (mediaSession != null) {
            mediaSession.release();
        }
        String guid = UUID.randomUUID().toString();
        mediaSession = new MediaSession.Builder(this, exoPlayer).setId(guid).build();
        mediaSession.setSessionActivity(resultPendingIntent);

        // The media style links the notification to the new session's token and shows a cancel
        // button that sends the CLOSE command.
        androidx.media.app.NotificationCompat.MediaStyle notifStyle = new androidx.media.app.NotificationCompat.MediaStyle();
        notifStyle.setMediaSession(mediaSession.getSessionCompatToken());
        notifStyle.setShowCancelButton(true);
        notifStyle.setCancelButtonIntent(pClose);

        notificationCompat.setStyle(notifStyle);
        notificationCompat.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationCompat.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
        notificationCompat.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notificationCompat.setSmallIcon(R.drawable.ic_notif_icon);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                    || checkCallingOrSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED) {


                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        startForeground(11, notificationCompat.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                    } else {
                        startForeground(11, notificationCompat.build());
                    }
                } catch (Exception ignored) {

                }
                // cancelAll removes every notification this app has posted before id 11 is posted
                // again with the playing text.
                mNotificationManager.cancelAll();
                mNotificationManager.notify(11, notificationCompat.build());
            }
        } else {
            mNotificationManager.cancelAll();
            mNotificationManager.notify(11, notificationCompat.build());
        }
    }

    /**
     * Reuses the builder that showPlayingNotif filled, so only the text changes and the session,
     * style and buttons stay. stopForeground is not called, so the service stays in the
     * foreground.
     */
    private void showPausedNotif() {
        // The notification that showPlayingNotif built, saying paused.
        if (selectedSurahMut.getValue() == null) {
            return;
        }
        notificationCompat.setContentText(selectedSurahMut.getValue().title + " (paused)");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || checkCallingOrSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            mNotificationManager.notify(11, notificationCompat.build());
        }
    }

    /**
     * On loss of an internet-capable network it shows a no-connection dialog built on the service
     * context; the dialog is created once and shown again on later losses while it is hidden.
     * Regaining a network does nothing.
     */
    private void registerNetworkCallback() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                //take action when network connection is gained
            }

            @Override
            public void onLost(@NonNull Network network) {


                if (alertDialog == null) {
                    alertDialog = new AlertDialog.Builder(ServiceOnline.this)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setMessage(getString(R.string.no_connection))
                            .create();
                    alertDialog.show();
                } else if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }
            }
        };
        connectivityManager.registerNetworkCallback(
                new NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .build(),
                networkCallback);
    }


}
