// Stand-in (com.mivano.quizengine.util billing helper): one listed product; its description is
// what the store shows as the title ("300 coins").
package com.mivano.quizengine.util;

public class SkuDetails {

	private final String sku;
	private final String price;
	private final String description;

	SkuDetails(String sku, String price, String description) {
		this.sku = sku;
		this.price = price;
		this.description = description;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}

	public String getDescription() {
		return description;
	}
}
