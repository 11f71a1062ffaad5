// Stand-in (com.mivano.quizengine.util billing helper): the SKU details and owned purchases an
// inventory query found, with the project's Amazon additions (addItemAmazon turns an Amazon Item
// into SkuDetails; getSizeOfAmazonPurchases counts the Amazon items added).
package com.mivano.quizengine.util;

import com.amazon.inapp.purchasing.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Inventory {

	private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();
	private final Set<String> amazonSkus = new HashSet<String>();

	public Inventory() {
	}

	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchaseMap.get(sku);
	}

	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(purchaseMap.keySet());
	}

	public void addItemAmazon(Item item) {
		skuMap.put(item.getSku(), new SkuDetails(item.getSku(), item.getPrice(), item.getTitle()));
		amazonSkus.add(item.getSku());
	}

	public int getSizeOfAmazonPurchases() {
		return amazonSkus.size();
	}

	void addSkuDetails(SkuDetails d) {
		skuMap.put(d.getSku(), d);
	}

	void addPurchase(Purchase p) {
		purchaseMap.put(p.getSku(), p);
	}
}
