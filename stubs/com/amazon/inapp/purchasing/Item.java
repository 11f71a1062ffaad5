// Stand-in for Amazon In-App Purchasing v1: one catalog item as PurchasingManager (stand-in) lists it.
package com.amazon.inapp.purchasing;

public class Item {

	public enum ItemType {
		CONSUMABLE, ENTITLED
	}

	private final String sku;
	private final String title;
	private final String price;
	private final ItemType itemType;

	Item(String sku, String title, String price, ItemType itemType) {
		this.sku = sku;
		this.title = title;
		this.price = price;
		this.itemType = itemType;
	}

	public String getSku() {
		return sku;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public ItemType getItemType() {
		return itemType;
	}
}
