// Stand-in for the ad SDK's banner view (there is no ad server here): an empty view whose loads fail.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** No ad server can be reached, so every load is reported as failed and nothing is shown. */
    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    /**
     * These three are empty here; the real AdView pauses, resumes and destroys its ad.
     */
    public void pause() {}

    public void resume() {}

    public void destroy() {}
}
