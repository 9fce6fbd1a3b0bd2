/*
 * Interstitial ad listener that starts loading a fresh ad each time one is closed, so that a later
 * showInterstitial can find a loaded ad. All other ad events are ignored.
 */
package com.zalbenor.darts;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

class InterstitialAdListener extends AdListener {

    final MultiPlayerMainActivity activity;

    InterstitialAdListener(MultiPlayerMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        activity.interstitialAd.loadAd((new AdRequest.Builder()).build());
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdOpened() {
    }
}
