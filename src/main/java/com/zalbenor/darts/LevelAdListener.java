/*
 * Ad listener holding a LevelActivity reference; on a failed load it does nothing beyond the base
 * AdListener behaviour.
 */
package com.zalbenor.darts;

import com.google.android.gms.ads.AdListener;

class LevelAdListener extends AdListener {

	final LevelActivity levelActivity;

	LevelAdListener(LevelActivity levelActivity) {
		this.levelActivity = levelActivity;
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
	}
}
