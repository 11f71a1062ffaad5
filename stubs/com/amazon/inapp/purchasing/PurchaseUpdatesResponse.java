// Stand-in for Amazon In-App Purchasing v1: the answer to initiatePurchaseUpdatesRequest; the
// caller reads nothing from it (nothing is owned here).
package com.amazon.inapp.purchasing;

public class PurchaseUpdatesResponse {

	PurchaseUpdatesResponse() {
	}
}
