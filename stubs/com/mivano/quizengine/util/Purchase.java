// Stand-in (com.mivano.quizengine.util billing helper): a paid purchase of one SKU.
package com.mivano.quizengine.util;

public class Purchase {

	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
