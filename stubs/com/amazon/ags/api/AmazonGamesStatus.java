// Stand-in for Amazon GameCircle: why the service is not ready. The stand-in is always ready, so
// it never gives one; the app only logs it.
package com.amazon.ags.api;

public enum AmazonGamesStatus {
}
