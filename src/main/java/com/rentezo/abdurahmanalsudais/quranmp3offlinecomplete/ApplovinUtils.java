/*
 * Wraps interstitial display by IntertestialAdManager so audio stops while the ad is up and
 * resumes afterwards. The two-argument ShowInterstitial gives the manager its own onrun, whose
 * make pauses App.mediaPlayer or ServiceOnline.exoPlayer and records which one in App.STATE. Its
 * end then restarts that player and calls the caller's end on the UI thread. App.STATE and the two
 * static player fields are shared with App and ServiceOnline.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.ads.IntertestialAdManager;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.services.ServiceOnline;

public class ApplovinUtils {

    public static int AdCounter;

    /**
     * Passes no callback, so playback is neither paused nor resumed.
     */
    public static void ShowInterstitial(Activity activity) {
        IntertestialAdManager.ShowIntertestialAd(activity);
    }

    public static void ShowInterstitial(Activity activity, onrun run) {
        IntertestialAdManager.ShowIntertestialAd(activity, new onrun() {
            // Belongs to this one wrapper, so each call tracks its own pause; it is cleared by the
            // first resume, so end starts at most one player.
            private boolean paused = false;

            @Override
            public void make() {

                // The first pass trusts STATE: the player it names is paused even if it is not
                // playing, and paused is set, so end will start it again.
                if (App.STATE == 1 && App.mediaPlayer != null) {
                    paused = true;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            App.mediaPlayer.pause();
                        }
                    });
                }

                if (App.STATE == 2 && ServiceOnline.exoPlayer != null) {
                    paused = true;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ServiceOnline.exoPlayer.pause();
                        }
                    });
                }
                // The second pass checks which player is actually playing; runOnUiThread plus
                // handler.post delays the check to a later main-thread message, where it pauses
                // that player and rewrites STATE to match.
                if (App.mediaPlayer != null) {
                    try {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (App.mediaPlayer.isPlaying()) {
                                            App.STATE = 1;
                                            paused = true;
                                            App.mediaPlayer.pause();
                                        }
                                    }
                                });
                            }
                        });
                    } catch (Exception ignored) {
                    }
                }
                // Runs after the MediaPlayer check in the same main-thread queue, so if both
                // players were playing, both are paused and STATE ends as 2.
                if (ServiceOnline.exoPlayer != null) {
                    try {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ServiceOnline.exoPlayer.isPlaying()) {
                                            App.STATE = 2;
                                            paused = true;
                                            ServiceOnline.exoPlayer.pause();
                                        }
                                    }
                                });
                            }
                        });
                    } catch (Exception ignored) {
                    }
                }

            }

            @Override
            public void end() {
                // Resumes the player named by STATE, but only if this wrapper paused something.
                if (App.STATE == 1 && App.mediaPlayer != null && paused) {
                    paused = false;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            App.mediaPlayer.start();
                        }
                    });
                }

                if (App.STATE == 2 && ServiceOnline.exoPlayer != null && paused) {
                    paused = false;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ServiceOnline.exoPlayer.play();
                        }
                    });
                }

                // These run only while paused is still set, which happens when the player named by
                // STATE is now null; MediaPlayer is tried before exoPlayer.
                if (App.mediaPlayer!= null && paused){
                    paused = false;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            App.mediaPlayer.start();
                        }
                    });
                }
                if (ServiceOnline.exoPlayer!= null && paused){
                    paused = false;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ServiceOnline.exoPlayer.play();
                        }
                    });
                }

                // The caller's end always runs on the UI thread, after the resume tasks are
                // queued; this wrapper never calls the caller's make.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        run.end();
                    }
                });
            }
        });
    }

    /**
     * Callback pair handed to IntertestialAdManager; in the wrapper above, make does the pausing
     * and end does the resuming.
     */
    public interface onrun {
        void end();

        void make();
    }

}
