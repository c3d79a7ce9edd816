// Stand-in for the Google Mobile Ads SDK, used only so the app builds and runs here.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
