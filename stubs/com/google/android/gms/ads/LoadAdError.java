// Stand-in for the Google Mobile Ads SDK, used only so the app builds and runs here.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
