// Stand-in for Amazon In-App Purchasing v1: where a purchase-updates request starts.
package com.amazon.inapp.purchasing;

public enum Offset {
	BEGINNING
}
