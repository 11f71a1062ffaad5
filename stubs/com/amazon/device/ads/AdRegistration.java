// Stand-in for Amazon Mobile Ads (not served): keeps the app key banners would be requested with.
package com.amazon.device.ads;

public final class AdRegistration {

    private static String appKey;

    private AdRegistration() {
    }

    public static void setAppKey(String key) {
        appKey = key;
    }
}
