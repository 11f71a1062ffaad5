package com.cyretor.sdk.zombieLib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recorded event: a key with its segmentation (string keys and values), when it happened
 * (seconds), how many times and a sum.
 */
public class Event {
	final String key;
	final Map<String, String> segmentation;
	final int timestamp;
	final int count;
	final double sum;

	Event(String key, Map<String, String> segmentation, int timestamp, int count, double sum) {
		this.key = key;
		this.segmentation = segmentation;
		this.timestamp = timestamp;
		this.count = count;
		this.sum = sum;
	}

	JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("key", key);
			json.put("count", count);
			json.put("sum", sum);
			json.put("timestamp", timestamp);
			if (segmentation != null) {
				json.put("segmentation", new JSONObject(segmentation));
			}
		} catch (JSONException e) {
			// Only a non-finite sum is refused; the event is then sent without the rest.
		}
		return json;
	}

	static Event fromJSON(JSONObject json) throws JSONException {
		Map<String, String> segmentation = null;
		JSONObject seg = json.optJSONObject("segmentation");
		if (seg != null) {
			segmentation = new HashMap<String, String>();
			Iterator<String> keys = seg.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				segmentation.put(k, seg.getString(k));
			}
		}
		return new Event(json.getString("key"), segmentation, json.getInt("timestamp"), json.getInt("count"),
				json.getDouble("sum"));
	}
}
