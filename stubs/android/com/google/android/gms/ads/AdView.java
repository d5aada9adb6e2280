// Stand-in for the Google Mobile Ads library (com.google.android.gms:play-services-ads), for running under Robolectric.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// A plain empty view: no ad is ever shown.
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The request is ignored; Mobile Ads fetches one.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
