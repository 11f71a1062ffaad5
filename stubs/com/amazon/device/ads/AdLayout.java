// Stand-in for Amazon Mobile Ads (not served): a banner View. No ad network is reached, so a load
// reports failure (false) and the view stays empty.
package com.amazon.device.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdLayout extends View {

    public AdLayout(Context context) {
        super(context);
    }

    public AdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Returns whether an ad was loaded: never, here. */
    public boolean loadAd(AdTargetingOptions options) {
        return false;
    }

    public void destroy() {
    }
}
