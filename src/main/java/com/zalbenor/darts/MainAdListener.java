/*
 * Ad listener holding the main activity; on a failed load it does nothing beyond the base
 * AdListener behaviour.
 */
package com.zalbenor.darts;

import com.google.android.gms.ads.AdListener;

class MainAdListener extends AdListener {

	final MainActivity mainActivity;

	MainAdListener(MainActivity mainActivity) {
		super();
		this.mainActivity = mainActivity;
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
	}

}
