// Stand-in for Amazon In-App Purchasing v1 (not served by any registry). There is no Amazon
// Appstore here: it answers the registered observer on the main thread, lists every SKU asked for
// (title from the SKU, one stand-in price), knows no Amazon user, owns nothing, and a purchase
// ends FAILED (unpaid). Only a test may make the next purchase go through, by calling
// setNextPurchaseResult(true) before it; no app code calls that.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class PurchasingManager {

	static final String PRICE = "$0.99";

	private static BasePurchasingObserver observer;
	private static boolean nextPurchasePaid;

	private PurchasingManager() {
	}

	/** For tests only: the next purchase request succeeds (true) or ends unpaid (false). */
	public static void setNextPurchaseResult(boolean paid) {
		nextPurchasePaid = paid;
	}

	public static void registerObserver(final BasePurchasingObserver o) {
		observer = o;
		post(new Runnable() {
			public void run() {
				o.onSdkAvailable(true);
			}
		});
	}

	public static void initiateGetUserIdRequest() {
		final GetUserIdResponse response = new GetUserIdResponse(
				GetUserIdResponse.GetUserIdRequestStatus.FAILED, null);
		deliver(new Answer() {
			void to(BasePurchasingObserver o) {
				o.onGetUserIdResponse(response);
			}
		});
	}

	public static void initiateItemDataRequest(Set<String> skus) {
		Map<String, Item> items = new HashMap<String, Item>();
		for (String sku : skus) {
			String title = title(sku);
			items.put(sku, new Item(sku, title, PRICE, title.endsWith(" coins")
					? Item.ItemType.CONSUMABLE : Item.ItemType.ENTITLED));
		}
		final ItemDataResponse response = new ItemDataResponse(
				ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL, items, new HashSet<String>());
		deliver(new Answer() {
			void to(BasePurchasingObserver o) {
				o.onItemDataResponse(response);
			}
		});
	}

	public static void initiatePurchaseRequest(String sku) {
		boolean paid = nextPurchasePaid;
		nextPurchasePaid = false;
		final PurchaseResponse response = paid
				? new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, new Receipt(sku))
				: new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED, null);
		deliver(new Answer() {
			void to(BasePurchasingObserver o) {
				o.onPurchaseResponse(response);
			}
		});
	}

	public static void initiatePurchaseUpdatesRequest(Offset offset) {
		final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse();
		deliver(new Answer() {
			void to(BasePurchasingObserver o) {
				o.onPurchaseUpdatesResponse(response);
			}
		});
	}

	/** "pkg.300coins" gives "300 coins"; "pkg.remove_ads_item" gives "remove ads item". */
	static String title(String sku) {
		String name = sku.substring(sku.lastIndexOf('.') + 1);
		int digits = 0;
		while (digits < name.length() && Character.isDigit(name.charAt(digits)))
			digits++;
		if (digits > 0)
			return name.substring(0, digits) + " coins";
		return name.replace('_', ' ');
	}

	private abstract static class Answer {
		abstract void to(BasePurchasingObserver o);
	}

	private static void deliver(final Answer answer) {
		post(new Runnable() {
			public void run() {
				if (observer != null)
					answer.to(observer);
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
