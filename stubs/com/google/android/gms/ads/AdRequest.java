// Stand-in for the Google Mobile Ads SDK, which no registry here serves: a request that carries
// nothing, since the stand-in AdView fetches no ad.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
