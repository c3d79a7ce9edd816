// Stand-in for the Google Mobile Ads SDK, used only so the app builds and runs here.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

// An empty view: no banner is fetched or drawn.
public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
    }
}
