// Stand-in for Amazon Mobile Ads (not served): the targeting a banner would be requested with.
package com.amazon.device.ads;

public class AdTargetingOptions {

    private boolean geoLocation;

    public AdTargetingOptions enableGeoLocation(boolean enable) {
        geoLocation = enable;
        return this;
    }
}
