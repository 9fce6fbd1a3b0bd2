// Stand-in for the ad SDK's AdRequest (there is no ad server here): a request that carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {
    /** Error code reported when no ad could be fetched. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {}

    public static final class Builder {
        /**
         * Builds an empty request; the real builder also takes targeting such as keywords.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
