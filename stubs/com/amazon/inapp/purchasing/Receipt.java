// Stand-in for Amazon In-App Purchasing v1: the receipt of a purchase that went through.
package com.amazon.inapp.purchasing;

public class Receipt {

	private final String sku;

	Receipt(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
