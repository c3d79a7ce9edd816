/*
 * Places an adaptive anchored banner ad into a given FrameLayout once that layout has been laid
 * out. The constructor registers a global-layout listener, and on its first call the manager
 * builds a new AdView. The AdView replaces the container's children, is sized from the container's
 * width in density-independent units, and then requests an ad.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.R;

public class BannerAdManager {
  
  private boolean initialLayoutComplete = false;
  Context context;
  AdView adView;
  
  public BannerAdManager(Context context, final FrameLayout adLayout) {
    this.context = context;
    ViewTreeObserver viewTreeObserver = adLayout.getViewTreeObserver();
    
    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      
      @Override
      public void onGlobalLayout() {
        // The listener stays registered and fires on every layout pass, so this flag limits
        // loading to the first pass, when the container's width is known.
        if (!initialLayoutComplete) {
          initialLayoutComplete = true;
          LoadAdmobBanner(adLayout);
        }
      }
    });
  }
  
  public void LoadAdmobBanner(FrameLayout layout) {
    adView = new AdView(context);
    adView.setAdUnitId(context.getString(R.string.banner));
    
    layout.removeAllViews();
    layout.addView(adView);
    AdSize adSize = getAdSize(layout);
    
    adView.setAdSize(adSize);
    AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);
    
  }
  
  private AdSize getAdSize(FrameLayout layout) {
    DisplayMetrics displayMetrics = new DisplayMetrics();
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    
    // The constructor always passes a non-null layout, so the screen-width fallback applies only
    // to direct calls with null.
    float adWidthPixels = layout != null ? layout.getWidth() : displayMetrics.widthPixels;
    
    float density = displayMetrics.density;
    
    // Converts pixels to dp, for example 1080 px at density 2.75 gives 392 after truncation.
    int adWidth = (int) (adWidthPixels / density);
    
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
  }
}
