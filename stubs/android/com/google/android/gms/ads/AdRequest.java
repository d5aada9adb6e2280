// Stand-in for the Google Mobile Ads library (com.google.android.gms:play-services-ads), for running under Robolectric.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
