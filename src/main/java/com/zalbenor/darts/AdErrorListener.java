/*
 * Banner ad listener that keeps the activity; a failed load only falls through to the base
 * AdListener handling.
 */
package com.zalbenor.darts;

import com.google.android.gms.ads.AdListener;

class AdErrorListener extends AdListener {

    final MultiPlayerMainActivity activity;

    AdErrorListener(MultiPlayerMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
    }
}
