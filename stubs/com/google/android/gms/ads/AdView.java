/*
 * Stand-in for the ad service's banner view (Google Mobile Ads), which is not rebuilt here: a
 * plain View that inflates from a layout and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad service is reached, so no ad is shown. */
    public void loadAd(AdRequest request) {
    }
}
