/*
 * Interstitial ad listener for the main activity. Closing a shown ad triggers a request for a
 * fresh one, so an ad can be loaded for the next showing; every other callback does nothing.
 */
package com.zalbenor.darts;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

class MainRefreshAdListener extends AdListener {

	final MainActivity mainActivity;

	MainRefreshAdListener(MainActivity mainActivity) {
		super();
		this.mainActivity = mainActivity;
	}

	@Override
	public void onAdClosed() {
		mainActivity.interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {}

	@Override
	public void onAdLeftApplication() {}

	@Override
	public void onAdOpened() {}

	@Override
	public void onAdLoaded() {}

}
