// Stand-in for the Google Mobile Ads SDK, whose ad servers can't be reached here: no ad ever
// loads, so no callback fires.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
