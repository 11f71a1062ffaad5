// Stand-in for the Google Play in-app billing helper the project imports as
// com.mivano.quizengine.util (its own copy was not in the first commit). There is no Play billing
// service here. Setup succeeds; an inventory query lists every SKU asked for (title from the SKU,
// one stand-in price) and owns nothing, except that prices can't be fetched while the device is
// offline (the query then fails, as Play's does); a purchase flow comes back through the activity's
// onActivityResult, as Play's purchase screen does, and ends unpaid (a failure result). Only a
// test may make the next purchase go through, by calling setNextPurchaseResult(true) before it; no
// app code calls that. A paid purchase stays owned until it is consumed. Answers come on the main
// thread.
package com.mivano.quizengine.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

	static final int OK = 0;
	static final int ERROR = 6;
	static final String PRICE = "$0.99";
	static final String RESPONSE_CODE = "RESPONSE_CODE";

	// purchases paid and not consumed yet, by SKU (what Play keeps for the account)
	private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();
	private static boolean nextPurchasePaid;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Context context;
	private boolean debug;
	private boolean setupDone;
	private int purchaseRequestCode;
	private String purchaseSku;
	private OnIabPurchaseFinishedListener purchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		context = ctx.getApplicationContext();
	}

	/** For tests only: the next purchase flow is paid (true) or ends unpaid (false). */
	public static void setNextPurchaseResult(boolean paid) {
		nextPurchasePaid = paid;
	}

	public void enableDebugLogging(boolean enable) {
		debug = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(() -> {
			setupDone = true;
			logDebug("Setup finished.");
			listener.onIabSetupFinished(new IabResult(OK, "Setup successful."));
		});
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		handler.post(() -> {
			if (!setupDone) {
				listener.onQueryInventoryFinished(new IabResult(ERROR, "IAB helper is not set up."), null);
				return;
			}
			if (querySkuDetails && !online()) {
				listener.onQueryInventoryFinished(new IabResult(ERROR, "No connection: item prices could not be fetched."), null);
				return;
			}
			Inventory inv = new Inventory();
			for (Purchase p : owned.values())
				inv.addPurchase(p);
			if (querySkuDetails && moreSkus != null)
				for (String sku : moreSkus)
					inv.addSkuDetails(new SkuDetails(sku, PRICE, title(sku)));
			logDebug("Inventory: " + inv.getAllOwnedSkus().size() + " owned.");
			listener.onQueryInventoryFinished(new IabResult(OK, "Inventory refresh successful."), inv);
		});
	}

	public void launchPurchaseFlow(final Activity act, String sku, final int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (!setupDone) {
			listener.onIabPurchaseFinished(new IabResult(ERROR, "IAB helper is not set up."), null);
			return;
		}
		boolean paid = nextPurchasePaid;
		nextPurchasePaid = false;
		if (paid)
			owned.put(sku, new Purchase(sku));
		purchaseRequestCode = requestCode;
		purchaseSku = sku;
		purchaseListener = listener;
		logDebug("Purchase flow for " + sku + (paid ? ": paid." : ": not paid."));
		final int resultCode = paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		final Intent data = new Intent().putExtra(RESPONSE_CODE, paid ? OK : ERROR);
		// the purchase screen hands its result back to the activity that started it
		handler.post(() -> {
			try {
				Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
				m.setAccessible(true);
				m.invoke(act, requestCode, resultCode, data);
			} catch (InvocationTargetException e) {
				throw e.getCause() instanceof RuntimeException
						? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (purchaseListener == null || requestCode != purchaseRequestCode)
			return false;
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		Purchase purchase = owned.get(purchaseSku);
		int response = data == null ? ERROR : data.getIntExtra(RESPONSE_CODE, ERROR);
		if (resultCode == Activity.RESULT_OK && response == OK && purchase != null)
			listener.onIabPurchaseFinished(new IabResult(OK, "Success"), purchase);
		else
			listener.onIabPurchaseFinished(new IabResult(ERROR, "Purchase not paid: " + purchaseSku), null);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		handler.post(() -> {
			IabResult result;
			if (purchase != null && owned.get(purchase.getSku()) == purchase) {
				owned.remove(purchase.getSku());
				result = new IabResult(OK, "Successful consume of sku " + purchase.getSku());
			} else {
				result = new IabResult(ERROR, "Item not owned.");
			}
			logDebug(result.toString());
			if (listener != null)
				listener.onConsumeFinished(purchase, result);
		});
	}

	public void dispose() {
		setupDone = false;
		purchaseListener = null;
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

	private boolean online() {
		NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return net != null && net.isConnected();
	}

	private void logDebug(String msg) {
		if (debug)
			Log.d("IabHelper", msg);
	}
}
