/*
 * The application object, named in the manifest. It holds the interstitial ad that the splash has
 * it create and request at its start, and show, where it has loaded, when the splash ends.
 */
package com.mirilix.japjisahibpathinhindiwithaudio

import android.app.Application
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class AdInitiate : Application() {
    var mInterstitialAd: InterstitialAd? = null

    fun createWallAd() {
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd!!.adUnitId = getString(R.string.Wallad)
    }

    fun requestNewInterstitial() {
        mInterstitialAd!!.loadAd(AdRequest.Builder().build())
    }

    fun isAdLoaded(): Boolean {
        return mInterstitialAd!!.isLoaded
    }

    fun displayLoadedAd() {
        mInterstitialAd!!.show()
    }
}
