package com.cyretor.sdk.zombieLib;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the library knows of the player: the items owned, as ZombieLib.recoverInventory last saw
 * them.
 */
public class UserData {
	private static List<String> ownedSkus_ = new ArrayList<String>();

	static synchronized void setOwnedSkus(List<String> skus) {
		ownedSkus_ = new ArrayList<String>(skus);
	}

	/**
	 * "" when there is nothing to send, else "&user_details=" and the URL-encoded JSON
	 * {"purchases":[sku,...]}.
	 */
	static synchronized String getDataForRequest() {
		if (ownedSkus_.isEmpty()) {
			return "";
		}
		try {
			JSONObject details = new JSONObject();
			details.put("purchases", new JSONArray(ownedSkus_));
			return "&user_details=" + URLEncoder.encode(details.toString(), "UTF-8");
		} catch (JSONException e) {
			return "";
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
