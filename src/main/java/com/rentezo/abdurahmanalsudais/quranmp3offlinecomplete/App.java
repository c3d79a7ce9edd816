/*
 * Application subclass that makes itself the process-wide singleton, creates the playback
 * notification channel when notification permission is already granted, and runs an app-open ad
 * flow. It records the last started activity and observes the process lifecycle, so each time the
 * app comes to the foreground the private AppOpenAdManager tries to show a cached ad on that
 * activity. The manager loads at most one ad at a time, treats a cached ad as usable for four
 * hours, and starts a new load after each ad is dismissed or fails to show. It also holds static
 * player and state fields that ApplovinUtils reads and writes.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.models.SurahItem;

import java.util.Date;

public class App extends Application implements
        Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

    private static final String TAG = "MyApplication";
    /**
     * ApplovinUtils writes 1 here when it pauses mediaPlayer and 2 when it pauses
     * ServiceOnline.exoPlayer, and reads it to decide which player to resume.
     */
    public static int STATE;//1 mp3
    public static final String CHANNEL_ID = "Notif_Channel";
    private AppOpenAdManager appOpenAdManager;
    private Activity currentActivity;
    public SurahItem surahItem = null;
    /**
     * Assigned in onCreate; getInstance returns null before that.
     */
    public static App instance;
    public static App getInstance() {
        return instance;
    }
    public String nameOfButtonClick = "";
    /**
     * Static and shared across the process; ApplovinUtils pauses and restarts it around
     * interstitials.
     */
    public static MediaPlayer mediaPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        appOpenAdManager = new AppOpenAdManager();
        // Without POST_NOTIFICATIONS already granted, no channel exists until the static
        // createNotifactionChannel is called again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED)  {
            createNotifactionChannel(this);
        }
    }
    public static void createNotifactionChannel(Context context){
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
            NotificationChannel channel = ApiCompatHelper.newNotificationChannel(CHANNEL_ID, "Now Playing", importance);
            channel.setDescription(context.getString(R.string.app_name));
            //Register the channel with the system; you can't change the importance
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                // Sound is cleared so this high-importance channel posts silently, and PUBLIC
                // visibility shows full content on the lock screen.
                channel.setSound(null, null);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Fires when the process moves to the foreground, so an ad is tried on every return to the
     * app, using the activity that onActivityStarted recorded last.
     */
    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
        appOpenAdManager.showAdIfAvailable(currentActivity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    /**
     * Activities started while an ad is on screen are not recorded, so the app's own activity
     * stays the target for the next show.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        if (!appOpenAdManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Does nothing if a load is already running or a fresh ad is cached.
     */
    public void loadAd(Activity activity) {
        appOpenAdManager.loadAd(activity);
    }

    public void showAdIfAvailable(Activity activity, OnShowAdCompleteListener onShowAdCompleteListener) {
        appOpenAdManager.showAdIfAvailable(activity, onShowAdCompleteListener);
    }

    private class AppOpenAdManager {

        private static final String LOG_TAG = "AppOpenAdManager";
        private AppOpenAd appOpenAd = null;
        private boolean isLoadingAd = false;
        private boolean isShowingAd = false;
        /**
         * Epoch milliseconds of the last successful load, compared against the four-hour limit in
         * isAdAvailable.
         */
        private long loadTime = 0;

        public AppOpenAdManager() {
        }

        private void loadAd(Context context) {
            // Keeps loads from overlapping and skips loading while the cached ad is still fresh.
            if (isLoadingAd || isAdAvailable()) {
                return;
            }
            isLoadingAd = true;
            AdRequest request = new AdRequest.Builder().build();
            // The ad unit id comes from the appopen string resource; the result arrives later in
            // one of the two callbacks, each of which clears isLoadingAd.
            AppOpenAd.load(
                    context, context.getResources().getString(R.string.appopen), request,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            appOpenAd = ad;
                            isLoadingAd = false;
                            loadTime = (new Date()).getTime();
                            Log.d(LOG_TAG, "onAdLoaded.");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            isLoadingAd = false;
                            Log.d(LOG_TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
                        }
                    });
        }

        /**
         * With numHours 4 the limit is 14,400,000 ms: an ad loaded 3 h 59 min ago (14,340,000 ms)
         * passes, and one loaded exactly 4 h ago does not.
         */
        private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
            long dateDifference = (new Date()).getTime() - this.loadTime;
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }

        private boolean isAdAvailable() {
            // A stale ad is not cleared here, but because loadAd's guard uses this check, a stale
            // cached ad allows a new load that replaces it.
            return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
        }

        /**
         * Overload with a listener that does nothing, used on each process foreground start.
         */
        private void showAdIfAvailable(Activity activity) {
            showAdIfAvailable(activity, new OnShowAdCompleteListener() {
                @Override
                public void onShowAdComplete() {
                }
            });
        }

        private void showAdIfAvailable(
                Activity activity,
                OnShowAdCompleteListener onShowAdCompleteListener) {
            // Returns without calling the listener, so a caller waiting on it gets no callback
            // while another ad is up.
            if (isShowingAd) {
                Log.d(LOG_TAG, "The app open ad is already showing.");
                return;
            }

            // The listener fires at once, and a load is started on the tracked currentActivity
            // rather than the activity passed in.
            if (!isAdAvailable()) {
                Log.d(LOG_TAG, "The app open ad is not ready yet.");
                onShowAdCompleteListener.onShowAdComplete();
                if (currentActivity != null) {
                    loadAd(currentActivity);
                }
                return;
            }

            Log.d(LOG_TAG, "Will show ad.");
            // The callback is set before show; the dismiss and failure paths both drop the used
            // ad, clear isShowingAd, notify the listener, and start loading a replacement with the
            // passed activity.
            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            appOpenAd = null;
                            isShowingAd = false;

                            Log.d(LOG_TAG, "onAdDismissedFullScreenContent.");
                            onShowAdCompleteListener.onShowAdComplete();
                            loadAd(activity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            appOpenAd = null;
                            isShowingAd = false;

                            Log.d(LOG_TAG, "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                            onShowAdCompleteListener.onShowAdComplete();
                            loadAd(activity);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.d(LOG_TAG, "onAdShowedFullScreenContent.");
                        }
                    });
            // Set before show so onActivityStarted ignores any activity the ad starts.
            isShowingAd = true;
            appOpenAd.show(activity);
        }
    }

    /**
     * Called when a show attempt ends: at once if no fresh ad exists, or after the ad is dismissed
     * or fails to show; not called if an ad is already showing.
     */
    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

}
