// Stand-in for the MoPub SDK (closed, not served): why a banner did not load.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_CONNECTION;

    @Override
    public String toString() {
        return "No ad network is reachable.";
    }
}
