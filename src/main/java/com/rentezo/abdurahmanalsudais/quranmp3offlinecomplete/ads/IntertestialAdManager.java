/*
 * Loads and shows an AdMob interstitial ad shared app-wide through static fields.
 * LoadAdMobIntertestial requests an ad on the UI thread and stores it in mInterstitialAd, and each
 * dismissal triggers another load so a fresh ad is pending. The plain ShowIntertestialAd shows any
 * loaded ad. The load-time callback then resumes playback according to App.STATE when the ad is
 * dismissed. The overload taking a run callback shows an ad only after at least one skipped call.
 * It replaces that callback so the caller hears make when the ad appears and end when it closes,
 * fails or is skipped.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.App;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.ApplovinUtils;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.R;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.services.ServiceOnline;

public class IntertestialAdManager {
  private static final String TAG = "IntertestialAdManager";
  /**
   * Set by a successful load; cleared when loading fails, when the callback overload's ad appears,
   * and when it fails to show.
   */
  public static InterstitialAd mInterstitialAd;
  Context context;
  /**
   * True from the moment a shown ad appears until it is dismissed.
   */
  public static boolean adShown = false;
  /**
   * Counts calls of the callback overload that skipped showing since the last shown ad.
   */
  public static int Ads_count = 0;
  
  public IntertestialAdManager(Activity context) {
    this.context = context;
    LoadAdMobIntertestial(context);
  }
  
  public static void LoadAdMobIntertestial(Activity context) {
    AdRequest adRequest = new AdRequest.Builder().build();
    
    context.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        InterstitialAd.load(context, context.getString(R.string.intertestial), adRequest,
            new InterstitialAdLoadCallback() {
              @Override
              public void onAdLoaded(InterstitialAd interstitialAd) {
                IntertestialAdManager.mInterstitialAd = interstitialAd;
                Log.i(TAG, "onAdLoaded");
                // This default callback stays in effect only for ads shown through the plain
                // overload; the callback overload installs its own.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                  @Override
                  public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d("TAG", "The ad was dismissed.");
                    IntertestialAdManager.LoadAdMobIntertestial(context);
                    adShown = false;
                    // State 2 resumes ServiceOnline.exoPlayer, state 1 resumes App.mediaPlayer,
                    // and any other state leaves playback alone.
                    if (App.STATE == 2) {
                      ServiceOnline.exoPlayer.play();
                    } else if (App.STATE == 1) {
                      App.mediaPlayer.start();
                    }
                  }
                });
              }
              
              @Override
              public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i(TAG, loadAdError.getMessage());
                // Nulling the ad makes both show methods skip until a later load succeeds.
                mInterstitialAd = null;
              }
            });
        
      }
    });
    
  }
  
  public static void ShowIntertestialAd(Context context) {
    // With no loaded ad nothing is shown and no playback is resumed.
    if (mInterstitialAd != null) {
      mInterstitialAd.show((Activity) context);
      
    }
  }
  
  public static void ShowIntertestialAd(Activity context, ApplovinUtils.onrun run) {
    
    Log.d(TAG, IntertestialAdManager.mInterstitialAd + "");
    
    Log.d(TAG, Ads_count + "");
    
    // Trace: with an ad loaded and Ads_count 0 the first call skips, sets the count to 1 and runs
    // end; the next call shows the ad and resets the count to 0.
    if (mInterstitialAd != null && Ads_count >= 1) {
      Ads_count = 0;
      // Replacing the load-time callback means dismissal here runs run.end instead of resuming the
      // player.
      mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
          super.onAdDismissedFullScreenContent();
          IntertestialAdManager.LoadAdMobIntertestial(context);
          adShown = false;
          context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              
              run.end();
            }
          });
        }
        
        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
          super.onAdFailedToShowFullScreenContent(adError);
          // The ad that failed is dropped and the next one loaded, as after a dismissal.
          mInterstitialAd = null;
          IntertestialAdManager.LoadAdMobIntertestial(context);
          context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              run.end();
            }
          });
        }
        
        @Override
        public void onAdShowedFullScreenContent() {
          super.onAdShowedFullScreenContent();
          // Cleared once on screen so this ad cannot be shown again; the replacement is loaded on
          // dismissal.
          mInterstitialAd = null;
          adShown = true;
          context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              run.make();
            }
          });
        }
      });
      context.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          mInterstitialAd.show(context);
        }
      });
    } else {
      // The caller's end still runs, so its flow continues as if an ad had closed.
      Ads_count++;
      context.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          run.end();
        }
      });
    }
  }
}
