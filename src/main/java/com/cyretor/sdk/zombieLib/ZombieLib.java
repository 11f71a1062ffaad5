package com.cyretor.sdk.zombieLib;

import android.content.Context;

import com.mivano.quizengine.util.Inventory;
import com.mivano.quizengine.util.Purchase;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the analytics library: sessions (onStart/onStop of the app's screens), the
 * player's purchases as events and the owned items as user data, all queued and sent to the
 * library's server. Nothing is recorded until initCure has run, so calls made before it do
 * nothing.
 */
public class ZombieLib {

	/** Address of the library's server (a setting; here a stand-in address on this machine). */
	public static String ZOMBIE_SERVER_URL = "http://127.0.0.1:8095";

	private static class SingletonHolder {
		final static ZombieLib instance = new ZombieLib();
	}

	public static ZombieLib sharedLabInstance() {
		return SingletonHolder.instance;
	}

	private ConnectionQueue connectionQueue_;
	private EventQueue eventQueue_;
	private int activityCount_;
	private int sessionStart_;

	public synchronized void initCure(Context context, String appKey) {
		OpenUDIDAdapter.sync(context);
		ZombieLibStore store = new ZombieLibStore(context);
		ConnectionQueue queue = new ConnectionQueue();
		queue.setContext(context);
		queue.setAppKey(appKey);
		queue.setServerURL(ZOMBIE_SERVER_URL);
		queue.setZombieLibStore(store);
		queue.setDeviceId(new DeviceId(DeviceId.Type.OPEN_UDID));
		connectionQueue_ = queue;
		eventQueue_ = new EventQueue(store);
		activityCount_ = 0;
	}

	/**
	 * The first started screen begins a session.
	 */
	public synchronized void onStart() {
		if (connectionQueue_ == null) {
			return;
		}
		activityCount_++;
		if (activityCount_ == 1) {
			sessionStart_ = currentTimestamp();
			connectionQueue_.beginSession();
		}
	}

	/**
	 * The last stopped screen ends the session with its length in seconds.
	 */
	public synchronized void onStop() {
		if (connectionQueue_ == null || activityCount_ == 0) {
			return;
		}
		activityCount_--;
		if (activityCount_ == 0) {
			connectionQueue_.endSession(currentTimestamp() - sessionStart_);
		}
	}

	/**
	 * Sends the items the player owns as user data.
	 */
	public synchronized void recoverInventory(Inventory inventory) {
		if (connectionQueue_ == null) {
			return;
		}
		UserData.setOwnedSkus(inventory.getAllOwnedSkus());
		connectionQueue_.userData();
	}

	/**
	 * Sends a "purchase" event with the item's SKU.
	 */
	public synchronized void addPurchase(Purchase purchase) {
		if (connectionQueue_ == null) {
			return;
		}
		Map<String, String> segmentation = new HashMap<String, String>();
		segmentation.put("sku", purchase.getSku());
		eventQueue_.recordEvent("purchase", segmentation, 1, 0);
		connectionQueue_.recordEvents(eventQueue_.events());
	}

	static boolean isValidURL(String url) {
		try {
			new URL(url);
			return true;
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * Seconds since the epoch.
	 */
	static int currentTimestamp() {
		return (int) (System.currentTimeMillis() / 1000);
	}
}
